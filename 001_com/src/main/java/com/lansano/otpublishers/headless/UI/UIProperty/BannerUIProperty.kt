/*
 * Holds the banner's styling as read from the UI data. Plain values stay null until set, while
 * each nested text, button, link, close and logo property starts as an empty object, so it can be
 * read before parsing fills it.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

/** The banner of the consent UI data: texts, buttons, links, logo and layout. */
class BannerUIProperty {
    var backgroundColor: String? = null
    var layoutHeight: String? = null
    var layout: String? = null
    var additionalDescriptionPlacement: String? = null
    var titleProperty: TextProperty = TextProperty()
    var descriptionProperty: TextProperty = TextProperty()
    var dpdTitleProperty: TextProperty = TextProperty()
    var dpdDescriptionProperty: TextProperty = TextProperty()
    var additionalDescriptionProperty: TextProperty = TextProperty()
    var acceptAllButtonProperty: ButtonProperty = ButtonProperty()
    var rejectAllButtonProperty: ButtonProperty = ButtonProperty()
    var showPreferencesButtonProperty: ButtonProperty = ButtonProperty()
    var vendorListButtonProperty: ButtonProperty = ButtonProperty()
    /**
     * Keeps both the close icon and the close text button; isLink decides whether the close
     * control shows as a text link.
     */
    var closeButtonProperty: CloseButtonProperty = CloseButtonProperty()
    var vendorListLinkProperty: PolicyLinkProperty = PolicyLinkProperty()
    var policyLinkProperty: PolicyLinkProperty = PolicyLinkProperty()
    var logoProperty: LogoProperty = LogoProperty()
}
