/*
 * Builds UI property objects for the preference-center vendor list, the purpose list and the
 * consent banner from consent-UI JSON. The two list parsers take JSON objects from the caller. The
 * banner parser reads its JSON string from a SharedPreferences store that it picks from
 * CmpPrefsHelper flags and a multi-profile flag. Each parser starts from a fresh property object
 * and overwrites only the fields whose JSON keys are present, so missing sections keep that
 * object's defaults. Most colors come as a light key plus a "Dark" key, chosen by themeMode, and
 * the companion helpers build search bar and text properties that reuse the item title's font
 * size.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.AriaLabelProperty
import com.lansano.otpublishers.headless.UI.UIProperty.BannerUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.DataParserUtils
import com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ListHeaderProperty
import com.lansano.otpublishers.headless.UI.UIProperty.LogoProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OtListProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PolicyLinkProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ThemeContext
import com.lansano.otpublishers.headless.UI.UIProperty.UiPropertyParser
import com.lansano.otpublishers.headless.UI.UIProperty.VendorListUIProperty
import org.json.JSONObject

/**
 * Holds the themeMode used for every light/dark color choice and the Context used to open
 * preferences; each parse call builds its result from scratch and keeps no state between calls.
 */
class CmpDataParser(val themeMode: Int, val context: Context) {

    /**
     * Fills one VendorListUIProperty from pcUIData in the first JSON and vendorListUIData in the
     * second. Either section may be absent; without pcUIData all colors, title properties and
     * header objects keep their defaults. isV2Layout only decides whether the filter title and
     * filter icon visibility are set.
     */
    fun parsePcUIProperty(
        pcDataJson: JSONObject,
        vendorDataJson: JSONObject,
        isV2Layout: Boolean
    ) : VendorListUIProperty {
        val vendorListUIProperty = VendorListUIProperty()
        val pcUIJson = pcDataJson.optJSONObject("pcUIData")
        val vendorUIJson = vendorDataJson.optJSONObject("vendorListUIData")
        val pcData = ConsentUIProperty()
        if (pcUIJson != null) {
            // getJSONObject throws JSONException when the key is missing or not an object, so
            // "general" and purposeTree.styling are required whenever pcUIData exists, unlike the
            // optString reads, which fall back to "".
            val generalData = pcUIJson.getJSONObject("general")
            vendorListUIProperty.backgroundColor = DataParserUtils.getColor(generalData.optString("backgroundColor"), themeMode, generalData.optString("backgroundColorDark"))
            vendorListUIProperty.lineBreakColor = DataParserUtils.getColor(generalData.optString("lineBreakColor"), themeMode, generalData.optString("lineBreakColorDark"))
            vendorListUIProperty.toggleActiveColor = DataParserUtils.getColor(generalData.optString("toggleActiveColor"), themeMode, generalData.optString("toggleActiveColorDark"))
            vendorListUIProperty.toggleInactiveColor = DataParserUtils.getColor(generalData.optString("toggleInactiveColor"), themeMode, generalData.optString("toggleInactiveColorDark"))
            val stylingData = pcUIJson.getJSONObject("purposeTree").getJSONObject("styling")
            // purposeName holds the item title's text color as a string and is reused below as the
            // color of the titles, list title, vendor text and allow-all text; it is "" when
            // styling has no itemTitle.
            val purposeName : String
            if (stylingData.has("itemTitle")) {
                val itemTitleData = stylingData.getJSONObject("itemTitle")
                pcData.itemTitleProperty = TextProperty()
                // Unlike the general colors, these getString reads throw if textColor,
                // textColorDark, textAlign or fontSize is missing from itemTitle.
                val itemTitleColor = DataParserUtils.getColor(itemTitleData.getString("textColor"), themeMode, itemTitleData.getString("textColorDark"))
                pcData.itemTitleProperty.textColor = itemTitleColor
                pcData.itemTitleProperty.textAlignment = UIHelper.getTextAlignment(itemTitleData.getString("textAlign"))
                pcData.itemTitleProperty.fontProperty.fontSize = itemTitleData.getString("fontSize")
                purposeName = pcData.itemTitleProperty.textColor.toString()

                val policyTitle = generalData.optString("allowAllConsentText")
                // The allow-all text property gets purposeName as its color and the item title's
                // font size, and is only shown when allowAllConsentText is non-empty.
                vendorListUIProperty.allowAllConsentTextProperty = createConditionalTextProperty(pcData, purposeName, policyTitle)
                generalData.optString("allowAllConsentText")
            } else {
                purposeName = ""
            }

            val filter = pcUIJson.optJSONObject("filter")
            if (filter != null) {
                vendorListUIProperty.filterOnColor = DataParserUtils.getColor(filter.optString("onColor"), themeMode, filter.optString("onColorDark"))
                vendorListUIProperty.filterOffColor = DataParserUtils.getColor(filter.optString("color"), themeMode, filter.optString("colorDark"))

                // Buttons are only read inside the filter check, so without a "filter" section
                // neither the save button nor the back button is parsed.
                val buttonsProperty = pcUIJson.optJSONObject("buttons")
                if (buttonsProperty != null) {
                    if (buttonsProperty.has("savePreferencesButton")) {
                        val savePreferencesButtonProperty = buttonsProperty.getJSONObject("savePreferencesButton")
                        // Order matters: the save button is parsed first with its own text, then
                        // "text" in the same JSONObject is overwritten with filterApplyText and
                        // parsed again, then overwritten with filterCloseText. getJSONObject
                        // returns the nested object itself, so these puts also change the caller's
                        // pcDataJson, which ends up holding the close text in
                        // savePreferencesButton.
                        vendorListUIProperty.savePreferencesButtonProperty = UiPropertyParser.parseButtonProperty(savePreferencesButtonProperty, themeMode)
                        savePreferencesButtonProperty.put("text", filter.optString("filterApplyText"))
                        vendorListUIProperty.filterApplyButtonProperty = UiPropertyParser.parseButtonProperty(savePreferencesButtonProperty, themeMode)
                        savePreferencesButtonProperty.put("text", filter.optString("filterCloseText"))
                        // Only the "text" key of the button JSON is used here; color comes from
                        // purposeName and font size from the item title.
                        vendorListUIProperty.filterCloseTextProperty = createTextPropertyFromJson(pcData, purposeName, savePreferencesButtonProperty)
                    }

                    if (buttonsProperty.has("backButton")) {
                        val backButtonProperty = buttonsProperty.getJSONObject("backButton")
                        // A fresh AriaLabelProperty replaces the default, so only the color (light
                        // or dark by themeMode) and the voice-over label come from JSON.
                        pcData.backButtonProperty = AriaLabelProperty()
                        pcData.backButtonProperty.color = DataParserUtils.getColor(backButtonProperty.optString("color"), themeMode, backButtonProperty.optString("colorDark"))
                        pcData.backButtonProperty.label = backButtonProperty.optString("backBtnVoiceOverText")
                    }
                }
            }

            // The title and description text properties share purposeName as color and the item
            // title font size; their text is not set by this method.
            vendorListUIProperty.titleTextColor = purposeName
            vendorListUIProperty.listTitleTextColor = purposeName
            vendorListUIProperty.titleTextProperty = createTextProperty(pcData, purposeName)
            vendorListUIProperty.descriptionTextProperty = createTextProperty(pcData, purposeName)
            vendorListUIProperty.vendorTextColor = purposeName
            // A new ListHeaderProperty and TextProperty are created here, and the vendorListUIData
            // block below writes the page header title into this object, so this block has to run
            // before that one for the text to land in the header built here.
            vendorListUIProperty.listHeaderProperty = ListHeaderProperty()
            vendorListUIProperty.listHeaderProperty.titleProperty = TextProperty()

            // The color is copied only when it is non-null; otherwise the fresh TextProperty keeps
            // its default color.
            pcData.itemTitleProperty.textColor?.let { textColor ->
                vendorListUIProperty.listHeaderProperty.titleProperty.textColor = textColor
            }
            // The label is copied from pcData, which carries the parsed voice-over text only when
            // a backButton entry was found above.
            vendorListUIProperty.backButtonProperty = AriaLabelProperty()
            vendorListUIProperty.backButtonProperty.label = pcData.backButtonProperty.getLabelText()
        }

        if (vendorUIJson != null) {
            // "general" is required once vendorListUIData exists, because getJSONObject throws
            // when it is missing.
            val vendorListGeneralData = vendorUIJson.getJSONObject("general")
            val searchBarObj = vendorListGeneralData.optJSONObject("searchBar")
            if (searchBarObj != null) {
                // Here the search bar comes from the vendor list's general section; its no-results
                // text defaults to "" when the key is absent.
                vendorListUIProperty.searchBarProperty = parseSearchBarProperty(searchBarObj, themeMode)
                vendorListUIProperty.searchBarProperty.noResultsText = searchBarObj.optString("searchNoResultsFoundText","")
            }
            vendorListUIProperty.pageHeaderTitle = vendorListGeneralData.optString("pageHeaderTitle")
            // The same pageHeaderTitle value is used both as the page title and as the list
            // header's title text.
            vendorListUIProperty.listHeaderProperty.titleProperty.text = vendorListGeneralData.optString("pageHeaderTitle")
            vendorListUIProperty.iabVendorsTitle = vendorListGeneralData.optString("iabVendorsTitle")
            vendorListUIProperty.googleVendorsTitle = vendorListGeneralData.optString("googleVendorsTitle")
            vendorListUIProperty.generalVendorsTitle = vendorListGeneralData.optString("generalVendorsTitle")
            // Only the non-v2 layout sets the filter title and icon. optBoolean returns false for
            // a missing key, so the icon gets 8 unless showFilterIcon is true, in which case it
            // gets 0.
            if (!isV2Layout) {
                vendorListUIProperty.filterVendorListTitle = vendorListGeneralData.optString("filterVendorListTitle")
                vendorListUIProperty.filterIconProperty.visibility = if (vendorListGeneralData.optBoolean("showFilterIcon")) 0
                else 8
            }
        }
        return  vendorListUIProperty
    }

    // function parse banner UI property
    fun parseBannerProperty(isV2Layout: Boolean): BannerUIProperty? {
        // Returns null only when the stored banner string is missing or at most one character
        // long; otherwise it returns a BannerUIProperty, with all defaults if bannerUIData is
        // absent. isV2Layout switches close button parsing, decides whether the show-preferences
        // color becomes its border color, and skips layout, focus and placement settings.
        val bannerProperty = BannerUIProperty()
        var dualPrefs: SharedPreferences? = null
        var profileImpl: SharedPreferences? = null
        var usePreferenceProfile = false
        val moduleName = ".OT_CMP_DEFAULT_USER"
        // defPrefs is always opened: it supplies the active profile id and is the store read when
        // no profile mode applies.
        val defPrefs = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
        // In the CMP flow the multi-profile flag is read from a CmpPreferenceFactory store whose
        // module name depends on isCmpMode; when it is set, banner data is read through
        // DualSharedPreferences bound to the active profile id, which is "" when none is stored.
        if (CmpPrefsHelper.isCmpFlow) {
            val otStaticData1 = CmpPreferenceFactory(context, if (CmpPrefsHelper.isCmpMode()) moduleName else {
                "OTT_DEFAULT_USER"
            }, 0).getSharedPreferences()
            if (PreferenceFlagHelper.getBoolean(false, otStaticData1, "OT_ENABLE_MULTI_PROFILE")) {
                val activeProfileID = defPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log("OTCMP", 3, "activeprofileId = $activeProfileID")
                dualPrefs = DualSharedPreferences(context, defPrefs, activeProfileID)
                usePreferenceProfile = true
            }
        }
        // Reached whenever the first check did not enable profiles, including outside the CMP
        // flow; the same flag decides whether ProfilePreferences wraps defPrefs for the active
        // profile.
        if (!usePreferenceProfile) {
            val enableMultiProfile =
                CmpPreferenceFactory(context, if (CmpPrefsHelper.isCmpMode()) moduleName else {
                    "OTT_DEFAULT_USER"
                }, 0).getSharedPreferences()
            if (PreferenceFlagHelper.getBoolean(false, enableMultiProfile, "OT_ENABLE_MULTI_PROFILE")) {
                val activeGroupId = defPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                profileImpl = ProfilePreferences(context, defPrefs, activeGroupId)
                usePreferenceProfile = true
            }
        }
        // Selection: CMP flow with profiles gives dualPrefs, profiles without the CMP flow give
        // profileImpl, anything else gives defPrefs. Example: isCmpFlow false and the flag true
        // picks profileImpl.
        val prefs: SharedPreferences? =
            if (CmpPrefsHelper.isCmpFlow && usePreferenceProfile) dualPrefs
            else if (usePreferenceProfile) profileImpl
            else defPrefs

        val bannerJsonString = prefs!!.getString("OT_CMP_BANNER_DATA", null)
        // Example: null, "" and any one-character string skip parsing and return null; a longer
        // string goes to JSONObject, which throws JSONException if it is not valid JSON.
        if (bannerJsonString != null && bannerJsonString.length > 1) {
            val bannerJson = JSONObject(bannerJsonString)
            val bannerDataJson = bannerJson.optJSONObject("bannerUIData")
            if (bannerDataJson != null) {
                // Buttons are parsed before the general section because the focus and border
                // settings below write into these button objects; parsing them afterwards would
                // replace those settings.
                if (bannerDataJson.has("buttons")) {
                    val buttonsDataJson = bannerDataJson.getJSONObject("buttons")
                    if (buttonsDataJson.has("acceptAll")) {
                        val acceptAllButton = buttonsDataJson.getJSONObject("acceptAll")
                        bannerProperty.acceptAllButtonProperty = UiPropertyParser.parseButtonProperty(acceptAllButton, themeMode)
                    }
                    if (buttonsDataJson.has("rejectAll")) {
                        val rejectAllButton = buttonsDataJson.getJSONObject("rejectAll")
                        bannerProperty.rejectAllButtonProperty = UiPropertyParser.parseButtonProperty(rejectAllButton, themeMode)
                    }
                    if (buttonsDataJson.has("showPreferences")) {
                        val showPreferencesJson = buttonsDataJson.getJSONObject("showPreferences")
                        bannerProperty.showPreferencesButtonProperty = UiPropertyParser.parseButtonProperty(showPreferencesJson, themeMode)
                        if (showPreferencesJson.has("showAsLink")) {
                            val showAsLink = showPreferencesJson.getBoolean("showAsLink")
                            // The boolean is stored as the string "true" or "false".
                            bannerProperty.showPreferencesButtonProperty.showAsLink = showAsLink.toString()
                        }
                        // Color choice: with themeMode 11 textColorDark is used, or "" when it is
                        // empty; otherwise textColor is kept. Example: textColor "#000000" and
                        // textColorDark "#FFFFFF" give "#FFFFFF" in mode 11 and "#000000" in any
                        // other mode.
                        var color = showPreferencesJson.optString("textColor")
                        val colorDark = showPreferencesJson.optString("textColorDark")
                        if (themeMode == 11) {
                            color = if (!StringUtils.isNullOrEmpty(colorDark)) colorDark else ""
                        } else {
                            if (StringUtils.isNullOrEmpty(color)) {
                                color = ""
                            }
                        }
                        // v2 layout: the show-preferences button takes its text color here
                        if (isV2Layout) {
                            // The chosen color is assigned to borderColor, and only for the v2
                            // layout.
                            bannerProperty.showPreferencesButtonProperty.borderColor = color
                        }
                        // With a vendorList entry, the vendor list button starts as a copy of the
                        // show-preferences styling and is then overridden below with vendorList's
                        // text, colors and position; without one it gets visibility 8.
                        if (buttonsDataJson.has("vendorList")) {
                            bannerProperty.vendorListButtonProperty = UiPropertyParser.parseButtonProperty(showPreferencesJson, themeMode)
                        } else {
                            bannerProperty.vendorListButtonProperty.setVisibility(8)
                        }
                    }
                    // Runs even when showPreferences is absent, writing these four fields onto the
                    // default vendor list button. textColor and color are taken as given, with no
                    // dark-mode variant.
                    if (buttonsDataJson.has("vendorList")) {
                        val vendorListJson = buttonsDataJson.getJSONObject("vendorList")
                        val vendorListUiProperty = bannerProperty.vendorListButtonProperty
                        vendorListUiProperty.text = vendorListJson.optString("text")
                        vendorListUiProperty.textColor = vendorListJson.optString("textColor")
                        vendorListUiProperty.backgroundColor = vendorListJson.optString("color")
                        vendorListUiProperty.position = vendorListJson.optInt("position")
                    }
                    if (isV2Layout) {
                        if (buttonsDataJson.has("closeButton")) {
                            val closeButtonJson = buttonsDataJson.getJSONObject("closeButton")
                            // In the v2 layout the close button is always marked shown, and its
                            // image color follows the same light/dark rule using imgcolor and
                            // imgcolorDark.
                            bannerProperty.closeButtonProperty = ThemeContext.parseCloseButton(closeButtonJson, themeMode)
                            bannerProperty.closeButtonProperty.show = "true"
                            // Example: imgcolor "#333333" and an empty imgcolorDark give "#333333"
                            // outside mode 11 and "" in mode 11.
                            var closeButtonColor = closeButtonJson.optString("imgcolor")
                            val closeButtonDarkColor = closeButtonJson.optString("imgcolorDark")
                            if (themeMode == 11) {
                                closeButtonColor = if (!StringUtils.isNullOrEmpty(closeButtonDarkColor)) {
                                    closeButtonDarkColor
                                } else {
                                    ""
                                }
                            } else {
                                if (StringUtils.isNullOrEmpty(closeButtonColor)) {
                                    closeButtonColor = ""
                                }
                            }
                            bannerProperty.closeButtonProperty.imageColor = closeButtonColor
                            val closeButtonText = closeButtonJson.optString("text")
                            bannerProperty.closeButtonProperty.textButtonProperty.text = closeButtonText
                            // When the text button is shown as a link, that text button is hidden
                            // and the whole close button gets visibility 8; otherwise the text
                            // button is marked shown.
                            if (bannerProperty.closeButtonProperty.textButtonProperty.showAsLink.toBoolean()) {
                                bannerProperty.closeButtonProperty.textButtonProperty.show = "false"
                                bannerProperty.closeButtonProperty.visibility = 8
                            } else {
                                bannerProperty.closeButtonProperty.textButtonProperty.show = "true"
                            }
                        }
                    } else bannerProperty.closeButtonProperty = CmpUiDataParser(themeMode, context).parseCloseButton(buttonsDataJson)
                    if (buttonsDataJson.has("vendorList")) {
                        val vendorListJson = buttonsDataJson.getJSONObject("vendorList")
                        // The vendor list link text prefers textNonIAB and falls back to text;
                        // example: textNonIAB "" and text "Partners" give "Partners". show is only
                        // set to "true" for non-empty text, otherwise it keeps what parseLinkType
                        // produced.
                        bannerProperty.vendorListLinkProperty = ThemeContext.parseLinkType(
                            themeMode,
                            vendorListJson,
                            true
                        )
                        val vlTextNonIAB = vendorListJson.optString("textNonIAB", "")
                        val vlText = vendorListJson.optString("text", "")
                        val finalText = if (StringUtils.isNullOrEmpty(vlTextNonIAB)) vlText else vlTextNonIAB
                        bannerProperty.vendorListLinkProperty.textProperty.text = finalText
                        if (!StringUtils.isNullOrEmpty(finalText)) {
                            bannerProperty.vendorListLinkProperty.show = "true"
                        }
                    }
                }
                val generalDataJson = bannerDataJson.optJSONObject("general")
                if (generalDataJson != null) {
                    // The banner background follows the same light/dark rule as the button text
                    // colors above.
                    var color = generalDataJson.optString("backgroundColor")
                    val colorDark = generalDataJson.optString("backgroundColorDark")
                    if (themeMode == 11) {
                        color = if (!StringUtils.isNullOrEmpty(colorDark)) colorDark else ""
                    } else {
                        if (StringUtils.isNullOrEmpty(color)) {
                            color = ""
                        }
                    }
                    bannerProperty.backgroundColor = color
                    if (generalDataJson.has("layoutHeight")) {
                        bannerProperty.layoutHeight = generalDataJson.optString("layoutHeight")
                    }
                    // Layout and focus settings apply only outside the v2 layout; buttonBorderShow
                    // is read with optBoolean, so it is false when missing.
                    if (isV2Layout.not()) {
                        val isBorderShow = generalDataJson.optBoolean("buttonBorderShow")
                        if (generalDataJson.has("layout")) {
                            bannerProperty.layout = generalDataJson.optString("layout")
                        }
                        if (generalDataJson.has("buttonFocusColor")) {
                            // One focus color goes to all five buttons, including the close
                            // button's text button; buttons missing from JSON receive it on their
                            // default objects.
                            val color = generalDataJson.optString("buttonFocusColor")
                            bannerProperty.acceptAllButtonProperty.focusColor = color
                            bannerProperty.rejectAllButtonProperty.focusColor = color
                            bannerProperty.showPreferencesButtonProperty.focusColor = color
                            bannerProperty.vendorListButtonProperty.focusColor = color
                            bannerProperty.closeButtonProperty.textButtonProperty.focusColor = color
                        }
                        if (generalDataJson.has("buttonFocusTextColor")) {
                            val color = generalDataJson.optString("buttonFocusTextColor")
                            bannerProperty.acceptAllButtonProperty.focusTextColor = color
                            bannerProperty.rejectAllButtonProperty.focusTextColor = color
                            bannerProperty.showPreferencesButtonProperty.focusTextColor = color
                            bannerProperty.closeButtonProperty.textButtonProperty.focusTextColor = color
                            bannerProperty.vendorListButtonProperty.focusTextColor = color
                            // Border focus colors are applied only when buttonBorderShow is true
                            // and, because this block is nested, only when buttonFocusTextColor is
                            // also present.
                            if (isBorderShow) {
                                bannerProperty.acceptAllButtonProperty.focusBorderColor = color
                                bannerProperty.rejectAllButtonProperty.focusBorderColor = color
                                bannerProperty.showPreferencesButtonProperty.focusBorderColor = color
                                bannerProperty.closeButtonProperty.textButtonProperty.focusBorderColor = color
                                bannerProperty.vendorListButtonProperty.focusBorderColor = color

                                // For each button, resolveBorderColor's result replaces
                                // borderColor only when non-null; for the close text button an
                                // empty result is skipped too, so its border color stays
                                // unchanged.
                                var c = bannerProperty.acceptAllButtonProperty.resolveBorderColor()
                                if (c != null) {
                                    bannerProperty.acceptAllButtonProperty.borderColor = c
                                }
                                c = bannerProperty.rejectAllButtonProperty.resolveBorderColor()
                                if (c != null) {
                                    bannerProperty.rejectAllButtonProperty.borderColor = c
                                }
                                c = bannerProperty.showPreferencesButtonProperty.resolveBorderColor()
                                if (c != null) {
                                    bannerProperty.showPreferencesButtonProperty.borderColor = c
                                }
                                c = bannerProperty.closeButtonProperty.textButtonProperty.resolveBorderColor()
                                if (c != null && c.isNotEmpty()) {
                                    bannerProperty.closeButtonProperty.textButtonProperty.borderColor = c
                                }
                                c = bannerProperty.vendorListButtonProperty.resolveBorderColor()
                                if (c != null) {
                                    bannerProperty.vendorListButtonProperty.borderColor = c
                                }
                            }
                        }
                    }
                    if (isV2Layout.not()) {
                        // getString is safe here only because has() was checked just before; the
                        // placement is read for the non-v2 layout only.
                        if (generalDataJson.has("additionalDescriptionPlacement")) {
                            bannerProperty.additionalDescriptionPlacement = generalDataJson.getString("additionalDescriptionPlacement")
                        }
                    }
                }
                // The logo property is replaced whenever "logo" exists; show becomes "true" only
                // for a non-empty url, while the url is copied even when empty.
                if (bannerDataJson.has("logo")) {
                    val logoJson = bannerDataJson.getJSONObject("logo")
                    val customLogoProperty = LogoProperty()
                    if (logoJson.has("url")) {
                        val logoUrl = logoJson.getString("url")
                        if (StringUtils.isNullOrEmpty(logoUrl).not()) {
                            customLogoProperty.show = "true"
                        }
                        customLogoProperty.url = logoUrl
                    }
                    bannerProperty.logoProperty = customLogoProperty
                }
                val summaryJson = bannerDataJson.optJSONObject("summary")
                if (summaryJson != null) {
                    // Each summary text is optional and parsed independently; missing keys keep
                    // the banner's default text properties.
                    if (summaryJson.has("title")) {
                        val titleJson = summaryJson.getJSONObject("title")
                        bannerProperty.titleProperty = UiPropertyParser.parseTextProperty(titleJson, themeMode)
                    }
                    if (summaryJson.has("description")) {
                        val description = summaryJson.getJSONObject("description")
                        bannerProperty.descriptionProperty = UiPropertyParser.parseTextProperty(description, themeMode)
                    }
                    if (summaryJson.has("dpdTitle")) {
                        val dpdTitle = summaryJson.getJSONObject("dpdTitle")
                        bannerProperty.dpdTitleProperty = UiPropertyParser.parseTextProperty(dpdTitle, themeMode)
                    }
                    if (summaryJson.has("dpdDescription")) {
                        val dpdDescription = summaryJson.getJSONObject("dpdDescription")
                        bannerProperty.dpdDescriptionProperty = UiPropertyParser.parseTextProperty(dpdDescription, themeMode)
                    }
                    if (summaryJson.has("additionalDescription")) {
                        val additionalDescription = summaryJson.getJSONObject("additionalDescription")
                        bannerProperty.additionalDescriptionProperty = UiPropertyParser.parseTextProperty(additionalDescription, themeMode)
                    }
                }
                if (bannerDataJson.has("links")) {
                    val linksJson = bannerDataJson.getJSONObject("links")
                    if (linksJson.has("policyLink")) {
                        val policyLinkJson = linksJson.getJSONObject("policyLink")
                        val policyLinkProperty = PolicyLinkProperty()
                        // A missing "show" key defaults to "true", so a policy link is visible
                        // unless the JSON turns it off.
                        if (policyLinkJson.has("url")) {
                            policyLinkProperty.url = policyLinkJson.getString("url")
                        }
                        policyLinkProperty.show = if (policyLinkJson.has("show")) {
                            policyLinkJson.getBoolean("show").toString()
                        } else {
                            "true"
                        }
                        // The link text is parsed with a true flag and a null argument, the same
                        // call shape for every policy link.
                        policyLinkProperty.textProperty =
                            UiPropertyParser.parseLinkTextProperty(policyLinkJson, themeMode, true, null)
                        bannerProperty.policyLinkProperty = policyLinkProperty
                        // The policy link's alignment, when non-null, is copied to the vendor list
                        // link text, which was built earlier in the buttons block; without a
                        // vendorList entry it lands on the default vendor list link.
                        bannerProperty.policyLinkProperty.textProperty.textAlignment?.let {
                            bannerProperty.vendorListLinkProperty.textProperty.textAlignment = it
                        }
                    }
                }
            }
        } else {
            return null
        }
        return bannerProperty
    }

    /**
     * Fills an OtListProperty from pcUIData; a missing pcUIData becomes an empty object, and
     * everything is gated on "general", so without it the result keeps all defaults.
     */
    fun parsePurposeListProperty(pcDataJson: JSONObject) : OtListProperty {
        val otListProperty = OtListProperty()
        var pcUIDataJson = pcDataJson.optJSONObject("pcUIData")
        if (pcUIDataJson == null) {
            pcUIDataJson = JSONObject()
        }
        val cmpUiDataParser = CmpUiDataParser(themeMode, context)
        val pcData = ConsentUIProperty()
        if (pcUIDataJson.has("general")) {
            val pcGeneralData = pcUIDataJson.getJSONObject("general")
            otListProperty.backgroundColor = DataParserUtils.getColor(pcGeneralData.optString("backgroundColor"), themeMode, pcGeneralData.optString("backgroundColorDark"))
            otListProperty.lineBreakColor = DataParserUtils.getColor(pcGeneralData.optString("lineBreakColor"), themeMode, pcGeneralData.optString("lineBreakColorDark"))
            otListProperty.filterSDKListTitle = pcGeneralData.optString("filterSDKListTitle")
            // The search bar here is read from pcUIData itself, not from its general section.
            val searchBarObj = pcUIDataJson.optJSONObject("searchBar")
            if (searchBarObj != null) {
                otListProperty.searchBarProperty = parseSearchBarProperty(searchBarObj, themeMode)
                otListProperty.searchBarProperty.noResultsText = searchBarObj.optString("searchNoResultsFoundText")
            }
            // getJSONObject throws when the key is missing, so purposeTree and its styling are
            // required whenever general exists.
            val purposeTreeJsonObject = pcUIDataJson.getJSONObject("purposeTree")
            val stylingJsonObject = purposeTreeJsonObject?.getJSONObject("styling")
            val pTextColor : String
            if (stylingJsonObject != null && stylingJsonObject.has("itemTitle")) {
                val itemTitleJson = stylingJsonObject.getJSONObject("itemTitle")
                // The item title is parsed by CmpUiDataParser; its text color as a string becomes
                // pTextColor, reused for the titles, allow-all text and filter close text.
                pcData.itemTitleProperty = cmpUiDataParser.parseItemTitle(itemTitleJson)
                pTextColor = pcData.itemTitleProperty.textColor.toString()
                // headerTitle is required once itemTitle exists; its style comes from
                // applyHeaderStyle and its text from a "text" key that getString requires.
                val headerTitleJson = stylingJsonObject.getJSONObject("headerTitle")
                val headerTitleProperty = TextProperty()
                if (headerTitleJson != null) {
                    cmpUiDataParser.applyHeaderStyle(headerTitleProperty, headerTitleJson)
                }
                headerTitleJson?.let {
                    val t = it.getString("text")
                    if (t != null) {
                        headerTitleProperty.text = t
                    }
                }
                // The header title keeps the text and style parsed from headerTitle.
                otListProperty.headerTitleProperty = headerTitleProperty
                // Same rule as in the vendor list: the allow-all text is shown only when
                // allowAllConsentText is non-empty.
                val policyTitle = pcGeneralData.optString("allowAllConsentText")
                otListProperty.allowAllConsentTextProperty = createConditionalTextProperty(pcData, pTextColor, policyTitle)

            } else {
                pTextColor = ""
            }
            // The SDK list text and the consent checkbox texts are optional and set only when
            // their styling entries exist.
            if (stylingJsonObject != null && stylingJsonObject.has("itemDetailsLinks")) {
                val linksStylingJsonObject = stylingJsonObject?.getJSONObject("itemDetailsLinks")
                otListProperty.sdkListText = linksStylingJsonObject?.optString("sdkListText")
            }
            if (stylingJsonObject != null && stylingJsonObject.has("itemDetailsConsentCheckboxInfo")) {
                val consentDetailsJsonObject = stylingJsonObject?.getJSONObject("itemDetailsConsentCheckboxInfo")
                otListProperty.interactionChoiceText = consentDetailsJsonObject?.optString("interactionChoiceText")
                otListProperty.activeText = consentDetailsJsonObject?.optString("activeText")
                otListProperty.inActiveText = consentDetailsJsonObject?.optString("inActiveText")
            }
            val filter = pcUIDataJson.optJSONObject("filter")
            if (filter != null) {
                otListProperty.filterOnColor = DataParserUtils.getColor(filter.optString("onColor"), themeMode, filter.optString("onColorDark"))
                otListProperty.filterOffColor = DataParserUtils.getColor(filter.optString("color"), themeMode, filter.optString("colorDark"))
                // The save button itself is not stored here; its JSON only serves as a template
                // whose "text" is replaced with filterApplyText for the apply button and then
                // filterCloseText for the close text. These puts also modify the caller's
                // pcDataJson.
                val buttonsData = pcUIDataJson.optJSONObject("buttons")
                if (buttonsData != null && buttonsData.has("savePreferencesButton")) {
                    val saveButtonData = buttonsData.getJSONObject("savePreferencesButton")
                    saveButtonData.put("text", filter.optString("filterApplyText"))
                    otListProperty.filterApplyButtonProperty = UiPropertyParser.parseButtonProperty(saveButtonData, themeMode)
                    saveButtonData.put("text", filter.optString("filterCloseText"))
                    otListProperty.filterCloseTextProperty = createTextPropertyFromJson(pcData, pTextColor, saveButtonData)
                }
            }
            // Title and description share pTextColor, which is "" when styling had no itemTitle,
            // plus the item title's font size.
            otListProperty.titleTextColor = pTextColor
            otListProperty.listTitleTextColor = pTextColor
            otListProperty.titleTextProperty = createTextProperty(pcData, pTextColor)
            otListProperty.descriptionTextProperty = createTextProperty(pcData, pTextColor)

        }
        return otListProperty
    }

    /**
     * Starts from createTextProperty's color and font size and sets the text only when the JSON
     * has a "text" key, so a missing key keeps the default text.
     */
    fun createTextPropertyFromJson(
        pcData: ConsentUIProperty,
        textColor: String,
        consentTextJsonObject: JSONObject
    ): TextProperty {
        val cancelButtonTextProperty = createTextProperty(pcData, textColor)
        // With the filter callers, "text" holds filterCloseText by the time this runs.
        if (consentTextJsonObject.has("text")) {
            cancelButtonTextProperty.text = consentTextJsonObject.optString("text", "")
        }
        return cancelButtonTextProperty
    }

    companion object {

        /**
         * Builds a FilterProperty from a search bar JSON; colors are set only when their keys
         * exist, and the placeholder is always set.
         */
        fun parseSearchBarProperty(
            searchbarPropertyData: JSONObject,
            themeMode: Int
        ): FilterProperty {
            val searchBarProperty = FilterProperty()
            // One chosen color is used for the text, hint, search icon and clear icon.
            if (searchbarPropertyData.has("textColor")) {
                var textColor = searchbarPropertyData.optString("textColor")
                val textColorDark = searchbarPropertyData.optString("textColorDark")
                // theme mode 11 selects the dark color variant
                if (themeMode == 11) {
                    textColor =
                        if (!StringUtils.isNullOrEmpty(textColorDark)) textColorDark else ""
                } else if (StringUtils.isNullOrEmpty(textColor)) {
                    textColor = ""
                }
                searchBarProperty.textColor = textColor
                searchBarProperty.hintTextColor = textColor
                searchBarProperty.iconColor = textColor
                searchBarProperty.clearIconColor = textColor
            }

            // Background is handled only when backgroundColorDark exists; a lone backgroundColor
            // leaves the default. Example: "#EEEEEE" and "#222222" give "#EEEEEE" outside mode 11
            // and "#222222" in mode 11; an empty dark value in mode 11 gives "".
            if (searchbarPropertyData.has("backgroundColorDark")) {
                val backgroundColor = searchbarPropertyData.optString("backgroundColor")
                val backgroundColorDark = searchbarPropertyData.optString("backgroundColorDark")
                var bgColor = ""
                if (themeMode == 11) {
                    bgColor =
                        if (!StringUtils.isNullOrEmpty(backgroundColorDark)) backgroundColorDark else ""
                } else if (!StringUtils.isNullOrEmpty(backgroundColor)) {
                    bgColor = backgroundColor
                }
                searchBarProperty.backgroundColor = bgColor
            }

            // optString returns "" for a missing key, so the placeholder is cleared when the JSON
            // lacks it.
            searchBarProperty.placeholderText = searchbarPropertyData.optString("searchPlaceholderText")
            return searchBarProperty
        }

        /**
         * Returns a fresh TextProperty with the given color and a new FontProperty holding only
         * the item title's font size when non-null; the FontProperty is not shared with pcData, so
         * later edits to one do not reach the other.
         */
        fun createTextProperty(pcData: ConsentUIProperty, textColor: String): TextProperty {
            val fontProperty = FontProperty()
            val headerTitleProperty = TextProperty()
            headerTitleProperty.textColor = textColor
            val pFontSize = pcData.itemTitleProperty.fontProperty.fontSize
            if (pFontSize != null) {
                fontProperty.fontSize = pFontSize
            }
            headerTitleProperty.fontProperty = fontProperty
            return headerTitleProperty
        }

        /**
         * Adds visibility and text to createTextProperty's result only for non-empty text.
         */
        fun createConditionalTextProperty(
            pcData: ConsentUIProperty,
            textColor: String,
            conditionalText: String
        ): TextProperty {
            val headerTitleProperty = createTextProperty(pcData, textColor)
            // Example: "" or null leaves show and text at their defaults; "Allow All" sets show
            // "true" and text "Allow All".
            if (!StringUtils.isNullOrEmpty(conditionalText)) {
                headerTitleProperty.show = "true"
                headerTitleProperty.text = conditionalText
            }
            return headerTitleProperty
        }

    }
}
