/*
 * Holds one purpose's colours, texts, links and back button as plain mutable fields, with no
 * aliases or logic. Strings start null and each holder starts as its own empty instance.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

/** Styling and texts of one purpose (group) of the preference center. */
class PurposeTreeUiProperty {
    var backButton: AriaLabelProperty = AriaLabelProperty()
    var backgroundColor: String? = null
    var toggleActiveColor: String? = null
    var toggleInactiveColor: String? = null
    var itemTitle: TextProperty = TextProperty()
    var itemDetailsTitle: TextProperty = TextProperty()
    var itemDescription: TextProperty = TextProperty()
    var alwaysActiveLabel: TextProperty = TextProperty()
    var consentText: TextProperty = TextProperty()
    var legitInterestText: TextProperty = TextProperty()
    /**
     * These are three separate PolicyLinkProperty instances, so a change to one link leaves the
     * other two untouched.
     */
    var policyLink: PolicyLinkProperty = PolicyLinkProperty()
    var vendorListLink: PolicyLinkProperty = PolicyLinkProperty()
    var legalLink: PolicyLinkProperty = PolicyLinkProperty()
    var activeText: String? = null
    var inActiveText: String? = null
    var interactionChoiceText: String? = null
    var subCategoryHeaderText: String? = null
}
