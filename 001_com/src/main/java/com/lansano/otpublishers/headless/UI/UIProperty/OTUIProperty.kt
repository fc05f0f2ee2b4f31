/*
 * Holds the vendor details screens' texts, link, toggle colours and back button as mutable fields,
 * with a fresh empty holder for each. The aliases read and write their target fields, so
 * detailsSummaryTitleTextProperty is titleProperty and consentLabelProperty is
 * consentToggleProperty.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

/** Styling and texts of the vendor details screens, from the vendor list's UI data. */
class OTUIProperty {
    var titleProperty: TextProperty = TextProperty()
    var descriptionProperty: TextProperty = TextProperty()
    var secondaryDescriptionProperty: TextProperty = TextProperty()
    /**
     * legIntToggleProperty below is a separate TextProperty with no alias.
     */
    var consentToggleProperty: TextProperty = TextProperty()
    var legIntToggleProperty: TextProperty = TextProperty()
    var linkProperty: PolicyLinkProperty = PolicyLinkProperty()
    var backgroundColor: String? = null
    var toggleActiveColor: String? = null
    var toggleInactiveColor: String? = null
    var backButton: AriaLabelProperty = AriaLabelProperty()

    var detailsSummaryTitleTextProperty by this::titleProperty
    var detailsSummaryDescriptionTextProperty by this::descriptionProperty
    var backButtonProperty by this::backButton

    // TV vendor details
    var consentLabelProperty by this::consentToggleProperty
}
