/*
 * Holds the vendor list's colours, titles, search bar, filter controls, header and buttons as
 * mutable fields. Strings start null and each holder starts empty. The aliases at the end are
 * second names for existing fields and share their storage, so TV code and the other screens see
 * the same value.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

/** Styling and texts of the vendor list, from the preference center's and the vendor list's UI data. */
class VendorListUIProperty {
    var backgroundColor: String? = null
    var lineBreakColor: String? = null
    var toggleActiveColor: String? = null
    var toggleInactiveColor: String? = null
    var allowAllConsentTextProperty: TextProperty = TextProperty()
    var filterOnColor: String? = null
    var filterOffColor: String? = null
    /**
     * The save button and the filter apply button are separate objects; the applyButton alias
     * below names only the filter apply button.
     */
    var savePreferencesButtonProperty: ButtonProperty = ButtonProperty()
    var filterApplyButtonProperty: ButtonProperty = ButtonProperty()
    var filterCloseTextProperty: TextProperty = TextProperty()
    var titleTextColor: String? = null
    var listTitleTextColor: String? = null
    var titleTextProperty: TextProperty = TextProperty()
    var descriptionTextProperty: TextProperty = TextProperty()
    var vendorTextColor: String? = null
    var listHeaderProperty: ListHeaderProperty = ListHeaderProperty()
    var backButtonProperty: AriaLabelProperty = AriaLabelProperty()
    var searchBarProperty: FilterProperty = FilterProperty()
    var pageHeaderTitle: String? = null
    var iabVendorsTitle: String? = null
    var googleVendorsTitle: String? = null
    var generalVendorsTitle: String? = null
    var filterVendorListTitle: String? = null
    /**
     * The filter icon; the filterProperty alias names this icon, not searchBarProperty, which
     * searchProperty names.
     */
    var filterIconProperty: AriaLabelProperty = AriaLabelProperty()

    // TV vendor list and its filter
    var title by this::pageHeaderTitle
    var iabVendorsLabel by this::iabVendorsTitle
    var googleVendorsLabel by this::googleVendorsTitle
    var filterProperty by this::filterIconProperty
    var searchProperty by this::searchBarProperty
    var headerProperty by this::listHeaderProperty
    var applyButton by this::filterApplyButtonProperty
}
