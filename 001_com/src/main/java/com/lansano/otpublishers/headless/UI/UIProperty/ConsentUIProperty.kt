/*
 * Holds the preference center's colours, texts, buttons and links as mutable fields: strings start
 * null and each holder starts as its own empty instance. The many `by this::` properties are
 * aliases that read and write the field they name, so screens using different names share one
 * value. Three read-only values (linkColor, hideSectionDividers, title) are computed from other
 * fields on each read, so they follow later changes to those fields.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

/** Styling and texts of the preference center, from its UI data (general, purpose tree, summary, buttons, links). */
class ConsentUIProperty {
    /** A text of the preference center with a label, such as the vendor list and SDK list links. */
    class LabelHolder {
        var label: TextProperty = TextProperty()

        /**
         * Alias of label: assigning either name replaces the one TextProperty that both return.
         */
        var linkTextProperty by this::label
    }

    /** The copy button of the data subject id. */
    class CopyButton {
        var voiceOverLabel: String? = null
        var visibility: Int = android.view.View.VISIBLE

        /**
         * Returns the voice-over label, or an empty string when it is null, so callers always get
         * a non-null description.
         */
        fun contentDescription(): String = voiceOverLabel ?: ""
    }

    /**
     * Colours are kept as strings exactly as given; nothing in this class parses or checks them.
     */
    var backgroundColor: String? = null
    var toggleActiveColor: String? = null
    var toggleInactiveColor: String? = null
    /**
     * A text flag, not a Boolean: hideSectionDividers treats only the exact lowercase "true" as
     * visible, so null, "false" or "True" all hide the dividers.
     */
    var lineBreakVisible: String? = null
    var lineBreakColor: String? = null
    var consentText: String? = null
    var sdkLevelOptOutShow: String? = null
    var useRTL: Boolean = false
    var regionAriaLabel: String? = null
    /**
     * The same object as purposeTitleTextProperty, titleProperty, titleTextProperty and pcProperty
     * below, so a change through any of these names shows in all five.
     */
    var headerTitle: TextProperty = TextProperty()
    var dsIdTitle: TextProperty = TextProperty()
    var timestampTitle: TextProperty = TextProperty()
    var vendorsListHolder: LabelHolder = LabelHolder()
    var sdkListHolder: LabelHolder = LabelHolder()
    var sdkListManageServices: TextProperty = TextProperty()
    var showOTLogo: Boolean = false
    var clearButtonAnnouncement: String? = null
    var alphabeticFilterAriaLabel: String? = null
    var copyConfirmationAriaLabel: String? = null
    var alwaysActiveLabel: TextProperty = TextProperty()
    var summaryTitle: TextProperty = TextProperty()
    var summaryDescription: TextProperty = TextProperty()
    var summaryDescriptionCopy: TextProperty = TextProperty()
    var itemTitle: TextProperty = TextProperty()
    var itemTitleColor: String? = null
    var dsIdVisible: String? = null
    var dsIdText: TextProperty = TextProperty()
    var timestampText: TextProperty = TextProperty()
    var notYetConsented: TextProperty = TextProperty()
    var showDividerBar: Boolean = false
    var copyButton: CopyButton = CopyButton()
    var logo: LogoProperty = LogoProperty()
    var acceptAllButton: ButtonProperty = ButtonProperty()
    var rejectAllButton: ButtonProperty = ButtonProperty()
    var savePreferencesButton: ButtonProperty = ButtonProperty()
    var closeButton: CloseButtonProperty = CloseButtonProperty()
    /**
     * One AriaLabelProperty is also reached as backButtonProperty, ariaLabelProperty and
     * backButtonDescription.
     */
    var backButton: AriaLabelProperty = AriaLabelProperty()
    var policyLink: PolicyLinkProperty = PolicyLinkProperty()
    var filterClearText: String? = null
    var menu: MenuProperty = MenuProperty()
    var iabVendorsLabel: String? = null
    var googleVendorsLabel: String? = null
    var qrCodeAriaLabel: String? = null
    var headingAriaLabel: String? = null
    var filterAriaLabel: String? = null
    var selectedAriaLabel: String? = null

    /**
     * Both aliases name itemTitle, so setting purposeItemTextProperty also replaces what
     * itemTitleProperty returns.
     */
    var itemTitleProperty by this::itemTitle
    var purposeItemTextProperty by this::itemTitle
    var summaryTitleTextProperty by this::summaryTitle
    var backButtonProperty by this::backButton

    // The names the mobile preference center reads.
    /** The links take the policy link's colour. */
    val linkColor: String? get() = policyLink.linkTextProperty.textColor
    /** The section dividers show only when the data gives them a colour. */
    val hideSectionDividers: Boolean get() = lineBreakVisible != "true"
    /**
     * Null while summaryTitle has no text; it cannot be set directly, only through summaryTitle or
     * summaryTitleTextProperty.
     */
    val title: String? get() = summaryTitle.text
    /**
     * The toast text and the copy confirmation aria label are one string, so setting either
     * changes both.
     */
    var copyToastText by this::copyConfirmationAriaLabel
    /**
     * Replacing policyLink through this alias also changes what linkColor reads, because linkColor
     * takes the link text colour.
     */
    var policyLinkProperty by this::policyLink
    var alwaysActiveTextProperty by this::alwaysActiveLabel
    var summaryTitleDescriptionTextProperty by this::summaryDescription
    var vendorSdkTitleTextProperty by this::sdkListManageServices
    var vendorListLinkProperty by this::vendorsListHolder
    var sdkListLinkProperty by this::sdkListHolder
    var purposeTitleTextProperty by this::headerTitle
    var logoProperty by this::logo
    var acceptAllButtonProperty by this::acceptAllButton
    var rejectAllButtonProperty by this::rejectAllButton
    var confirmMyChoiceProperty by this::savePreferencesButton
    var closeButtonProperty by this::closeButton
    /**
     * The line break colour itself; reading it does not check lineBreakVisible.
     */
    var dividerColor by this::lineBreakColor
    /**
     * Alias of dsIdVisible, so it holds a string flag, not a Boolean.
     */
    var showDsId by this::dsIdVisible
    var dsIdTitleTextProperty by this::dsIdTitle
    /**
     * The data subject id description is summaryDescriptionCopy, not summaryDescription, so
     * editing it leaves the summary text unchanged.
     */
    var dsIdDescriptionTextProperty by this::summaryDescriptionCopy
    var dsIdTextProperty by this::dsIdText
    var timeStampTitleTextProperty by this::timestampTitle
    var timeStampTextProperty by this::timestampText
    var copyIconProperty by this::copyButton

    // TV lists, details and filters
    /** Read out after the vendor list's title, the SDK list's title and a filter's title, each a heading. */
    var vendorListDescription by this::headingAriaLabel
    /**
     * Shares one string with vendorListDescription and filterAnnouncement, so a value set for one
     * read-out is also used by the other two.
     */
    var announcementSuffix by this::headingAriaLabel
    var filterAnnouncement by this::headingAriaLabel
    /**
     * buttonProperty is the save button, the same object as confirmMyChoiceProperty.
     */
    var buttonProperty by this::savePreferencesButton
    /**
     * Both names return menu, the same MenuProperty.
     */
    var listItemProperty by this::menu
    var menuProperty by this::menu
    var titleProperty by this::headerTitle
    var titleTextProperty by this::headerTitle
    var pcProperty by this::headerTitle
    /**
     * detailsTextProperty and summaryTitleDescriptionTextProperty both point to
     * summaryDescription.
     */
    var detailsTextProperty by this::summaryDescription
    var alphabetFilterAriaLabel by this::alphabeticFilterAriaLabel
    /**
     * Both are aliases of alphabeticFilterAriaLabel; filterLabel below names a different field,
     * filterAriaLabel.
     */
    var filterButtonAriaLabel by this::alphabeticFilterAriaLabel
    var filterLabel by this::filterAriaLabel
    var clearText by this::filterClearText
    /**
     * clearText and clearButtonText share filterClearText, while clearFilterAnnouncement names the
     * separate clearButtonAnnouncement.
     */
    var clearButtonText by this::filterClearText
    var clearFilterAnnouncement by this::clearButtonAnnouncement
    var ariaLabelProperty by this::backButton
    var backButtonDescription by this::backButton
    var qrCodeDescription by this::qrCodeAriaLabel
}
