/*
 * Turns the JSON configuration of a consent preference center into UI property objects that the
 * screens render. The JSON comes either from a caller or from strings saved in SharedPreferences.
 * parsePcUiData builds the top-level PCData with its ConsentUIProperty. parsePcData fills one
 * purpose's tree labels and item data into a PCData the caller already holds. parseVendorListData
 * and the static parseUcpData first choose which preferences store to read, based on
 * CmpPrefsHelper and a multi-profile flag, then parse the stored JSON. The small parse helpers
 * build text, button, link and label properties, and every colour passes through the shared
 * DataParserUtils together with themeMode.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper
import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.UI.DataModels.CustomPreferenceData
import com.lansano.otpublishers.headless.UI.DataModels.OptionData
import com.lansano.otpublishers.headless.UI.DataModels.PurposeData
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils
import com.lansano.otpublishers.headless.UI.UIProperty.AriaLabelProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.DataParserUtils
import com.lansano.otpublishers.headless.UI.UIProperty.LogoProperty
import com.lansano.otpublishers.headless.UI.UIProperty.MenuProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PolicyLinkProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PurposeTreeUiProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.UcpData
import com.lansano.otpublishers.headless.cmp.preference.ConsentTimestampReader
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCData
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDetailData
import org.json.JSONObject
import java.util.ArrayList
import java.util.TimeZone

/**
 * Keeps no parsed state between calls: each parse method builds fresh property objects. themeMode
 * is passed to every getColor call alongside a light and a dark colour string, and context is used
 * only to open preference stores.
 */
class CmpUiDataParser(
    val themeMode: Int,
    val context: Context
) {

    /**
     * One DataParserUtils instance shared by every colour lookup in this parser.
     */
    val dataParserUtils = DataParserUtils()


    /**
     * Builds the vendor details styling from the "vendorListUIData" object. If that key is
     * missing, the caller gets a default OTUIProperty with nothing set. If "vendorDetailsUIData"
     * is missing, the "general" colours and back button are skipped as well, because they are read
     * inside that branch.
     */
    fun parseVendorListUi(
        vendorListUiData: JSONObject,
        isDefaultLanguage: Boolean,
        pcData: PCData?
    ): OTUIProperty {
        val otUiProperty = OTUIProperty()
        if (vendorListUiData.has("vendorListUIData")) {
            val uiObject = vendorListUiData.getJSONObject("vendorListUIData")
            uiObject.optJSONObject("vendorDetailsUIData")?.let { data ->
                val titleProp = parseTextProperty("title", data)
                // The custom vendor title replaces the configured title text only for the default
                // language, and only when a PCData with a non-null customVendorTitle is passed;
                // parseVendorListData passes false and null, so it never does this.
                if (isDefaultLanguage && pcData != null) {
                    pcData.customVendorTitle?.let { titleProp.text = it }
                }
                otUiProperty.titleProperty = titleProp
                otUiProperty.descriptionProperty = parseTextProperty("description", data)
                // Each parseTextProperty call returns a new TextProperty. The description,
                // secondary description and the two toggle properties therefore share styling but
                // are separate objects that can be edited independently.
                otUiProperty.secondaryDescriptionProperty = parseTextProperty("description", data)
                // The toggle labels borrow the description's font, colour and alignment and
                // replace only the text. A missing "consentToggleText" key gives an empty string.
                otUiProperty.consentToggleProperty = parseTextProperty("description", data).apply {
                    text = data.optString("consentToggleText")
                }

                otUiProperty.legIntToggleProperty = parseTextProperty("description", data).apply {
                    text = data.optString("legitInterestToggleText")
                }

                otUiProperty.linkProperty = parsePolicyLink("link", data)

                uiObject.optJSONObject("general")?.let {
                    otUiProperty.backgroundColor = dataParserUtils.getColor(
                        it.optString("backgroundColor"),
                        themeMode,
                        it.optString("backgroundColorDark")
                    )
                    otUiProperty.toggleActiveColor = dataParserUtils.getColor(
                        it.optString("toggleActiveColor"),
                        themeMode,
                        it.optString("toggleActiveColorDark")
                    )
                    otUiProperty.toggleInactiveColor = dataParserUtils.getColor(
                        it.optString("toggleInactiveColor"),
                        themeMode,
                        it.optString("toggleInactiveColorDark")
                    )
                    if (!it.optString("lineBreakColor").isNullOrEmpty()) {
                        // The resolved line break color is not stored on the vendor details property
                        dataParserUtils.getColor(
                            it.optString("lineBreakColor"),
                            themeMode,
                            it.optString("lineBreakColorDark")
                        )
                    }

                    // The back button is read from general.buttons.backButton. If either level is
                    // missing, backButton keeps its OTUIProperty default.
                    it.optJSONObject("buttons")?.optJSONObject("backButton")?.let {
                        val backButtonProperty = parseBackButton(it)
                        otUiProperty.backButton = backButtonProperty
                    }
                }
            }
        }
        return otUiProperty
    }


    /**
     * Fills pcData.purposeTreeUi and pcData.pcItemData for one purpose group (categoryData) and
     * returns the same PCData instance it was given. It reads pcData.styleData.summaryTitle.font,
     * so styleData must already be populated. pcResponseData must contain "pcUIData", because the
     * result of optJSONObject is dereferenced without a null check.
     */
    fun parsePcData(
        pcResponseData: JSONObject,
        categoryData: JSONObject,
        pcData: PCData,
        groupLookUpFragment: Boolean
    ): PCData {
        val pcUiLabels = PurposeTreeUiProperty()
        val pcUiData = pcResponseData.optJSONObject("pcUIData")

        // The back button parsed here from general.backButton can be replaced later by
        // pcUIData.buttons.backButton inside the purposeTree branch; the later assignment wins.
        if (pcUiData.has("general")) {
            val general = pcUiData.getJSONObject("general")
            if (general.has("backButton")) {
                val backButtonObject = general.getJSONObject("backButton")
                pcUiLabels.backButton = parseBackButton(backButtonObject)
            }
            pcUiLabels.backgroundColor = dataParserUtils.getColor(
                general.optString("backgroundColor"),
                themeMode,
                general.optString("backgroundColorDark")
            )

            pcUiLabels.toggleActiveColor = dataParserUtils.getColor(
                general.optString("toggleActiveColor"),
                themeMode,
                general.optString("toggleActiveColorDark")
            )

            pcUiLabels.toggleInactiveColor = dataParserUtils.getColor(
                general.optString("toggleInactiveColor"),
                themeMode,
                general.optString("toggleInactiveColorDark")
            )
        }

        // These start empty so that the links and checkbox sections below still run when styling
        // or its sub-objects are absent: optString on an empty object yields "", which hides the
        // link texts and blanks the checkbox labels.
        var itemDetails = JSONObject()
        var itemTitle = JSONObject()
        var itemDescription = JSONObject()
        var consentCheckbox = JSONObject()
        // Everything in this block needs "purposeTree". Because parseItemTitle uses getString,
        // styling must supply complete itemTitle and itemDescription objects. If it doesn't, the
        // empty defaults above make parseItemTitle throw a JSONException.
        if (pcUiData.has("purposeTree")) {
            val styling = pcUiData.getJSONObject("purposeTree").optJSONObject("styling")

            if (styling != null) {
                styling.optJSONObject("itemTitle")?.let { itemTitle = it }
                styling.optJSONObject("itemDetailsLinks")?.let { itemDetails = it }
                styling.optJSONObject("itemDescription")?.let { itemDescription = it }
                // Unlike the three objects above, consentCheckbox is always reassigned when
                // styling exists, falling back to a new empty object if its key is missing.
                consentCheckbox =
                    styling.optJSONObject("itemDetailsConsentCheckboxInfo") ?: JSONObject()
            }

            // The list row title takes the group name and the summary title font from pcData's
            // style data. The details-screen title below is parsed separately from the same
            // styling and keeps its own font size.
            var groupNameProperty = parseItemTitle(itemTitle).apply {
                this.text = categoryData.optString("groupName")
                this.font = pcData.styleData.summaryTitle.font
            }

            pcUiLabels.itemTitle = groupNameProperty

            groupNameProperty = parseItemTitle(itemTitle).apply {
                this.text = categoryData.optString("groupName")
            }

            pcUiLabels.itemDetailsTitle = groupNameProperty

            // The legal description wins whenever it is non-empty. For example, descriptionLegal
            // "A" with groupDescription "B" gives "A", while descriptionLegal "" gives "B".
            var descriptionProperty = parseItemTitle(itemDescription)
            val purposeDescription = categoryData.optString("groupDescription")
            val purposeLegalDescription = categoryData.optString("descriptionLegal")

            if (!purposeLegalDescription.isNullOrEmpty()) {
                descriptionProperty.text = purposeLegalDescription
            } else {
                descriptionProperty.text = purposeDescription
            }

            pcUiLabels.itemDescription = descriptionProperty

            // A back button under pcUIData.buttons overrides the one taken from general earlier in
            // this method.
            pcUiData.optJSONObject("buttons")
                ?.let {
                    it.optJSONObject("backButton")?.let { back -> pcUiLabels.backButton = parseBackButton(back) }
                }

            // parseAlwaysActiveLabel reads styling.alwaysActiveLabel with getString. The label is
            // parsed only when styling has one, which must then be complete, or this throws.
            if (styling != null && styling.has("alwaysActiveLabel")) {
                pcUiLabels.alwaysActiveLabel = parseAlwaysActiveLabel(styling)
            }

            // consentText and legitInterestText reuse the item description styling. Their text is
            // set only when "general" exists, otherwise it keeps the TextProperty default.
            val generals = pcUiData.optJSONObject("general")
            pcUiLabels.consentText = parseItemTitle(itemDescription).apply {
                if (generals != null) this.text = generals.optString("consentText")
            }

            pcUiLabels.legitInterestText = parseItemTitle(itemDescription).apply {
                if (generals != null) this.text = generals.optString("legitInterestText")
            }

        }

        // Requires a "links" object; without it the three link properties keep their
        // PurposeTreeUiProperty defaults.
        if (pcUiData.has("links")) {
            val linkData = pcUiData.getJSONObject("links")
            // Three separate calls on the same "policyLink" JSON give three independent objects
            // with identical url and styling. Each one then gets its own text from itemDetails, so
            // changing one doesn't affect the others.
            var sdkLinks = parsePolicyLink("policyLink", linkData)
            var saasUrlLinks = parsePolicyLink("policyLink", linkData)
            var tableFooterLinks = parsePolicyLink("policyLink", linkData);

            // Visibility is decided by the itemDetails text, not by whether policyLink exists. An
            // empty or missing text hides the link even if parsePolicyLink had made it visible,
            // and a non-empty text makes it visible even when parsePolicyLink had hidden it.
            val sdkListText = itemDetails.optString("sdkListText")
            if (!sdkListText.isNullOrEmpty()) {
                sdkLinks.linkTextProperty.visibility = View.VISIBLE
            } else {
                sdkLinks.linkTextProperty.visibility = View.GONE
            }
            sdkLinks.linkTextProperty.text = sdkListText

            val vendorListText = itemDetails.optString("vendorListText")
            if (!vendorListText.isNullOrEmpty()) {
                saasUrlLinks.linkTextProperty.visibility = View.VISIBLE
            } else {
                saasUrlLinks.linkTextProperty.visibility = View.GONE
            }
            saasUrlLinks.linkTextProperty.text = vendorListText

            val legalLink = itemDetails.optString("fullLegalText")
            if (!legalLink.isNullOrEmpty()) {
                tableFooterLinks.linkTextProperty.visibility = View.VISIBLE
            } else {
                tableFooterLinks.linkTextProperty.visibility = View.GONE
            }
            tableFooterLinks.linkTextProperty.text = legalLink

            pcUiLabels.policyLink = sdkLinks
            pcUiLabels.vendorListLink = saasUrlLinks
            pcUiLabels.legalLink = tableFooterLinks
        }

        // The checkbox and sub-category texts are filled only when groupLookUpFragment is false,
        // otherwise those fields keep their defaults.
        if (!groupLookUpFragment) {
            pcUiLabels.activeText = consentCheckbox.optString("activeText")
            pcUiLabels.inActiveText = consentCheckbox.optString("inActiveText")
            pcUiLabels.interactionChoiceText =
                consentCheckbox.optString("interactionChoiceText")
            pcUiLabels.subCategoryHeaderText =
                consentCheckbox.optString("subCategoryHeaderText")
        }

        // Purpose data comes from PurposeJsonParser and is then given three display texts from
        // itemDetails. Each is "" when itemDetails is the empty default.
        val pcItemData =
            PurposeJsonParser.parsePurposeData(categoryData).apply {
                this.position = itemDetails.optString("position")
                this.descriptionDetails = itemDetails.optString("descriptionDetails")
                this.generalVendorListText = itemDetails.optString("generalVendorListText", "")
            }


        // The incoming pcData is changed in place and returned, so the caller's reference and the
        // return value are the same object.
        pcData.purposeTreeUi = pcUiLabels
        pcData.pcItemData = pcItemData
        return pcData
    }


    /**
     * Builds a PCData from the preference center response. When pcResponseData has no keys at all,
     * the whole UI section is skipped and the PCData is built only from the defaults below.
     * partial = true skips the focus colours, filter, menu, vendor labels and aria and TV texts.
     */
    fun parsePcUiData(pcResponseData: JSONObject, partial: Boolean): PCData {
        val pcUiProperty = ConsentUIProperty()
        // This stays an empty object unless "general" is present. The PCData arguments read at the
        // end therefore fall back to false and "" (for example useRTL false, consentText "").
        var generalObject = JSONObject()

        if (pcResponseData.length() > 0) {
            // A non-empty response must contain "pcUIData"; getJSONObject throws a JSONException
            // if it doesn't.
            val pcUiData = pcResponseData.getJSONObject("pcUIData")
            if (pcUiData.has("general")) {
                generalObject = pcUiData.getJSONObject("general")
                pcUiProperty.backgroundColor = dataParserUtils.getColor(
                    generalObject.optString("backgroundColor"),
                    themeMode,
                    generalObject.optString("backgroundColorDark")
                )

                pcUiProperty.toggleActiveColor = dataParserUtils.getColor(
                    generalObject.optString("toggleActiveColor"),
                    themeMode,
                    generalObject.optString("toggleActiveColorDark")
                )

                pcUiProperty.toggleInactiveColor = dataParserUtils.getColor(
                    generalObject.optString("toggleInactiveColor"),
                    themeMode,
                    generalObject.optString("toggleInactiveColorDark")
                )

                // The line break is marked visible only for a non-empty colour. A present but
                // empty "lineBreakColor" leaves lineBreakVisible and lineBreakColor at their
                // defaults.
                if (generalObject.has("lineBreakColor")) {
                    val lineBreakColor = generalObject.optString("lineBreakColor");
                    if (!lineBreakColor.isNullOrEmpty()) {
                        pcUiProperty.lineBreakVisible = "true"
                        pcUiProperty.lineBreakColor = dataParserUtils.getColor(
                            generalObject.optString("lineBreakColor"),
                            themeMode,
                            generalObject.optString("lineBreakColorDark")
                        )
                    }
                }
                pcUiProperty.consentText = generalObject.optString("consentText")
                // Stored as the string "true" or "false"; a missing key gives "false".
                pcUiProperty.sdkLevelOptOutShow =
                    generalObject.optBoolean("sdkLevelOptOutShow").toString()
                pcUiProperty.useRTL = generalObject.optBoolean("useRTL")
                pcUiProperty.regionAriaLabel = generalObject.optString("regionAriaLabel")
                // When "general" exists, purposeTree.styling.headerTitle and its "text" are
                // required, and a missing one throws a JSONException. headerTitle must also carry
                // textColor, textColorDark, textAlign and fontSize for applyHeaderStyle and
                // parseItemTitle.
                val purposeStyling =
                    pcUiData.getJSONObject("purposeTree").getJSONObject("styling")
                val headTitle = purposeStyling.getJSONObject("headerTitle")

                pcUiProperty.headerTitle = TextProperty().apply {
                    applyHeaderStyle(this, headTitle)
                    this.text = headTitle.getString("text")
                }

                // The dsId and timestamp titles are styled like the header. Their text is set only
                // later, in the dsIdDetails branch.
                parseItemTitle(headTitle).let {
                    pcUiProperty.dsIdTitle = it
                }

                parseItemTitle(headTitle).let {
                    pcUiProperty.timestampTitle = it
                }

                // This first pass styles the vendors list label like the header. If purposeStyling
                // has "itemTitle", a second pass further down replaces it with itemTitle styling.
                // Missing and empty labels both hide it.
                val vendorsListProperty = TextProperty()
                val vendorsListText =
                    if (generalObject.has("vendorsListLabel")) generalObject.optString("vendorsListLabel") else null
                if (vendorsListText.isNullOrEmpty()) {
                    vendorsListProperty.visibility = View.GONE
                } else {
                    applyHeaderStyle(vendorsListProperty, headTitle)
                    vendorsListProperty.text =
                        generalObject.optString("vendorsListLabel")
                }
                pcUiProperty.vendorsListHolder.label = vendorsListProperty

                // The manage-services label is created only for a non-empty text and when either
                // the SDK list is shown or the vendors label set just above is visible. That check
                // depends on vendorsListHolder.label having been assigned first.
                if (generalObject.has("sdkListManageServicesLabel")) {
                    val manageServices =
                        generalObject.optString("sdkListManageServicesLabel");
                    // Because && short-circuits, getBoolean("sdkListShow") is evaluated only for a
                    // non-empty label, and it throws if that key is missing. The SDK list checks
                    // below use has and optBoolean instead.
                    if (!manageServices.isNullOrEmpty() && (generalObject.getBoolean("sdkListShow") || pcUiProperty.vendorsListHolder.label.visibility == View.VISIBLE)) {
                        val sdkListManageServices = TextProperty()
                        sdkListManageServices.text = generalObject.optString("sdkListManageServicesLabel")
                        applyHeaderStyle(sdkListManageServices, headTitle)
                        sdkListManageServices.visibleFlag = "true"
                        pcUiProperty.sdkListManageServices = sdkListManageServices
                    }
                }

                // The SDK list label is shown only when "sdkListShow" is present and true,
                // otherwise it is hidden with no text. It is also replaced by the itemTitle-styled
                // copy further down.
                val sdkListProperty = TextProperty()
                if (generalObject.has("sdkListShow") && generalObject.optBoolean("sdkListShow")) {
                    applyHeaderStyle(sdkListProperty, headTitle)
                    sdkListProperty.text = generalObject.optString("sdkListLabel")
                } else {
                    sdkListProperty.visibility = View.GONE
                }
                pcUiProperty.sdkListHolder.label = sdkListProperty

                pcUiProperty.showOTLogo = generalObject.optBoolean("showOTLogo")

                // These aria and announcement strings fall back to built-in English defaults when
                // their keys are missing.
                pcUiProperty.clearButtonAnnouncement = generalObject.optString("clearButtonAnnouncement", "Filters cleared, no items selected")
                pcUiProperty.alphabeticFilterAriaLabel = generalObject.optString("alphabeticFilterAriaLabel", "Filter <X> through <Y>")
                pcUiProperty.copyConfirmationAriaLabel = generalObject.optString("copyConfirmationAriaLabel", "Data copied to clipboard")

                if (purposeStyling.has("alwaysActiveLabel")) {
                    pcUiProperty.alwaysActiveLabel = parseAlwaysActiveLabel(purposeStyling)
                }

                // summaryDescriptionCopy starts as a second, independent copy of the summary
                // description. The dsIdDetails branch later either replaces its text or hides it.
                if (pcUiData.has("summary")) {
                    val summary = pcUiData.getJSONObject("summary")
                    pcUiProperty.summaryTitle = parseTextProperty("title", summary)
                    pcUiProperty.summaryDescription = parseTextProperty("description", summary)
                    pcUiProperty.summaryDescriptionCopy =
                        parseTextProperty("description", summary)
                }

                // The dsId block and the second pass of the vendors and SDK labels run only when
                // purposeStyling has "itemTitle". Without it, those properties keep whatever was
                // set above or their defaults.
                if (purposeStyling.has("itemTitle")) {
                    val itemTitleObject = purposeStyling.getJSONObject("itemTitle")
                    val itemTitle = parseItemTitle(itemTitleObject)
                    pcUiProperty.itemTitle = itemTitle
                        // itemTitleColor is copied only when the parsed title colour is non-null;
                        // otherwise it keeps its default.
                        itemTitle.color?.let {
                            pcUiProperty.itemTitleColor = it
                        }

                    // The presence of "dsIdDetails" alone switches the dsId section on. dsIdText,
                    // timestampText and notYetConsented are all styled like the item title and
                    // each is a separate object.
                    if (pcUiData.has("dsIdDetails")) {
                        pcUiProperty.dsIdVisible = "true"
                        val dsIdDetailsObject = pcUiData.getJSONObject("dsIdDetails")
                        pcUiProperty.dsIdText = parseItemTitle(itemTitleObject)
                        pcUiProperty.dsIdText.text = dsIdDetailsObject.optString("dsidText")

                        pcUiProperty.timestampText =
                            parseItemTitle(itemTitleObject)
                        pcUiProperty.notYetConsented =
                            parseItemTitle(itemTitleObject)
                        pcUiProperty.dsIdTitle.text =
                            dsIdDetailsObject.optString("titleText")

                        // An empty or missing timestamp title hides both the timestamp title and
                        // its value, while the dsId text itself stays visible.
                        val timestampTitleText =
                            dsIdDetailsObject.optString("timestampTitleText")
                        if (timestampTitleText.isNullOrEmpty()) {
                            pcUiProperty.timestampTitle.visibility = View.GONE
                            pcUiProperty.timestampText.visibility = View.GONE
                        } else {
                            pcUiProperty.timestampTitle.text = timestampTitleText
                        }

                        pcUiProperty.showDividerBar =
                            dsIdDetailsObject.optBoolean("showDividerBar")
                        pcUiProperty.notYetConsented.text =
                            dsIdDetailsObject.optString("notYetConsentedText")

                        // The dsId description text goes into summaryDescriptionCopy, the second
                        // copy parsed from the summary. An empty value hides that copy rather than
                        // showing the summary text twice.
                        val descriptionText =
                            dsIdDetailsObject.optString("descriptionText")
                        if (descriptionText.isNullOrEmpty()) {
                            pcUiProperty.summaryDescriptionCopy.visibility = View.GONE
                        } else {
                            pcUiProperty.summaryDescriptionCopy.text = descriptionText
                        }

                        pcUiProperty.copyButton.voiceOverLabel =
                            dsIdDetailsObject.optString("copyButtonVoiceOverLabel")

                        // Reads the stored consent time from the ".OT_CMP_DEFAULT_USER"
                        // preferences. A value of 0 is treated as "no consent recorded yet".
                        val time = ConsentTimestampReader.read(CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER"))

                        // A non-zero time is formatted with minutes in the device's default time
                        // zone. A 0 time shows the "notYetConsentedText" string instead, the same
                        // text given to notYetConsented above.
                        pcUiProperty.timestampText.text = if (time != 0L) {
                            StringUtils.formatTimestamp( time,shouldAppendMinutes = true, timezone = TimeZone.getDefault())
                        } else {
                            dsIdDetailsObject.optString("notYetConsentedText")
                        }

                    } else {
                        // Without dsIdDetails every dsId, timestamp, description-copy and
                        // copy-button element is hidden, so none of them can appear with empty
                        // text.
                        pcUiProperty.dsIdText.visibility = View.GONE
                        pcUiProperty.timestampText.visibility = View.GONE
                        pcUiProperty.notYetConsented.visibility = View.GONE
                        pcUiProperty.dsIdTitle.visibility = View.GONE
                        pcUiProperty.timestampTitle.visibility = View.GONE
                        pcUiProperty.notYetConsented.visibility = View.GONE
                        pcUiProperty.summaryDescriptionCopy.visibility = View.GONE
                        pcUiProperty.copyButton.visibility = View.GONE
                    }

                    // This second pass overwrites the header-styled labels from above and uses
                    // itemTitle styling instead. Its visibility rules are the same: an empty label
                    // hides it, and the SDK list needs sdkListShow to be true.
                    val vendorsListProperty1 = TextProperty()
                    val vendorsListText1 =
                        if (generalObject.has("vendorsListLabel")) generalObject.optString("vendorsListLabel") else null
                    if (vendorsListText1.isNullOrEmpty()) {
                        vendorsListProperty1.visibility = View.GONE
                    } else {
                        applyHeaderStyle(vendorsListProperty1, itemTitleObject)
                        vendorsListProperty1.text =
                            generalObject.optString("vendorsListLabel")
                    }
                    pcUiProperty.vendorsListHolder.label = vendorsListProperty1


                    val sdkListProperty1 = TextProperty()
                    if (generalObject.has("sdkListShow") && generalObject.optBoolean("sdkListShow")) {
                        applyHeaderStyle(sdkListProperty1, itemTitleObject)
                        sdkListProperty1.text =
                            generalObject.optString("sdkListLabel")
                    } else {
                        sdkListProperty1.visibility = View.GONE
                    }
                    pcUiProperty.sdkListHolder.label = sdkListProperty1
                }
            }

            // The logo is read from pcUIData itself, so it is parsed for every non-empty response
            // even when "general" is missing.
            pcUiProperty.logo = parseLogo(pcUiData)

            // Without "buttons", the accept, reject, save and close buttons keep their
            // ConsentUIProperty defaults. The focus colours below still get applied to those
            // default objects.
            if (pcUiData.has("buttons")) {
                val buttons = pcUiData.getJSONObject("buttons")
                pcUiProperty.acceptAllButton = parseButton("acceptAll", buttons)
                pcUiProperty.rejectAllButton = parseButton("rejectAll", buttons)
                pcUiProperty.savePreferencesButton =
                    parseButton("savePreferencesButton", buttons)
                pcUiProperty.closeButton = parseCloseButton(buttons)
                if (buttons.has("backButton")) {
                    val backButton = buttons.getJSONObject("backButton")
                    pcUiProperty.backButton = parseBackButton(backButton)
                }
            }

            if (pcUiData.has("links")) {
                val links = pcUiData.getJSONObject("links")
                pcUiProperty.policyLink = parsePolicyLink("policyLink", links)
            }

            // Focus and border colours, the filter, menu, vendor labels and aria and TV texts are
            // parsed only in a full parse. They read generalObject, which is empty when "general"
            // is missing, so in that case they fall back to their defaults.
            if (!partial) {
                val isButtonBorderShow =
                    generalObject.optBoolean("buttonBorderShow")

                // The same focus background colour is copied unchanged to all four buttons. It is
                // not passed through getColor, so no dark-mode variant applies.
                if (generalObject.has("buttonFocusColor")) {
                    val buttonFocusBackgroundColor =
                        generalObject.optString("buttonFocusColor")
                    pcUiProperty.savePreferencesButton.focusBackgroundColor =
                        buttonFocusBackgroundColor
                    pcUiProperty.acceptAllButton.focusBackgroundColor =
                        buttonFocusBackgroundColor
                    pcUiProperty.rejectAllButton.focusBackgroundColor =
                        buttonFocusBackgroundColor
                    pcUiProperty.closeButton.button.focusBackgroundColor =
                        buttonFocusBackgroundColor
                }

                // Border colours are set only inside this block. With buttonBorderShow true but no
                // "buttonFocusTextColor", no focus border and no computed border colour are
                // applied.
                if (generalObject.has("buttonFocusTextColor")) {
                    val buttonFocusTextColor = generalObject.optString("buttonFocusTextColor")
                    pcUiProperty.savePreferencesButton.focusTextColor = buttonFocusTextColor
                    pcUiProperty.acceptAllButton.focusTextColor = buttonFocusTextColor
                    pcUiProperty.rejectAllButton.focusTextColor = buttonFocusTextColor
                    pcUiProperty.closeButton.button.focusTextColor = buttonFocusTextColor
                    // With borders enabled, the focus text colour doubles as the focus border
                    // colour. Each button then takes its computed border colour only when
                    // computeBorderColor returns non-null.
                    if (isButtonBorderShow) {
                        pcUiProperty.savePreferencesButton.focusBorderColor =
                            buttonFocusTextColor
                        pcUiProperty.acceptAllButton.focusBorderColor = buttonFocusTextColor
                        pcUiProperty.rejectAllButton.focusBorderColor = buttonFocusTextColor
                        pcUiProperty.closeButton.button.focusBorderColor =
                            buttonFocusTextColor
                        pcUiProperty.savePreferencesButton.computeBorderColor()?.apply {
                            pcUiProperty.savePreferencesButton.borderColor = this
                        }

                        pcUiProperty.acceptAllButton.computeBorderColor()?.apply {
                            pcUiProperty.acceptAllButton.borderColor = this
                        }

                        pcUiProperty.rejectAllButton.computeBorderColor()?.apply {
                            pcUiProperty.rejectAllButton.borderColor = this
                        }

                        // The close button also needs a non-empty computed colour before its
                        // borderColor is replaced, so an empty result keeps the existing border.
                        pcUiProperty.closeButton.button.computeBorderColor()?.apply {
                            if (this.isNotEmpty()) pcUiProperty.closeButton.button.borderColor =
                                this
                        }
                    }
                }

                // filterClearText is assigned only when JsonUtils.isEmpty reports the filter
                // object as non-empty.
                val filterObject = pcUiData.optJSONObject("filter")
                if (!JsonUtils.isEmpty(filterObject)) {
                    pcUiProperty.filterClearText = filterObject?.optString("filterClearText")
                }

                // Menu colours are taken as raw strings with no dark-mode lookup. Missing keys
                // become "".
                if (pcUiData.has("menu")) {
                    val menuJObj = pcUiData.getJSONObject("menu")
                    pcUiProperty.menu = MenuProperty().apply {
                        color = menuJObj.optString("color")
                        textColor = menuJObj.optString("textColor")
                        focusColor = menuJObj.optString("focusColor")
                        focusTextColor = menuJObj.optString("focusTextColor")
                        activeColor = menuJObj.optString("activeColor")
                        activeTextColor = menuJObj.optString("activeTextColor")
                    }
                }

                if (generalObject.has("iabVendorsLabel")) {
                    pcUiProperty.iabVendorsLabel = generalObject.optString("iabVendorsLabel")
                }

                if (generalObject.has("googleVendorsLabel")) {
                    pcUiProperty.googleVendorsLabel =
                        generalObject.optString("googleVendorsLabel")
                }

                // These aria labels default to fixed English strings; headingAriaLabel defaults to
                // "".
                pcUiProperty.qrCodeAriaLabel = generalObject.optString("qrCodeAriaLabel", "QR Code Image")
                pcUiProperty.headingAriaLabel = generalObject.optString("headingAriaLabel", "")
                pcUiProperty.filterAriaLabel = generalObject.optString("filterAriaLabel", "Filter")
                pcUiProperty.selectedAriaLabel = generalObject.optString("selectedAriaLabel", "Selected")
                // The TV screens' shared texts: the QR code sheet reads out its image's label, the
                // SDK filter's empty row shows the search's no-result text.
                TvDataUtils.getDefaultTvUiProperties().apply {
                    qrCodeAnnouncement = pcUiProperty.qrCodeAriaLabel
                    // purposeNoData becomes null when "searchBar" is missing, because of the safe
                    // call.
                    purposeNoData = pcUiData.optJSONObject("searchBar")?.optString("searchNoResultsFoundText")
                }
            }
        }

        // These values are read from generalObject even when the UI section was skipped, so an
        // empty response still produces a PCData with false and "" values.
        val appConfig = pcResponseData.optJSONObject("appConfig")
        val isNoticeRTL = generalObject.optBoolean("useRTL")
        val consentText = generalObject.optString("consentText")
        val legIntText = generalObject.optString("legitInterestText")
        val illustrationsTitleText = generalObject.optString("illustrationsTitleText")
        val allowAllConsentText = generalObject.optString("allowAllConsentText")
        val isOneTrustLogoVisible =
            generalObject.optBoolean("showOTLogo")
        val sdkListLbl = generalObject.optString("sdkListLabel")
        val sdkLevelOptOutShow = generalObject.optBoolean("sdkLevelOptOutShow")
        // This holds the raw "buttonBorderShow" flag, unchanged, and is passed on as such.
        val doNotShowButtonBorders = generalObject.optBoolean("buttonBorderShow")
        // True only when appConfig.templateType equals "IAB2V2" ignoring case: "iab2v2" gives
        // true, while a missing appConfig or templateType gives false.
        val isIab2Enabled = appConfig?.optString("templateType", "")
            ?.equals("IAB2V2", true) ?: false

        // The PCData constructor takes these arguments by position, so their order must match its
        // parameter list.
        val pcDataResponse = PCData(
            isNoticeRTL,
            isIab2Enabled,
            consentText,
            legIntText,
            illustrationsTitleText,
            allowAllConsentText,
            sdkLevelOptOutShow,
            sdkListLbl,
            doNotShowButtonBorders,
            isOneTrustLogoVisible,
            pcUiProperty
        )

        return pcDataResponse
    }


    /**
     * Receives the whole pcUIData object and looks for its "logo" child. If the child is present,
     * the logo is made visible with its url and voice-over text (both default to ""); if not, it
     * is hidden.
     */
    private fun parseLogo(logoObject: JSONObject): LogoProperty {
        val logo = LogoProperty()
        if (logoObject.has("logo")) {
            logo.visibleFlag = "true"
            logo.visibility = View.VISIBLE
            val logoDataJObj: JSONObject =
                logoObject.getJSONObject("logo")

            logo.url = logoDataJObj.optString("url","")
            logo.voiceOverText = logoDataJObj.optString("logoVoiceOverText","")
        } else {
            logo.visibility = View.GONE
        }
        return logo
    }

    /**
     * Resolves the close control into one of three forms: an icon (described by ariaLabel), a
     * filled text button, or a link. A missing "closeButton" hides the property, its button and
     * its aria label, but leaves visibleFlag as "true".
     */
    fun parseCloseButton(buttonData: JSONObject): CloseButtonProperty {
        val closeButtonProperty = CloseButtonProperty()
        // visibleFlag starts as "true" and is set to "false" only in the link form.
        closeButtonProperty.visibleFlag = "true"
        if (buttonData.has("closeButton")) {
            val closeObject: JSONObject = buttonData.getJSONObject("closeButton")
            val showText: Boolean = closeObject.optBoolean("showText")
            val showAsLink: Boolean = closeObject.optBoolean("showAsLink")
            // When showText is false or missing, only the icon form is used: the default button is
            // hidden and the icon's colour comes from "imgcolor" and "imgcolorDark".
            if (!showText) {
                val props = AriaLabelProperty()
                props.visibility = View.VISIBLE
                closeButtonProperty.button.applyVisibility(View.GONE)
                props.color = dataParserUtils.getColor(
                    closeObject.optString("imgcolor"),
                    themeMode,
                    closeObject.optString("imgcolorDark")
                )

                props.voiceOverText = closeObject.optString("closeBtnVoiceOverText")
                closeButtonProperty.ariaLabel = props
            } else {
                val buttonProp = ButtonProperty()
                buttonProp.text = closeObject.optString("text")
                buttonProp.textColor = dataParserUtils.getColor(
                    closeObject.optString("textColor"),
                    themeMode,
                    closeObject.optString("textColorDark")
                )

                buttonProp.font.fontSize = closeObject.optString("fontSize")
                // In the link form the button object still carries its text and text colour but is
                // hidden and flagged invisible, and isLink marks it to be drawn as a link.
                // Background colour and border radius are set only for the filled form.
                if (showAsLink) {
                    closeButtonProperty.isLink = true
                    buttonProp.visibility = View.GONE
                    closeButtonProperty.visibleFlag = "false"
                } else {
                    buttonProp.backgroundColor = dataParserUtils.getColor(
                        closeObject.optString("color"),
                        themeMode,
                        closeObject.optString("colorDark")
                    )

                    buttonProp.borderRadius = closeObject.optString("borderRadius")
                }
                closeButtonProperty.button = buttonProp
                // In either text form the icon's aria label is hidden so that the icon and the
                // text button never show together.
                closeButtonProperty.ariaLabel.visibility = View.GONE
            }
        } else {
            closeButtonProperty.visibility = View.GONE
            closeButtonProperty.button.applyVisibility(View.GONE)
            closeButtonProperty.ariaLabel.visibility = View.GONE
        }
        return closeButtonProperty
    }


    /**
     * Builds a back button from its colour pair and voice-over text. optString turns missing keys
     * into "", which is what getColor then receives.
     */
    fun parseBackButton(backBtnData: JSONObject): AriaLabelProperty {
        val backButtonProperty = AriaLabelProperty()
        backButtonProperty.color = dataParserUtils.getColor(
            backBtnData.optString("color"),
            themeMode,
            backBtnData.optString("colorDark")
        )
        backButtonProperty.voiceOverText = backBtnData.optString("backBtnVoiceOverText")
        return backButtonProperty
    }


    /**
     * Unlike parseTextProperty, every key here (text, color, colorDark, fontSize) is read with
     * getString, so each one is required. The label is always flagged visible.
     */
    fun parseAlwaysActiveLabel(uiObject: JSONObject): TextProperty {
        val dataJObj: JSONObject =
            uiObject.getJSONObject("alwaysActiveLabel")
        val prop = TextProperty()
        prop.visibleFlag = "true"
        prop.text = dataJObj.getString("text")
        prop.color = dataParserUtils.getColor(
            dataJObj.getString("color"),
            themeMode,
            dataJObj.getString("colorDark")
        )
        prop.font.fontSize = dataJObj.getString("fontSize")
        return prop
    }


    /**
     * Returns a hidden ButtonProperty when buttonKey is absent. When it is present, text, color,
     * colorDark, textColor, textColorDark, borderRadius and fontSize are all required, and a
     * missing one throws a JSONException.
     */
    fun parseButton(buttonKey: String, buttonObject: JSONObject): ButtonProperty {
        val buttonProp = ButtonProperty()
        val hasButton = buttonObject.has(buttonKey)
        buttonProp.visibility = View.GONE
        if (hasButton) {
            val data: JSONObject = buttonObject.getJSONObject(buttonKey)
            buttonProp.visibility = View.VISIBLE
            buttonProp.visibleFlag = "true"
            // A non-zero "positionAfterPurpose" overrides "positionBeforePurpose" and is shifted
            // by 10. For example, before 3 and after 2 gives 12, while before 3 and after 0 keeps
            // 3. If neither key is set, position keeps its default.
            if (data.has("positionBeforePurpose")) {
                buttonProp.position = data.getInt("positionBeforePurpose")
            }
            if (data.has("positionAfterPurpose")) {
                val position = data.getInt("positionAfterPurpose")
                if (position != 0) buttonProp.position = position + 10
            }
            buttonProp.text = data.getString("text")
            buttonProp.backgroundColor = dataParserUtils.getColor(
                data.getString("color"),
                themeMode,
                data.getString("colorDark")
            )

            buttonProp.textColor = dataParserUtils.getColor(
                data.getString("textColor"),
                themeMode,
                data.getString("textColorDark")
            )

            buttonProp.borderRadius = data.getString("borderRadius")
            buttonProp.font.fontSize = data.getString("fontSize")
        }
        return buttonProp
    }


    /**
     * visibleFlag mirrors whether key exists, as the string "true" or "false". Only when it exists
     * is the property made visible and filled. Missing inner fields become "", and getColor
     * resolves the textColor pair.
     */
    fun parseTextProperty(key: String, obj: JSONObject): TextProperty {
        val textProperty = TextProperty()
        val contains = obj.has(key)
        textProperty.visibleFlag = contains.toString()
        if (contains) {
            val data: JSONObject = obj.getJSONObject(key)
            textProperty.visibility = View.VISIBLE
            textProperty.text = data.optString("text")
            textProperty.font.fontSize = data.optString("fontSize")
            textProperty.color = dataParserUtils.getColor(
                data.optString("textColor"),
                themeMode,
                data.optString("textColorDark")
            )
            textProperty.textAlign = UIHelper.getTextAlignment(data.optString("textAlign"))
        }
        return textProperty
    }


    /**
     * Returns a hidden link whose text is also hidden when JsonUtils.isEmpty reports the key's
     * object as empty. Otherwise it returns a visible link with url, voice-over text and a styled
     * text property. Each call creates a new PolicyLinkProperty.
     */
    fun parsePolicyLink(key: String, obj: JSONObject): PolicyLinkProperty {
        val policyLink = PolicyLinkProperty()
        val data = obj.optJSONObject(key)
        return if (JsonUtils.isEmpty(data)) {
            policyLink.visibility = View.GONE
            policyLink.linkTextProperty.visibility = View.GONE
            policyLink
        } else {
            policyLink.visibleFlag = "true"
            policyLink.visibility = View.VISIBLE
            policyLink.url = data.optString("url")
            policyLink.linkVoiceOverText = data.optString("linkVoiceOverText")
            val textProperty = TextProperty()
            textProperty.text = data.optString("text")
            textProperty.color = dataParserUtils.getColor(
                data.optString("textColor"),
                themeMode,
                data.optString("textColorDark")
            )
            textProperty.textAlign = UIHelper.getTextAlignment(data.optString("textAlign"))
            textProperty.font.fontSize = data.optString("fontSize")
            policyLink.linkTextProperty = textProperty
            policyLink
        }
    }


    /**
     * Produces only styling (colour, alignment and font size) and leaves the text for the caller
     * to set. All four keys are required through getString, so an empty JSONObject makes it throw
     * a JSONException.
     */
    fun parseItemTitle(itemTitleData: JSONObject): TextProperty {
        val itemTitle = TextProperty()
        itemTitle.color = dataParserUtils.getColor(
            itemTitleData.getString("textColor"),
            themeMode,
            itemTitleData.getString("textColorDark")
        )
        itemTitle.textAlign = UIHelper.getTextAlignment(itemTitleData.getString("textAlign"))
        itemTitle.font.fontSize = itemTitleData.getString("fontSize")

        return itemTitle
    }


    /**
     * Changes the given label in place rather than returning a new one. textColor, textColorDark,
     * textAlign and fontSize are required, while "show" is optional and a missing one gives
     * visibleFlag "false".
     */
    fun applyHeaderStyle(labelProperty: TextProperty, headerTitleData: JSONObject) {
        labelProperty.color = dataParserUtils.getColor(
            headerTitleData.getString("textColor"),
            themeMode,
            headerTitleData.getString("textColorDark")
        )

        labelProperty.visibleFlag = headerTitleData.optBoolean("show").toString()
        labelProperty.textAlign =
            UIHelper.getTextAlignment(headerTitleData.getString("textAlign"))
        labelProperty.font.fontSize = headerTitleData.getString("fontSize")
    }

    /**
     * Reads the stored vendor list JSON from the store chosen for the active profile and maps its
     * labels into VendorDetailData. It returns null when nothing is stored or when general,
     * vendorDetailsUIData or appConfig is missing.
     */
    fun parseVendorListData(): VendorDetailData? {
        // The default store is opened with mode 0, which is Context.MODE_PRIVATE. It also supplies
        // OT_ACTIVE_PROFILE_ID, which falls back to "" when the ID is absent.
        val otPreferences: SharedPreferences =
            context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                0
            )
        var dualPreferences: SharedPreferences? = null
        var profilePreferences: SharedPreferences? = null
        var useMultiProfile = false

        // In the CMP flow, the multi-profile flag is read from the SDK-level store, whose name
        // depends on isCmpMode. The flag defaults to false. When it is set, reads go through
        // DualSharedPreferences built for the active profile.
        if (CmpPrefsHelper.isCmpFlow) {
            val sdkLevelPreference = (if (CmpPrefsHelper.isCmpMode()) {
                CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER", 0)
            } else {
                CmpPreferenceFactory(context, "OTT_DEFAULT_USER", 0)
            }).preferences
            if (PreferenceFlagHelper.getBooleanFlag(false, sdkLevelPreference, "OT_ENABLE_MULTI_PROFILE")) {
                val profileId = otPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log(
                    "OTCMP",
                    Log.DEBUG,
                    "activeprofileId = $profileId"
                )
                dualPreferences = DualSharedPreferences(context, otPreferences, profileId)
                useMultiProfile = true
            }
        }
        // When the CMP-flow check did not switch to multiple profiles, the same flag is read
        // again. If it is set, a ProfilePreferences store is used instead.
        if (!useMultiProfile) {
            val sdkLevelPreference = (if (CmpPrefsHelper.isCmpMode()) {
                CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER", 0)
            } else {
                CmpPreferenceFactory(context, "OTT_DEFAULT_USER", 0)
            }).preferences
            if (PreferenceFlagHelper.getBooleanFlag(false, sdkLevelPreference, "OT_ENABLE_MULTI_PROFILE")) {
                val profileId = otPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                profilePreferences = ProfilePreferences(context, otPreferences, profileId)
                useMultiProfile = true
            }
        }
        // With multiple profiles enabled, data is read from the active profile's preferences
        val profileLevelPreference = if (CmpPrefsHelper.isCmpFlow && useMultiProfile) {
            dualPreferences
        } else if (useMultiProfile) {
            profilePreferences
        } else {
            otPreferences
        }
        // The selection above assigns exactly one store. The !! asserts that the chosen branch
        // produced a non-null value.
        val otPreferenceData = profileLevelPreference!!
        val vendorData = otPreferenceData.getString("OT_CMP_VENDOR_DATA", "")


        // An empty or missing string returns null. A non-empty string that is not valid JSON makes
        // the JSONObject constructor throw a JSONException.
        if (!vendorData.isNullOrEmpty()) {
            val vendorUiData = JSONObject(vendorData)
            // The styling is parsed before the required objects are checked, with the default
            // language set to false and no PCData, so no custom title is applied.
            val vendorDetailsUi = parseVendorListUi(vendorUiData, false, null)
            if (vendorUiData.has("vendorListUIData")) {
                val vendorListUiObject = vendorUiData.getJSONObject("vendorListUIData")
                val vendorUiLabel = vendorListUiObject.optJSONObject("vendorDetailsUIData")
                val appConfig = vendorUiData.optJSONObject("appConfig")
                val generalVendorUiLabel =
                    vendorListUiObject.optJSONObject("general")
                // All three objects must be present to build the result; if any is missing, the
                // method falls through to return null.
                if (generalVendorUiLabel != null && vendorUiLabel != null && appConfig != null) {
                    val isNoticeRTL =
                        generalVendorUiLabel.optBoolean("useRTL")
                    val consentPurposes = vendorUiLabel.optString("consentPurposes")
                    val legIntPurposeText =
                        vendorUiLabel.optString("legitimateInterestPurposesText")
                    val features = vendorUiLabel.optString("features")
                    val specialFeatures = vendorUiLabel.optString("specialFeatures")
                    val specialPurposes = vendorUiLabel.optString("specialPurposes")
                    val lifespan = vendorUiLabel.optString("lifespan")
                    val lifespanDay = vendorUiLabel.optString("lifespanDay")
                    val lifespanDays = vendorUiLabel.optString("lifespanDays")
                    val lifespanMonth = vendorUiLabel.optString("lifespanMonth")
                    val lifespanMonths = vendorUiLabel.optString("lifespanMonths")
                    val vendorsPolicyTxt = vendorUiLabel.optString("vendorsPolicyText")
                    val legIntClaimPolicyTxt = vendorUiLabel.optString("legIntClaimPolicyText")
                    val vendorDetailsDisclosureTitle = vendorUiLabel.optString("disclosureTitle")
                    val nonCookieUsageTxt = vendorUiLabel.optString("nonCookieUsageText")
                    val storageIdentifier = vendorUiLabel.optString("storageIdentifierText")
                    val storageType = vendorUiLabel.optString("storageIdentifierType")
                    val storagePurposes = vendorUiLabel.optString("storagePurposes")
                    val storageDomain = vendorUiLabel.optString("storageDomain")
                    val dataDeclaration = vendorUiLabel.optString("dataDeclarationText")
                    val daaRetentionText = vendorUiLabel.optString("dataRetentionText")
                    val dataStdRetentionText = vendorUiLabel.optString("dataStdRetentionText")
                    val domainsUsed = vendorUiLabel.optString("domainsUsed")
                    val domainUse = vendorUiLabel.optString("domainUse")
                    // The same case-insensitive "IAB2V2" comparison as in parsePcUiData. A missing
                    // templateType gives false.
                    val isIab2Enabled = appConfig.optString("templateType", "")
                        ?.equals("IAB2V2", true) ?: false
                    val sdkListText = vendorUiLabel.optString("sdkListText")
                    val generalVendorsPolicy =
                        generalVendorUiLabel.optString("generalVendorsPolicyText")
                    val isShowTogglesForGeneralVendors =
                        generalVendorUiLabel.optBoolean("showTogglesForGeneralVendors", false)


                    // VendorDetailData takes its many string arguments by position, so their order
                    // must match its constructor exactly.
                    return VendorDetailData(
                        isNoticeRTL,
                        isIab2Enabled,
                        vendorsPolicyTxt,
                        legIntClaimPolicyTxt,
                        consentPurposes,
                        legIntPurposeText,
                        specialPurposes,
                        specialFeatures,
                        features,
                        lifespan,
                        lifespanDay,
                        lifespanDays,
                        lifespanMonth,
                        lifespanMonths,
                        vendorDetailsDisclosureTitle,
                        nonCookieUsageTxt,
                        storagePurposes,
                        storageDomain,
                        storageIdentifier,
                        storageType,
                        daaRetentionText,
                        dataDeclaration,
                        dataStdRetentionText,
                        domainsUsed,
                        domainUse,
                        sdkListText,
                        generalVendorsPolicy,
                        isShowTogglesForGeneralVendors,
                        vendorDetailsUi
                    )
                }
            }
        }
        return null
    }

    /**
     * Holds the UCP parser. It needs only a Context, so it can run without a CmpUiDataParser
     * instance or a theme mode.
     */
    companion object {

        /**
         * Exposed as a static method to Java callers. It reads the stored UCP JSON from the same
         * profile-dependent store that parseVendorListData uses. Whatever the input, it returns a
         * UcpData object, and that object stays at its defaults when nothing is stored or
         * "ucPurposesData" is missing.
         */
        @JvmStatic
        fun parseUcpData(context: Context): UcpData {
            val ucpData = UcpData()
            val otPreferences: SharedPreferences =
                context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                    0
                )
            var dualPreferences: SharedPreferences? = null
            var profilePreferences: SharedPreferences? = null
            var useMultiProfile = false

            // The store selection repeats parseVendorListData's: DualSharedPreferences in the CMP
            // flow when multiple profiles are enabled, otherwise ProfilePreferences when they are
            // enabled, otherwise the default store.
            if (CmpPrefsHelper.isCmpFlow) {
                val sdkLevelPreference = (if (CmpPrefsHelper.isCmpMode()) {
                    CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    CmpPreferenceFactory(context, "OTT_DEFAULT_USER", 0)
                }).preferences
                if (PreferenceFlagHelper.getBooleanFlag(false, sdkLevelPreference, "OT_ENABLE_MULTI_PROFILE")) {
                    val profileId = otPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.log(
                        "OTCMP",
                        Log.DEBUG,
                        "activeprofileId = $profileId"
                    )
                    dualPreferences = DualSharedPreferences(context, otPreferences, profileId)
                    useMultiProfile = true
                }
            }
            if (!useMultiProfile) {
                val sdkLevelPreference = (if (CmpPrefsHelper.isCmpMode()) {
                    CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    CmpPreferenceFactory(context, "OTT_DEFAULT_USER", 0)
                }).preferences
                if (PreferenceFlagHelper.getBooleanFlag(false, sdkLevelPreference, "OT_ENABLE_MULTI_PROFILE")) {
                    val profileId = otPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    profilePreferences = ProfilePreferences(context, otPreferences, profileId)
                    useMultiProfile = true
                }
            }
            // With multiple profiles enabled, data is read from the active profile's preferences
            val profileLevelPreference = if (CmpPrefsHelper.isCmpFlow && useMultiProfile) {
                dualPreferences
            } else if (useMultiProfile) {
                profilePreferences
            } else {
                otPreferences
            }
            val otPreferenceData = profileLevelPreference!!
            // An empty or missing "OT_CMP_UCP_DATA" leaves ucpData untouched. A malformed string
            // makes the JSONObject constructor throw a JSONException.
            val ucpString = otPreferenceData.getString("OT_CMP_UCP_DATA", "")

            if (!ucpString.isNullOrEmpty()) {
                val ucpObject = JSONObject(ucpString)
                if (ucpObject.has("ucPurposesData")) {
                    val ucPurposesData = ucpObject.getJSONObject("ucPurposesData")
                    // The whole UCP section is flagged visible as soon as "ucPurposesData" exists,
                    // even if every sub-section is missing.
                    ucpData.visibleFlag = "true"
                    if (ucPurposesData.has("general")) {
                        val general = ucPurposesData.getJSONObject("general")
                        ucpData.pageHeader = general.optString("pageHeader")
                        ucpData.cpOptionsTitle = general.optString("cpOptionsTitle")
                    }
                    if (ucPurposesData.has("summary")) {
                        val summary = ucPurposesData.getJSONObject("summary")
                        val title = summary.optJSONObject("title")
                        val description = summary.optJSONObject("description")
                        // Each summary part is flagged "true" and given its text only when
                        // JsonUtils.isEmpty reports its object as non-empty; otherwise it is
                        // explicitly flagged "false".
                        if (!JsonUtils.isEmpty(title)) {
                            ucpData.summaryTitle.text = title.optString("text")
                            ucpData.summaryTitle.visibleFlag = "true"
                        } else {
                            ucpData.summaryTitle.visibleFlag = "false"
                        }
                        if (!JsonUtils.isEmpty(description)) {
                            ucpData.summaryDescription.text = description.optString("text")
                            ucpData.summaryDescription.visibleFlag = "true"
                        } else {
                            ucpData.summaryDescription.visibleFlag = "false"
                        }
                    }
                    // Each entry of "purposes" must be a JSON object, otherwise getJSONObject
                    // throws a JSONException. Missing fields fall back to "" for strings and 0 for
                    // numbers.
                    if (ucPurposesData.has("purposes")) {
                        val purposesArray = ucPurposesData.getJSONArray("purposes")
                        val purposes = ArrayList<PurposeData>()
                        for (purposeIndex in 0 until purposesArray.length()) {
                            val purposeObject = purposesArray.getJSONObject(purposeIndex)
                            val customPreferences = ArrayList<CustomPreferenceData>()
                            val purposeData = PurposeData()
                            purposeData.id = purposeObject.optString("id")
                            purposeData.label = purposeObject.optString("label")
                            purposeData.description = purposeObject.optString("description")
                            // consentStatus and consentType both start as the numeric
                            // "consentStatus" written as a string. For example, 1 becomes "1" and
                            // a missing key becomes "0".
                            purposeData.consentStatus = purposeObject.optInt("consentStatus").toString()
                            purposeData.consentType = purposeObject.optInt("consentStatus").toString()
                            purposeData.version = purposeObject.optInt("version").toString()
                            // The lifespan is read as a long and stored as its decimal string; a
                            // missing value gives "0".
                            purposeData.consentLifeSpan = purposeObject.optLong("consentLifeSpan").toString()
                            if (purposeObject.has("customPreferences")) {
                                val customPreferencesArray = purposeObject.getJSONArray("customPreferences")
                                for (preferenceIndex in 0 until customPreferencesArray.length()) {
                                    val customPreferenceObject = customPreferencesArray.getJSONObject(preferenceIndex)
                                    val customPreference = CustomPreferenceData()
                                    customPreference.id = customPreferenceObject.optString("id")
                                    customPreference.name = customPreferenceObject.optString("name")
                                    customPreference.description = customPreferenceObject.optString("description")
                                    customPreference.displayAs = customPreferenceObject.optString("displayAs")
                                    // Any purpose with at least one custom preference gets
                                    // consentType "OPT_IN", replacing the numeric string set
                                    // above. An empty customPreferences array leaves it unchanged.
                                    purposeData.consentType = "OPT_IN"
                                    purposeObject.optString("id")
                                    if (customPreferenceObject.has("options")) {
                                        val optionsArray = customPreferenceObject.getJSONArray("options")
                                        val options = ArrayList<OptionData>()
                                        for (optionIndex in 0 until optionsArray.length()) {
                                            val optionObject = optionsArray.getJSONObject(optionIndex)
                                            val option = OptionData()
                                            option.id = optionObject.optString("id")
                                            // Each option overwrites the purpose's consentStatus,
                                            // so the last option of the last preference wins. For
                                            // example, options with statuses 0 and then 1 leave
                                            // the purpose at "1".
                                            purposeData.consentStatus = optionObject.optInt("consentStatus").toString()
                                            option.consentStatus = optionObject.optInt("consentStatus").toString()
                                            option.label = optionObject.optString("label")
                                            option.order = optionObject.optInt("order").toString()
                                            // order and isDefault are stored as strings, such as
                                            // "2" and "false". Each option also records the ids of
                                            // its purpose and its custom preference.
                                            option.isDefault = optionObject.optBoolean("isDefault").toString()
                                            option.purposeId = purposeObject.optString("id")
                                            option.customPreferenceId = customPreferenceObject.optString("id")
                                            options.add(option)
                                        }
                                        customPreference.options = options
                                    }
                                    customPreferences.add(customPreference)
                                }
                                purposeData.customPreferences = customPreferences
                            }
                            purposes.add(purposeData)
                            // The same list is reassigned on every pass, so after the loop it
                            // holds every purpose. An empty "purposes" array never assigns it, and
                            // purposes keeps its UcpData default.
                            ucpData.purposes = purposes
                        }
                    }
                    OTLogger.log("OTCMP", Log.DEBUG, "UCP Data : $ucpData")
                }
            }
            // The object is returned whether or not any data was found. Callers can tell the two
            // cases apart through visibleFlag, which is set to "true" only when "ucPurposesData"
            // was present.
            return ucpData
        }
    }
}
