/*
 * Holds the SDK list's colours, texts, search bar, filter controls and buttons as mutable fields:
 * strings start null and holders start empty. applyButtonProperty is an alias that reads and
 * writes filterApplyButtonProperty, and title reads headerTitleProperty's text on each access.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

/** Styling and texts of the SDK list, from the preference center's UI data. */
class OtListProperty {
    var backgroundColor: String? = null
    var lineBreakColor: String? = null
    var filterSDKListTitle: String? = null
    var searchBarProperty: FilterProperty = FilterProperty()
    var headerTitleProperty: TextProperty = TextProperty()
    var allowAllConsentTextProperty: TextProperty = TextProperty()
    var sdkListText: String? = null
    var interactionChoiceText: String? = null
    /**
     * activeText and inActiveText are plain strings, not TextProperty, so they carry no colour or
     * font.
     */
    var activeText: String? = null
    var inActiveText: String? = null
    var filterOnColor: String? = null
    var filterOffColor: String? = null
    var filterApplyButtonProperty: ButtonProperty = ButtonProperty()
    var filterCloseTextProperty: TextProperty = TextProperty()
    var titleTextColor: String? = null
    var listTitleTextColor: String? = null
    var titleTextProperty: TextProperty = TextProperty()
    var descriptionTextProperty: TextProperty = TextProperty()

    // TV SDK list and its filter
    var filterIconProperty: AriaLabelProperty = AriaLabelProperty()
    /**
     * Assigning through either name replaces the one ButtonProperty behind both.
     */
    var applyButtonProperty by this::filterApplyButtonProperty
    /** The SDK list's title. */
    val title: String? get() = headerTitleProperty.text
}
