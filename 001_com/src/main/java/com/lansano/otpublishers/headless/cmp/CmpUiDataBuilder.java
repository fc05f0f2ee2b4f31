/*
 * Turns consent-screen configuration JSON into the property objects that drive a banner, a
 * preference center, a vendor list, an SDK filter list, and purpose and group detail screens. Some
 * methods read JSON that the caller passes in. Others (getBannerProperty, getVendorListData,
 * loadUcpData and the data-subject-id part of getPreferenceCenterData) first pick a
 * SharedPreferences store: the base file, or a profile-scoped store when multi-profile mode is on.
 * Small helpers such as getTextProperty, getItemTextProperty, setTextStyle, getLinkProperty,
 * getButtonProperty, getCloseButtonProperty and getBackButtonProperty each turn one JSON styling
 * object into one property, and the larger builders compose them. Every color lookup receives the
 * stored themeMode. Checked JSON errors reach callers unwrapped through rethrow.
 */
package com.lansano.otpublishers.headless.cmp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper;
import com.moloco.sdk.internal.publisher.nativead.o;
import com.lansano.otpublishers.headless.Internal.Helper.ActiveProfileHelper;
import com.lansano.otpublishers.headless.Internal.Helper.g;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.UI.DataModels.e;
import com.lansano.otpublishers.headless.UI.DataModels.j;
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils;
import com.lansano.otpublishers.headless.UI.UIProperty.d;
import com.lansano.otpublishers.headless.UI.UIProperty.f;
import com.lansano.otpublishers.headless.UI.UIProperty.h;

import java.time.Instant;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ButtonUiFactory;
import unnamed.MenuUIProperty;
import unnamed.PreferenceStore;
import unnamed.SearchBarUIProperty;
import unnamed.TextProperties;
import unnamed.UcpData;
import unnamed.VendorListUIProperty;

/**
 * Construction only stores the two fields, so a second builder made with the same theme mode and
 * context (as getBannerProperty does for its close button) behaves exactly like this one.
 */
public final class CmpUiDataBuilder {

    /**
     * Used only to open SharedPreferences files. The instance methods that read stored JSON depend
     * on it; the static loadUcpData takes its own context instead.
     */
    public final Context context;
    /**
     * Passed into every g.o color call and compared directly in the inlined branches. In those
     * branches the value 11 selects the "...Dark" JSON keys, and any other value selects the light
     * keys.
     */
    public final int themeMode;

    // The variant byte has no effect on construction.
    public CmpUiDataBuilder(int themeMode, Context context, byte variant) {
        this.context = context;
        this.themeMode = themeMode;
    }

    /**
     * Builds a text style with the given color and only the font size taken from
     * purposeLegalItemDetails.H. No text or visibility is set here; callers fill those in. H must
     * already be populated, because its fontProperty is cast to d and read without a null check.
     */
    public static TextProperties buildHeaderText(h purposeLegalItemDetails, String itemColor) {
        TextProperties headerProps = new TextProperties();
        headerProps.textColor = itemColor;
        d fontProperty = new d((byte) 1);
        // Only field c of the source font is copied into a fresh d, so the returned style never
        // shares a font object with H. If c is null, the new font keeps whatever its constructor
        // set.
        String fontSize = ((d) purposeLegalItemDetails.H.fontProperty).c;
        if (fontSize != null) {
            fontProperty.c = fontSize;
        }
        headerProps.fontProperty = fontProperty;
        return headerProps;
    }

    /**
     * Same styling as buildHeaderText, plus text and visibility. The label becomes visible
     * ("true") and carries consentText only when a.p returns false for that text; otherwise both
     * fields keep the TextProperties defaults.
     */
    public static TextProperties buildConsentText(h purposeLegalItemDetails, String itemColor, String consentText) {
        TextProperties Props = new TextProperties();
        Props.textColor = itemColor;
        d fontProperty = new d((byte) 1);
        String fontSize = ((d) purposeLegalItemDetails.H.fontProperty).c;
        if (fontSize != null) {
            fontProperty.c = fontSize;
        }
        Props.fontProperty = fontProperty;
        if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(consentText)) {
            Props.visibleFlag = "true";
            Props.text = consentText;
        }
        return Props;
    }

    /**
     * Same styling as buildHeaderText. The label text is copied from the JSON "text" key only when
     * that key exists. A present but null value falls back to "" through the optString default.
     */
    public static TextProperties buildTextWithLabel(h purposeLegalItemDetails, String textColor, JSONObject value) {
        TextProperties Props = new TextProperties();
        Props.textColor = textColor;
        d fontProperty = new d((byte) 1);
        String fontSize = ((d) purposeLegalItemDetails.H.fontProperty).c;
        if (fontSize != null) {
            fontProperty.c = fontSize;
        }
        Props.fontProperty = fontProperty;
        if (value.has("text")) {
            Props.text = value.optString("text", "");
        }
        return Props;
    }

    /**
     * Reads the stored UCP JSON for the active store and maps ucPurposesData into a UcpData. That
     * covers page header texts, summary title and description visibility, and a list of purposes,
     * each with custom preferences and options. If nothing is stored, it returns a UcpData whose
     * fields are left as the constructor set them.
     */
    public static UcpData loadUcpData(Context context) throws JSONException {
        try {
            UcpData ucpData = new UcpData((byte) 2);
            // Mode 0 is Context.MODE_PRIVATE. This base file is both the fallback store and the
            // source of OT_ACTIVE_PROFILE_ID for the profile-scoped stores built below.
            SharedPreferences otCmpPref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                    0);
            boolean useCmpFlow = CmpUtils.useCmpFlow;
            // Starts true, and only the final else branch clears it. Both multi-profile paths
            // therefore leave it true, which the resolution step after the block relies on.
            boolean isMultiProfileEnabled = true;
            SharedPreferences profilePreferences = null;
            SharedPreferences defaultPreferences;
            // The labelled block lets the first multi-profile path leave early with break. That
            // skips the second check, which would otherwise rebuild the store with a different
            // mode byte.
            profileCheck:
            {
                if (useCmpFlow) {
                    SharedPreferences defaultUserPrefs = (useCmpFlow ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                            : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences();
                    // Taken only when j.a is set and k.k returns true for OT_ENABLE_MULTI_PROFILE.
                    // The active profile id (empty when unset) and the base file are wrapped into
                    // a store built with mode byte 0.
                    if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, defaultUserPrefs, "OT_ENABLE_MULTI_PROFILE")) {
                        String activeprofileId = otCmpPref.getString("OT_ACTIVE_PROFILE_ID", "");
                        OTLogger.d("OTCMP", 3, "activeprofileId = " + activeprofileId);
                        defaultPreferences = new com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences(context,
                                otCmpPref, activeprofileId, (byte) 0);
                        break profileCheck;
                    }
                }
                // Reached when j.a is false or the first check failed. Because j.a is read again,
                // a failed first check fails here too, and the base file is kept. Only a false j.a
                // with the flag set builds the mode-byte-1 store.
                SharedPreferences defaultUserPrefs = (CmpUtils.useCmpFlow ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                        : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences();
                if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, defaultUserPrefs, "OT_ENABLE_MULTI_PROFILE")) {
                    String activeprofileId = otCmpPref.getString("OT_ACTIVE_PROFILE_ID", "");
                    profilePreferences = new com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences(context,
                            otCmpPref, activeprofileId, (byte) 1);
                    defaultPreferences = null;
                } else {
                    isMultiProfileEnabled = false;
                    defaultPreferences = null;
                }
            }
            // Final choice of store: j.a with multi-profile uses the byte-0 store, multi-profile
            // without j.a uses the byte-1 store, and in every other case the base file is read.
            // For example, j.a false with the flag set reads OT_CMP_UCP_DATA from the profile
            // store.
            if (CmpUtils.useCmpFlow && isMultiProfileEnabled) {
                otCmpPref = defaultPreferences;
            } else if (isMultiProfileEnabled) {
                otCmpPref = profilePreferences;
            }
            // The empty default makes a missing entry skip all parsing, so the returned UcpData
            // keeps its constructor state. Note that enabled is never set to "true" in that case.
            String ucData = otCmpPref.getString("OT_CMP_UCP_DATA", "");
            if (ucData != null && ucData.length() != 0) {
                // Root JSON object
                JSONObject rootObject = new JSONObject(ucData);
                // enabled is set to "true" only when ucPurposesData exists. Stored JSON without
                // that key still parses, but it leaves the model disabled.
                if (rootObject.has("ucPurposesData")) {
                    JSONObject ucPurposesData = rootObject.getJSONObject("ucPurposesData");
                    String descriptionVisibleFlag = "true";
                    ucpData.enabled = "true";

                    if (ucPurposesData.has("general")) {
                        JSONObject general = ucPurposesData.getJSONObject("general");
                        ucpData.pageHeader = general.optString("pageHeader");
                        ucpData.cpOptionsTitle = general.optString("cpOptionsTitle");
                        // The age gate (CmpUtils.showAgeGate): shown when ageGateEnabled is "true", with its texts.
                        ucpData.ageGateEnabled = general.optString("ageGateEnabled");
                        ucpData.ageGateTitle = general.optString("ageGateTitle");
                        ucpData.ageGateDescription = general.optString("ageGateDescription");
                        ucpData.ageGateConfirm = general.optString("ageGateConfirm");
                        ucpData.ageGateDecline = general.optString("ageGateDecline");
                    }

                    if (ucPurposesData.has("summary")) {
                        JSONObject summary = ucPurposesData.getJSONObject("summary");

                        JSONObject summaryTitle = summary.optJSONObject("title");
                        JSONObject summaryDesc = summary.optJSONObject("description");

                        // When g.u0 returns false for the title object, its text is copied and the
                        // flag becomes "true". Otherwise the flag becomes "false". A missing
                        // "title" yields null from optJSONObject, and that null is passed to g.u0
                        // as it is.
                        boolean isSummaryTitleEmpty = g.u0(summaryTitle);
                        TextProperties summaryTitleProps = (TextProperties) ucpData.summaryTitle;
                        String titleVisibleFlag;
                        if (!isSummaryTitleEmpty) {
                            summaryTitleProps.text = summaryTitle.optString("text");
                            summaryTitleProps = (TextProperties) ucpData.summaryTitle;
                            titleVisibleFlag = "true";
                        } else {
                            titleVisibleFlag = "false";
                        }
                        // The flag is written in both branches, so ucpData.summaryTitle must
                        // already hold a TextProperties from the UcpData constructor; otherwise
                        // this cast-and-assign would fail.
                        summaryTitleProps.visibleFlag = titleVisibleFlag;

                        boolean isSummaryDescEmpty = g.u0(summaryDesc);
                        TextProperties summaryDescProps = (TextProperties) ucpData.summaryDescription;
                        if (!isSummaryDescEmpty) {
                            summaryDescProps.text = summaryDesc.optString("text");
                            summaryDescProps = (TextProperties) ucpData.summaryDescription;
                        } else {
                            // descriptionVisibleFlag starts as "true" for the whole summary block
                            // and flips only here. The description is therefore hidden exactly
                            // when g.u0 returns true for it.
                            descriptionVisibleFlag = "false";
                        }
                        summaryDescProps.visibleFlag = descriptionVisibleFlag;
                    }

                    if (ucPurposesData.has("purposes")) {
                        JSONArray purposes = ucPurposesData.getJSONArray("purposes");
                        ArrayList purposeList = new ArrayList<>();
                        int purposeCount = purposes.length();
                        for (int i = 0; i < purposeCount; i++) {
                            JSONObject purposeObj = purposes.getJSONObject(i);

                            ArrayList customPreferenceList = new ArrayList<>();

                            com.lansano.otpublishers.headless.UI.DataModels.d ucpPurposeLegalModel = new com.lansano.otpublishers.headless.UI.DataModels.d();
                            ucpPurposeLegalModel.a = purposeObj.optString("id");
                            ucpPurposeLegalModel.b = purposeObj.optString("label");
                            ucpPurposeLegalModel.c = purposeObj.optString("description");
                            // consentStatus fills both d and k. A missing key gives optInt's 0,
                            // stored as "0". Custom preferences below may later replace both
                            // values.
                            ucpPurposeLegalModel.d = String.valueOf(purposeObj.optInt("consentStatus"));
                            ucpPurposeLegalModel.k = String.valueOf(purposeObj.optInt("consentStatus"));
                            ucpPurposeLegalModel.e = String.valueOf(purposeObj.optInt("version"));
                            // The lifespan is read as a long, so large values survive. A missing
                            // key becomes "0".
                            ucpPurposeLegalModel.g = String.valueOf(purposeObj.optLong("consentLifeSpan"));

                            if (purposeObj.has("customPreferences")) {
                                JSONArray customPreferences = purposeObj.getJSONArray("customPreferences");
                                int customPreferenceCount = customPreferences.length();
                                for (int k = 0; k < customPreferenceCount; k++) {
                                    JSONObject customPreferenceObj = customPreferences.getJSONObject(k);
                                    com.lansano.otpublishers.headless.UI.DataModels.c dsCustomPreferenceData = new com.lansano.otpublishers.headless.UI.DataModels.c();
                                    dsCustomPreferenceData.a = customPreferenceObj.optString("id");
                                    dsCustomPreferenceData.b = customPreferenceObj.optString("name");
                                    dsCustomPreferenceData.c = customPreferenceObj.optString("description");
                                    // Display preference (e.g., RADIO)
                                    dsCustomPreferenceData.d = customPreferenceObj.optString("displayAs");
                                    // Any purpose with at least one custom preference ends with k
                                    // set to "OPT_IN", whatever its own consentStatus was.
                                    ucpPurposeLegalModel.k = "OPT_IN";
                                    purposeObj.optString("id");

                                    if (customPreferenceObj.has("options")) {
                                        JSONArray options = customPreferenceObj.getJSONArray("options");
                                        ArrayList optionList = new ArrayList<>();
                                        int optionCount = options.length();
                                        for (int j = 0; j < optionCount; j++) {
                                            JSONObject option = options.getJSONObject(j);
                                            e purposeItem = new e();
                                            purposeItem.a = option.optString("id");
                                            // d is overwritten once per option, so the purpose
                                            // ends with the last option's status. For example,
                                            // options with statuses 1 then 0 leave d as "0". With
                                            // no options, d keeps the purpose's own status.
                                            ucpPurposeLegalModel.d = String.valueOf(option.optInt("consentStatus"));
                                            purposeItem.h = String.valueOf(option.optInt("consentStatus"));
                                            purposeItem.e = option.optString("label");
                                            purposeItem.f = String.valueOf(option.optInt("order"));
                                            purposeItem.g = String.valueOf(option.optBoolean("isDefault"));
                                            // Each option records its purpose id in j and its
                                            // custom preference id in k, so an option can be
                                            // traced back to both parents after the lists are
                                            // flattened elsewhere.
                                            purposeItem.j = purposeObj.optString("id");
                                            purposeItem.k = customPreferenceObj.optString("id");
                                            optionList.add(purposeItem);
                                        }
                                        dsCustomPreferenceData.f = optionList;
                                    }
                                    customPreferenceList.add(dsCustomPreferenceData);
                                }
                                // j is assigned only when the purpose has a customPreferences
                                // array. Otherwise the model keeps its constructor value.
                                ucpPurposeLegalModel.j = customPreferenceList;
                            }
                            purposeList.add(ucpPurposeLegalModel);
                            // The same list is reassigned on every pass, so the final value is the
                            // full list. An empty purposes array never runs the loop and leaves
                            // ucpData.purposes as constructed.
                            ucpData.purposes = purposeList;
                        }
                    }
                    OTLogger.d("OTCMP", 3, "UCP Data : " + ucpData);
                }
            }
            return ucpData;
        } catch (Throwable thrown) {
            // A malformed stored string leaves here as the original JSONException, not as a
            // partially filled UcpData.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds search bar colors and placeholder text. The text color feeds four fields (text, hint,
     * search icon, clear icon). The background color is resolved separately, and only when the
     * JSON has a backgroundColorDark key.
     */
    public static SearchBarUIProperty getSearchBarProperty(int themeMode, JSONObject searchBarJson) {
        SearchBarUIProperty searchBar = new SearchBarUIProperty((byte) 1);
        boolean hasTextColor = searchBarJson.has("textColor");
        String backgroundColor = "";
        if (hasTextColor) {
            String textColor = searchBarJson.optString("textColor");
            String textColorDark = searchBarJson.optString("textColorDark");
            // In dark mode the light color is ignored entirely. For example, with themeMode 11,
            // textColor "#000" and a textColorDark that a.p rejects, all four colors become "".
            if (themeMode == 11) {
                if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(textColorDark)) {
                    textColor = textColorDark;
                } else {
                    textColor = "";
                }
            } else if (com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(textColor)) {
                textColor = "";
            }
            // One resolved color drives text, hint and both icons, so they cannot be styled
            // separately from this JSON.
            searchBar.textColor = textColor;
            searchBar.hintTextColor = textColor;
            searchBar.searchIconColor = textColor;
            searchBar.clearIconColor = textColor;
        }
        // The gate is the dark key even in light mode: JSON with only backgroundColor leaves
        // searchBar.backgroundColor untouched. When a.p rejects the chosen value, the color falls
        // back to "".
        if (searchBarJson.has("backgroundColorDark")) {
            String bgColor = searchBarJson.optString("backgroundColor");
            String bgColorDark = searchBarJson.optString("backgroundColorDark");
            if (themeMode == 11) {
                if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(bgColorDark)) {
                    backgroundColor = bgColorDark;
                }
            } else if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(bgColor)) {
                backgroundColor = bgColor;
            }
            searchBar.backgroundColor = backgroundColor;
        }
        // optString gives "" when the key is missing, so the placeholder is always non-null.
        searchBar.placeholderText = searchBarJson.optString("searchPlaceholderText");
        return searchBar;
    }

    /**
     * Requires styling.alwaysActiveLabel with text, color, colorDark and fontSize. getJSONObject
     * and getString throw JSONException when any of them is missing. The label is always marked
     * visible.
     */
    public TextProperties getAlwaysActiveLabel(JSONObject styling) throws JSONException {
        JSONObject alwaysActiveStyling = styling.getJSONObject("alwaysActiveLabel");
        TextProperties alwaysActiveLabel = new TextProperties();
        alwaysActiveLabel.visibleFlag = "true";
        alwaysActiveLabel.text = alwaysActiveStyling.getString("text");
        String color = alwaysActiveStyling.getString("color");
        String colorDark = alwaysActiveStyling.getString("colorDark");
        // The light and dark colors go to g.o together with themeMode, unlike the inlined == 11
        // checks used elsewhere.
        alwaysActiveLabel.textColor = g.o(themeMode, color, colorDark);
        ((d) alwaysActiveLabel.fontProperty).c = alwaysActiveStyling.getString("fontSize");
        return alwaysActiveLabel;
    }

    /**
     * Maps vendorListUIData.vendorDetailsUIData into a VendorListUIProperty. Without either
     * object, the property is returned as constructed. When isFromSearch is true and uiDataModel.e
     * is non-null, that text replaces the title text.
     */
    public VendorListUIProperty getVendorListProperty(JSONObject vendorListUiData, boolean isFromSearch, com.lansano.otpublishers.headless.cmp.ui.datamodels.a uiDataModel) throws JSONException {
        VendorListUIProperty vendorListUIProperty = new VendorListUIProperty((byte) 1);
        TextProperties textProperties;

        if (vendorListUiData.has("vendorListUIData")) {
            JSONObject cmpVendorListData = vendorListUiData.getJSONObject("vendorListUIData");
            // vendors details data
            JSONObject vendorDetailsData = cmpVendorListData.optJSONObject("vendorDetailsUIData");

            if (vendorDetailsData != null) {
                textProperties = getTextProperty("title", vendorDetailsData);
                // The title override needs both the search flag and a model. getVendorListData
                // passes false and null, so it always keeps the JSON title.
                if (isFromSearch && uiDataModel != null) {
                    String selectedTitle = uiDataModel.e;
                    if (selectedTitle != null) {
                        textProperties.text = selectedTitle;
                    }
                }
                vendorListUIProperty.vendorDetailsTitle = textProperties;

                // Each of the four description-styled labels gets its own getTextProperty call.
                // The toggle texts are then overwritten, and a shared instance would also change
                // the description and legal description texts.
                vendorListUIProperty.descriptionText = getTextProperty("description", vendorDetailsData);
                vendorListUIProperty.legalDescription = getTextProperty("description", vendorDetailsData);

                textProperties = getTextProperty("description", vendorDetailsData);
                textProperties.text = vendorDetailsData.optString("consentToggleText");
                vendorListUIProperty.consentToggleText = textProperties;

                textProperties = getTextProperty("description", vendorDetailsData);
                textProperties.text = vendorDetailsData.optString("legitInterestToggleText");
                vendorListUIProperty.legIntToggleText = textProperties;

                // getLinkProperty marks the link hidden when the "link" object is missing, so
                // policyLink is never left null here.
                vendorListUIProperty.policyLink = getLinkProperty("link", vendorDetailsData);

                JSONObject generalData = cmpVendorListData.optJSONObject("general");
                if (generalData != null) {
                    // Background and toggle colors are set only when a general object exists;
                    // otherwise they keep the VendorListUIProperty defaults.
                    vendorListUIProperty.backgroundColor = g.o(themeMode, generalData.optString("backgroundColor"), generalData.optString("backgroundColorDark"));
                    vendorListUIProperty.toggleActiveColor = g.o(themeMode, generalData.optString("toggleActiveColor"), generalData.optString("toggleActiveColorDark"));
                    vendorListUIProperty.toggleInactiveColor = g.o(themeMode, generalData.optString("toggleInactiveColor"), generalData.optString("toggleInactiveColorDark"));
                    vendorListUIProperty.toggleTrackColor = g.o(themeMode, generalData.optString("toggleTrackColor"), generalData.optString("toggleTrackColorDark"));

                    String vLineBreakColor = generalData.optString("lineBreakColor");
                    if (vLineBreakColor != null && vLineBreakColor.length() != 0) {
                        g.o(themeMode, generalData.optString("lineBreakColor"), generalData.optString("lineBreakColorDark"));
                    }

                    // The back button is built only when general.buttons.backButton exists, and is
                    // otherwise left as constructed.
                    JSONObject buttons = generalData.optJSONObject("buttons");
                    if (buttons != null) {
                        JSONObject backButton = buttons.optJSONObject("backButton");
                        if (backButton != null) {
                            vendorListUIProperty.backButton = getBackButtonProperty(backButton);
                        }
                    }
                }
            }
        }

        return vendorListUIProperty;
    }

    /**
     * Builds the preference-center property from pcUIData (colors, filter, buttons, item text
     * styles, header) and vendorListUIData (search bar and vendor section titles). Either part may
     * be absent, and that part's fields are then left as constructed.
     */
    public com.lansano.otpublishers.headless.UI.UIProperty.a getPreferenceCenterProperty(JSONObject pcUiData, JSONObject vendorUiData, boolean isVendorListUiDisabled) {
        try {
            final com.lansano.otpublishers.headless.UI.UIProperty.a pcUiProperty = new com.lansano.otpublishers.headless.UI.UIProperty.a();
            JSONObject pcData = pcUiData.optJSONObject("pcUIData");
            // Vendor list data
            JSONObject vlData = vendorUiData.optJSONObject("vendorListUIData");
            // This h is a scratch holder. It carries the item-title style in H and the back button
            // in Z into the static text builders and the header button, and it is not returned.
            h pcData1 = new h();
            if (pcData != null) {
                // When pcUIData exists, general and purposeTree.styling are required, because
                // getJSONObject throws JSONException when either is missing.
                JSONObject generalData = pcData.getJSONObject("general");
                pcUiProperty.a = g.o(themeMode, generalData.optString("backgroundColor"), generalData.optString("backgroundColorDark"));
                pcUiProperty.b = g.o(themeMode, generalData.optString("lineBreakColor"), generalData.optString("lineBreakColorDark"));
                pcUiProperty.c = g.o(themeMode, generalData.optString("toggleActiveColor"), generalData.optString("toggleActiveColorDark"));
                pcUiProperty.d = g.o(themeMode, generalData.optString("toggleInactiveColor"), generalData.optString("toggleInactiveColorDark"));
                JSONObject styling = pcData.getJSONObject("purposeTree").getJSONObject("styling");
                String categoryItemTextColor;
                if (styling.has("itemTitle")) {
                    JSONObject categoryItemTextProperty = styling.getJSONObject("itemTitle");
                    // H is set only when styling has itemTitle, and the static builders below read
                    // H's font. The item color drives the consent, header, filter and text colors.
                    pcData1.H = getItemTextProperty(categoryItemTextProperty);
                    categoryItemTextColor = String.valueOf((String) pcData1.H.textColor);
                    String allowAllConsentText = generalData.optString("allowAllConsentText");
                    // The allow-all label is built only on this branch, so r stays as constructed
                    // when itemTitle is missing.
                    pcUiProperty.r = buildConsentText(pcData1, categoryItemTextColor, allowAllConsentText);
                    generalData.optString("allowAllConsentText");
                } else {
                    categoryItemTextColor = "";
                }

                JSONObject categoryFilter = pcData.optJSONObject("filter");
                if (categoryFilter != null) {
                    pcUiProperty.f = g.o(themeMode, categoryFilter.optString("onColor"), categoryFilter.optString("onColorDark"));
                    pcUiProperty.g = g.o(themeMode, categoryFilter.optString("color"), categoryFilter.optString("colorDark"));
                    JSONObject categoryButtonJson = pcData.optJSONObject("buttons");
                    if (categoryButtonJson != null) {
                        if (categoryButtonJson.has("savePreferencesButton")) {
                            JSONObject categorySavePrefsBtnJsonObject = categoryButtonJson.getJSONObject("savePreferencesButton");
                            // The save-preferences JSON is changed in place, so the caller's
                            // pcUiData sees the new "text" values too. The order matters: u keeps
                            // the original text, v gets filterApplyText and p gets
                            // filterCloseText. For example, apply "Apply" and close "Close" yield
                            // v "Apply" and p "Close".
                            pcUiProperty.u = j.n0(themeMode, categorySavePrefsBtnJsonObject);
                            categorySavePrefsBtnJsonObject.put("text", categoryFilter.optString("filterApplyText"));
                            pcUiProperty.v = j.n0(themeMode, categorySavePrefsBtnJsonObject);
                            categorySavePrefsBtnJsonObject.put("text", categoryFilter.optString("filterCloseText"));
                            pcUiProperty.p = buildTextWithLabel(pcData1, categoryItemTextColor, categorySavePrefsBtnJsonObject);
                        }

                        if (categoryButtonJson.has("backButton")) {
                            JSONObject categoryBackBtnJsonObject = categoryButtonJson.getJSONObject("backButton");
                            // This back button is built only when filter and buttons both exist,
                            // and it is stored in the scratch holder rather than on pcUiProperty.
                            com.lansano.otpublishers.headless.UI.UIProperty.e buttonProperty = new com.lansano.otpublishers.headless.UI.UIProperty.e();
                            buttonProperty.a = g.o(themeMode, categoryBackBtnJsonObject.optString("color"), categoryBackBtnJsonObject.optString("colorDark"));
                            buttonProperty.b = categoryBackBtnJsonObject.optString("backBtnVoiceOverText");
                            pcData1.Z = buttonProperty;
                        }
                    }
                }

                // When itemTitle was missing, every item color here is "" and both header texts
                // use that empty color.
                pcUiProperty.h = categoryItemTextColor;
                pcUiProperty.m = categoryItemTextColor;
                pcUiProperty.q = buildHeaderText(pcData1, categoryItemTextColor);
                pcUiProperty.s = buildHeaderText(pcData1, categoryItemTextColor);
                pcUiProperty.w = categoryItemTextColor;

                // The page header starts with only the item color. Its text is filled later from
                // the vendor list's pageHeaderTitle.
                o pageHeader = new o();
                TextProperties pcTitle = new TextProperties();
                String titleColor = (String) pcData1.H.textColor;
                if (titleColor != null) {
                    pcTitle.textColor = titleColor;
                }
                pageHeader.b = pcTitle;
                pcUiProperty.x = pageHeader;

                com.lansano.otpublishers.headless.UI.UIProperty.e preferenceCenterBackBtn = new com.lansano.otpublishers.headless.UI.UIProperty.e();
                preferenceCenterBackBtn.b = pcData1.Z.a();
                pcUiProperty.y = preferenceCenterBackBtn;
            }
            // Vendor section titles come from vendorListUIData.general, which is required once
            // vendorListUIData exists, because getJSONObject throws otherwise.
            if (vlData != null) {
                JSONObject generalData = vlData.getJSONObject("general");
                // Search bar data
                JSONObject searchBarData = generalData.optJSONObject("searchBar");
                if (searchBarData != null) {
                    pcUiProperty.t = getSearchBarProperty(themeMode, searchBarData);
                    // noResultsText is set after getSearchBarProperty returns, because that helper
                    // does not read searchNoResultsFoundText.
                    pcUiProperty.t.noResultsText = searchBarData.optString("searchNoResultsFoundText");
                }
                pcUiProperty.i = generalData.optString("pageHeaderTitle");
                ((TextProperties) pcUiProperty.x.b).text = generalData.optString("pageHeaderTitle");
                pcUiProperty.j = generalData.optString("iabVendorsTitle");
                pcUiProperty.k = generalData.optString("googleVendorsTitle");
                pcUiProperty.l = generalData.optString("generalVendorsTitle");
                // The filter title and filter icon visibility are set only while the vendor list
                // UI is enabled; otherwise they keep their defaults.
                if (!isVendorListUiDisabled) {
                    pcUiProperty.n = generalData.optString("filterVendorListTitle");
                    // showFilterIcon missing or false gives View.GONE, and true gives
                    // View.VISIBLE.
                    int isFilterIconDisplayed = generalData.optBoolean("showFilterIcon") ? View.VISIBLE : View.GONE;
                    pcUiProperty.z.d = isFilterIconDisplayed;
                }
            }
            return pcUiProperty;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a footer button from rootObject[key]. Without that key, the button is View.GONE and
     * nothing else is set. With it, the button becomes visible with h "true". text, color,
     * colorDark, textColor, textColorDark, borderRadius and fontSize are then required, and
     * getString throws JSONException for any missing one.
     */
    public com.lansano.otpublishers.headless.UI.UIProperty.b getButtonProperty(String key, JSONObject rootObject) throws JSONException {
        com.lansano.otpublishers.headless.UI.UIProperty.b buttonProp = new com.lansano.otpublishers.headless.UI.UIProperty.b();
        boolean hasKey = rootObject.has(key);
        // GONE is the default, so a missing key yields a hidden button rather than null.
        buttonProp.l = View.GONE;

        if (hasKey) {
            JSONObject buttonObject = rootObject.getJSONObject(key);

            buttonProp.l = View.VISIBLE;
            buttonProp.h = "true";

            if (buttonObject.has("positionBeforePurpose")) {
                buttonProp.n = buttonObject.getInt("positionBeforePurpose");
            }
            if (buttonObject.has("positionAfterPurpose")) {
                int posAfterPurpose = buttonObject.getInt("positionAfterPurpose");
                // A non-zero positionAfterPurpose wins over positionBeforePurpose and is shifted
                // by 10. For example, before 3 and after 2 give n = 12. An after value of 0 leaves
                // the before value in place.
                if (posAfterPurpose != 0) {
                    posAfterPurpose += 10;
                    buttonProp.n = posAfterPurpose;
                }
            }

            buttonProp.g = buttonObject.getString("text");

            String backgroundColor = buttonObject.getString("color");
            String bColor = buttonObject.getString("colorDark");
            buttonProp.b = g.o(themeMode, backgroundColor, bColor);

            buttonProp.c = g.o(themeMode, buttonObject.getString("textColor"), buttonObject.getString("textColorDark"));

            buttonProp.f = buttonObject.getString("borderRadius");

            buttonProp.a.c = buttonObject.getString("fontSize");
        }

        return buttonProp;
    }

    /**
     * Builds the banner from the OT_CMP_BANNER_DATA entry of the resolved store. It fills buttons,
     * close button, vendor list link, general layout, focus colors, logo, summary texts and the
     * policy link. It returns null only when nothing usable is stored. isMobileLayout switches the
     * close-button path and skips the focus and layout settings.
     */
    public f getBannerProperty(boolean isMobileLayout) {
        try {
            f bannerProperty = new f();
            Context appContext = this.context;
            // Uses the same store choice as loadUcpData, except that this flag starts false and
            // each multi-profile path sets it true itself.
            boolean isMultiProfileEnabled = false;
            SharedPreferences otCmpPref = appContext.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                    0);
            boolean useCmpFlow = CmpUtils.useCmpFlow;
            String backgroundColor = "";
            SharedPreferences defaultPreferences;
            SharedPreferences profilePreferences;
            profileCheck:
            {
                if (useCmpFlow) {
                    SharedPreferences defaultUserPrefs = (useCmpFlow ? new PreferenceStore(appContext, ".OT_CMP_DEFAULT_USER", 0)
                            : new PreferenceStore(appContext, "OTT_DEFAULT_USER", 0)).getPreferences();
                    if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, defaultUserPrefs, "OT_ENABLE_MULTI_PROFILE")) {
                        String activeprofileId = otCmpPref.getString("OT_ACTIVE_PROFILE_ID", "");
                        OTLogger.d("OTCMP", 3, "activeprofileId = " + activeprofileId);
                        defaultPreferences = new com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences(appContext,
                                otCmpPref, activeprofileId, (byte) 0);
                        isMultiProfileEnabled = true;
                        profilePreferences = null;
                        break profileCheck;
                    }
                }
                SharedPreferences defaultUserPrefs = (CmpUtils.useCmpFlow ? new PreferenceStore(appContext, ".OT_CMP_DEFAULT_USER", 0)
                        : new PreferenceStore(appContext, "OTT_DEFAULT_USER", 0)).getPreferences();
                if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, defaultUserPrefs, "OT_ENABLE_MULTI_PROFILE")) {
                    String activeprofileId = otCmpPref.getString("OT_ACTIVE_PROFILE_ID", "");
                    profilePreferences = new com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences(appContext,
                            otCmpPref, activeprofileId, (byte) 1);
                    isMultiProfileEnabled = true;
                    defaultPreferences = null;
                } else {
                    profilePreferences = null;
                    defaultPreferences = null;
                }
            }
            if (CmpUtils.useCmpFlow && isMultiProfileEnabled) {
                otCmpPref = defaultPreferences;
            } else if (isMultiProfileEnabled) {
                otCmpPref = profilePreferences;
            }
            // The null default plus the length check return null for a missing or one-character
            // entry. "{}" passes and yields a banner with default fields when bannerUIData is
            // absent.
            String bannerData = otCmpPref.getString("OT_CMP_BANNER_DATA", null);
            if (bannerData != null && bannerData.length() > 1) {
                JSONObject bannerUiData = new JSONObject(bannerData).optJSONObject("bannerUIData");
                if (bannerUiData != null) {
                    // Used only for the policy link's "show" default below.
                    boolean hasButtons = bannerUiData.has("buttons");
                    String showPolicyLink = "true";
                    if (hasButtons) {
                        JSONObject buttons = bannerUiData.getJSONObject("buttons");
                        if (buttons.has("acceptAll")) {
                            bannerProperty.i = j.n0(themeMode, buttons.getJSONObject("acceptAll"));
                        }
                        if (buttons.has("rejectAll")) {
                            bannerProperty.j = j.n0(themeMode, buttons.getJSONObject("rejectAll"));
                        }
                        if (buttons.has("showPreferences")) {
                            JSONObject showPreferences = buttons.getJSONObject("showPreferences");
                            com.lansano.otpublishers.headless.UI.UIProperty.b showPreferencesButton = j.n0(themeMode, showPreferences);
                            // showAsLink is copied as "true" or "false" only when present, and
                            // otherwise keeps what j.n0 set.
                            if (showPreferences.has("showAsLink")) {
                                showPreferencesButton.m = String.valueOf(showPreferences.getBoolean("showAsLink"));
                            }
                            // Same dark and light choice as getSearchBarProperty. With themeMode
                            // 11 and a textColorDark that a.p rejects, the color becomes "" even
                            // if textColor is set.
                            String textColor = showPreferences.optString("textColor");
                            String textColorDark = showPreferences.optString("textColorDark");
                            if (themeMode == 11) {
                                if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(textColorDark)) {
                                    textColor = textColorDark;
                                } else {
                                    textColor = "";
                                }
                            } else if (com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(textColor)) {
                                textColor = "";
                            }
                            // The resolved text color goes into d only on mobile layouts. Other
                            // layouts may set d later from c in the focus-border step.
                            if (isMobileLayout) {
                                showPreferencesButton.d = textColor;
                            }
                            bannerProperty.k = showPreferencesButton;
                            // When a vendorList button exists, s starts as a copy built from the
                            // showPreferences JSON, and its text, colors and position are then
                            // replaced from vendorList below.
                            if (buttons.has("vendorList")) {
                                bannerProperty.s = j.n0(themeMode, showPreferences);
                            } else {
                                bannerProperty.s.l = View.GONE;
                            }
                        }
                        // These vendor-list colors are copied raw. No dark-mode choice is made, so
                        // with themeMode 11 the light "textColor" and "color" still apply. A
                        // missing position becomes 0.
                        if (buttons.has("vendorList")) {
                            JSONObject vendorList = buttons.getJSONObject("vendorList");
                            com.lansano.otpublishers.headless.UI.UIProperty.b vendorListButton = bannerProperty.s;
                            vendorListButton.g = vendorList.optString("text");
                            vendorListButton.c = vendorList.optString("textColor");
                            vendorListButton.b = vendorList.optString("color");
                            vendorListButton.n = vendorList.optInt("position");
                        }
                        if (isMobileLayout) {
                            if (buttons.has("closeButton")) {
                                JSONObject closeButton = buttons.getJSONObject("closeButton");
                                // Mobile close button: the factory builds it, then it is forced
                                // visible ("true"), and its image color uses the same dark and
                                // light choice as the text colors above.
                                com.lansano.otpublishers.headless.UI.UIProperty.c closeButtonProperty = ButtonUiFactory.createCloseButton(themeMode, closeButton);
                                closeButtonProperty.d = "true";
                                String imgColor = closeButton.optString("imgcolor");
                                String imgColorDark = closeButton.optString("imgcolorDark");
                                if (themeMode == 11) {
                                    if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(imgColorDark)) {
                                        imgColor = imgColorDark;
                                    } else {
                                        imgColor = "";
                                    }
                                } else if (com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(imgColor)) {
                                    imgColor = "";
                                }
                                closeButtonProperty.e = imgColor;
                                String closeText = closeButton.optString("text");
                                com.lansano.otpublishers.headless.UI.UIProperty.b closeTextProperty = closeButtonProperty.i;
                                closeTextProperty.g = closeText;
                                // Whether the close text shows as a link is read from the
                                // factory's text property. As a link, the text button is not shown
                                // ("false") and f is set to GONE; otherwise the text button is
                                // shown.
                                boolean showAsLink = Boolean.parseBoolean(closeTextProperty.m);
                                com.lansano.otpublishers.headless.UI.UIProperty.b closeTextButton = closeButtonProperty.i;
                                if (showAsLink) {
                                    closeTextButton.h = "false";
                                    closeButtonProperty.f = View.GONE;
                                } else {
                                    closeTextButton.h = "true";
                                }
                                bannerProperty.h = closeButtonProperty;
                            }
                        } else {
                            // Non-mobile layouts use getCloseButtonProperty on a fresh builder
                            // with the same theme mode and context.
                            bannerProperty.h = new CmpUiDataBuilder(themeMode, appContext, (byte) 1).getCloseButtonProperty(buttons);
                        }
                        if (buttons.has("vendorList")) {
                            JSONObject vendorList = buttons.getJSONObject("vendorList");
                            o vendorListLink = ButtonUiFactory.createLink(themeMode, vendorList, true);
                            String nonIabText = vendorList.optString("textNonIAB", "");
                            String vendorListText = vendorList.optString("text", "");
                            // textNonIAB wins when a.p accepts it. Otherwise the plain text is
                            // used. For example, textNonIAB "" and text "Vendors" give "Vendors".
                            // The link is marked shown only when a.p accepts the chosen text.
                            if (com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(nonIabText)) {
                                nonIabText = vendorListText;
                            }
                            ((TextProperties) vendorListLink.b).text = nonIabText;
                            if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(nonIabText)) {
                                vendorListLink.d = "true";
                            }
                            bannerProperty.m = vendorListLink;
                        }
                    }
                    JSONObject general = bannerUiData.optJSONObject("general");
                    if (general != null) {
                        String bgColor = general.optString("backgroundColor");
                        String bgColorDark = general.optString("backgroundColorDark");
                        // The background color falls back to "" when the chosen mode's value is
                        // rejected by a.p; the other mode's color is never used.
                        if (themeMode == 11) {
                            if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(bgColorDark)) {
                                backgroundColor = bgColorDark;
                            }
                        } else if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(bgColor)) {
                            backgroundColor = bgColor;
                        }
                        bannerProperty.a = backgroundColor;
                        if (general.has("layoutHeight")) {
                            bannerProperty.b = general.optString("layoutHeight");
                        }
                        // Layout, focus colors and the additional description placement apply only
                        // to non-mobile layouts.
                        if (!isMobileLayout) {
                            boolean showButtonBorder = general.optBoolean("buttonBorderShow");
                            if (general.has("layout")) {
                                bannerProperty.q = general.optString("layout");
                            }
                            // The focus color goes to all five banner buttons, including the text
                            // part of the close button. These buttons must already exist from the
                            // steps above.
                            if (general.has("buttonFocusColor")) {
                                String focusColor = general.optString("buttonFocusColor");
                                bannerProperty.i.i = focusColor;
                                bannerProperty.j.i = focusColor;
                                bannerProperty.k.i = focusColor;
                                bannerProperty.s.i = focusColor;
                                bannerProperty.h.i.i = focusColor;
                            }
                            if (general.has("buttonFocusTextColor")) {
                                String focusTextColor = general.optString("buttonFocusTextColor");
                                com.lansano.otpublishers.headless.UI.UIProperty.b acceptAllButton = bannerProperty.i;
                                acceptAllButton.j = focusTextColor;
                                com.lansano.otpublishers.headless.UI.UIProperty.b rejectAllButton = bannerProperty.j;
                                rejectAllButton.j = focusTextColor;
                                com.lansano.otpublishers.headless.UI.UIProperty.b showPreferencesButton = bannerProperty.k;
                                showPreferencesButton.j = focusTextColor;
                                com.lansano.otpublishers.headless.UI.UIProperty.b closeTextButton = bannerProperty.h.i;
                                closeTextButton.j = focusTextColor;
                                com.lansano.otpublishers.headless.UI.UIProperty.b vendorListButton = bannerProperty.s;
                                vendorListButton.j = focusTextColor;
                                // With borders shown, the focus text color also becomes the border
                                // color k. Each button's normal text color c is then copied into
                                // d.
                                if (showButtonBorder) {
                                    acceptAllButton.k = focusTextColor;
                                    rejectAllButton.k = focusTextColor;
                                    showPreferencesButton.k = focusTextColor;
                                    closeTextButton.k = focusTextColor;
                                    vendorListButton.k = focusTextColor;
                                    String acceptAllTextColor = acceptAllButton.c;
                                    if (acceptAllTextColor != null) {
                                        acceptAllButton.d = acceptAllTextColor;
                                    }
                                    String rejectAllTextColor = rejectAllButton.c;
                                    if (rejectAllTextColor != null) {
                                        rejectAllButton.d = rejectAllTextColor;
                                    }
                                    String showPreferencesTextColor = showPreferencesButton.c;
                                    if (showPreferencesTextColor != null) {
                                        showPreferencesButton.d = showPreferencesTextColor;
                                    }
                                    String closeTextColor = closeTextButton.c;
                                    // The close text needs a non-empty color, while the other
                                    // buttons copy any non-null value, including "".
                                    if (closeTextColor != null && closeTextColor.length() != 0) {
                                        bannerProperty.h.i.d = closeTextColor;
                                    }
                                    com.lansano.otpublishers.headless.UI.UIProperty.b vendorListFocusButton = bannerProperty.s;
                                    String vendorListTextColor = vendorListFocusButton.c;
                                    if (vendorListTextColor != null) {
                                        vendorListFocusButton.d = vendorListTextColor;
                                    }
                                }
                            }
                            if (general.has("additionalDescriptionPlacement")) {
                                bannerProperty.r = general.getString("additionalDescriptionPlacement");
                            }
                        }
                    }
                    // Logo
                    if (bannerUiData.has("logo")) {
                        // The logo is marked shown ("true") only for a URL that a.p accepts, but c
                        // stores the URL either way.
                        JSONObject logo = bannerUiData.getJSONObject("logo");
                        d logoProp = new d((byte) 2);
                        if (logo.has("url")) {
                            String logoUrl = logo.getString("url");
                            if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(logoUrl)) {
                                logoProp.b = "true";
                            }
                            logoProp.c = logoUrl;
                        }
                        bannerProperty.n = logoProp;
                    }
                    // Each summary text is built by j.v0 only when its key is present, so missing
                    // entries keep their defaults.
                    JSONObject summary = bannerUiData.optJSONObject("summary");
                    if (summary != null) {
                        if (summary.has("title")) {
                            bannerProperty.c = j.v0(themeMode, summary.getJSONObject("title"));
                        }
                        if (summary.has("description")) {
                            bannerProperty.e = j.v0(themeMode, summary.getJSONObject("description"));
                        }
                        if (summary.has("dpdTitle")) {
                            bannerProperty.d = j.v0(themeMode, summary.getJSONObject("dpdTitle"));
                        }
                        if (summary.has("dpdDescription")) {
                            bannerProperty.f = j.v0(themeMode, summary.getJSONObject("dpdDescription"));
                        }
                        if (summary.has("additionalDescription")) {
                            bannerProperty.g = j.v0(themeMode, summary.getJSONObject("additionalDescription"));
                        }
                    }
                    // Policy Link
                    if (bannerUiData.has("links")) {
                        JSONObject links = bannerUiData.getJSONObject("links");
                        if (links.has("policyLink")) {
                            JSONObject policyLinkJson = links.getJSONObject("policyLink");
                            o policyLink = new o();
                            if (policyLinkJson.has("url")) {
                                policyLink.c = policyLinkJson.getString("url");
                            }
                            // "show" defaults to "true" through showPolicyLink when the key is
                            // absent.
                            policyLink.d = policyLinkJson.has("show") ? String.valueOf(policyLinkJson.getBoolean("show")) : showPolicyLink;
                            TextProperties policyLinkText = j.e(policyLinkJson, themeMode, true, null);
                            policyLink.b = policyLinkText;
                            bannerProperty.l = policyLink;
                            // A policy link alignment is copied onto the vendor list link text as
                            // well, so both links line up.
                            String textAlign = (String) policyLinkText.textAlign;
                            if (textAlign != null) {
                                ((TextProperties) bannerProperty.m.b).textAlign = textAlign;
                            }
                        }
                    }
                }
                return bannerProperty;
            }
            // Reached only when the stored entry is missing or one character long.
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds the SDK filter list property from pcUIData. It returns the default-constructed
     * property when pcUIData or its general object is missing. Inside, purposeTree with styling is
     * required because getJSONObject throws JSONException otherwise.
     */
    public com.lansano.otpublishers.headless.UI.UIProperty.g getFilterSdkListProperty(JSONObject pcJSON) {
        try {
            final com.lansano.otpublishers.headless.UI.UIProperty.g updatedTextVal = new com.lansano.otpublishers.headless.UI.UIProperty.g((byte) 1);

            JSONObject pcData = pcJSON.optJSONObject("pcUIData");
            h pcData1 = new h();
            if (pcData != null && pcData.has("general")) {
                JSONObject generalData = pcData.getJSONObject("general");
                updatedTextVal.b = g.o(themeMode, generalData.optString("backgroundColor"), generalData.optString("backgroundColorDark"));
                updatedTextVal.c = g.o(themeMode, generalData.optString("lineBreakColor"), generalData.optString("lineBreakColorDark"));
                updatedTextVal.k = generalData.optString("filterSDKListTitle");

                // The search bar here comes from pcUIData.searchBar, not from the vendor list's
                // general object as in getPreferenceCenterProperty.
                JSONObject vlSearchBarData = pcData.optJSONObject("searchBar");
                if (vlSearchBarData != null) {
                    SearchBarUIProperty searchBar = getSearchBarProperty(themeMode, vlSearchBarData);
                    updatedTextVal.r = searchBar;
                    searchBar.noResultsText = vlSearchBarData.optString("searchNoResultsFoundText");
                }

                JSONObject purposeTree = pcData.getJSONObject("purposeTree");
                String noInactiveText = null;
                JSONObject styling = purposeTree != null ? purposeTree.getJSONObject("styling") : null;
                String iabSdkListTextColor;
                // Without itemTitle, the item color is "", and the header and consent labels m and
                // n keep their defaults. With it, headerTitle is also required.
                if (styling != null && styling.has("itemTitle")) {
                    JSONObject categoryItemTextProperty = styling.getJSONObject("itemTitle");
                    pcData1.H = getItemTextProperty(categoryItemTextProperty);
                    iabSdkListTextColor = String.valueOf((String) pcData1.H.textColor);

                    JSONObject headerTileJSON = styling.getJSONObject("headerTitle");
                    String pcBannerTextColor;
                    if (headerTileJSON != null) {
                        pcBannerTextColor = g.o(themeMode, headerTileJSON.getString("textColor"), headerTileJSON.getString("textColorDark"));
                        String.valueOf(headerTileJSON.optBoolean("show"));
                        g.w0(headerTileJSON.getString("textAlign"));
                        headerTileJSON.getString("fontSize");
                    } else {
                        pcBannerTextColor = null;
                    }
                    if (headerTileJSON != null) {
                        headerTileJSON.getString("text");
                    }
                    // The header text uses the header title's color, turned into a string. Every
                    // other header built below uses the item color.
                    updatedTextVal.m = buildHeaderText(pcData1, String.valueOf(pcBannerTextColor));
                    String allowAllText = generalData.optString("allowAllConsentText");
                    updatedTextVal.n = buildConsentText(pcData1, iabSdkListTextColor, allowAllText);
                } else {
                    iabSdkListTextColor = "";
                }

                // itemDetailsLinks supplies only the SDK list link text.
                if (styling != null && styling.has("itemDetailsLinks")) {
                    JSONObject sdkLink = styling.getJSONObject("itemDetailsLinks");
                    updatedTextVal.g = sdkLink != null ? sdkLink.optString("sdkListText") : null;
                }

                // The checkbox texts are read only when that styling object exists; otherwise h, i
                // and j keep their defaults.
                if (styling != null && styling.has("itemDetailsConsentCheckboxInfo")) {
                    JSONObject checkBoxDetailsLink = styling.getJSONObject("itemDetailsConsentCheckboxInfo");
                    updatedTextVal.h = checkBoxDetailsLink != null ? checkBoxDetailsLink.optString("interactionChoiceText") : null;
                    updatedTextVal.i = checkBoxDetailsLink != null ? checkBoxDetailsLink.optString("activeText") : null;
                    updatedTextVal.j = checkBoxDetailsLink != null ? checkBoxDetailsLink.optString("inActiveText") : noInactiveText;
                }

                JSONObject categoryFilter = pcData.optJSONObject("filter");
                if (categoryFilter != null) {
                    updatedTextVal.d = g.o(themeMode, categoryFilter.optString("onColor"), categoryFilter.optString("onColorDark"));
                    updatedTextVal.e = g.o(themeMode, categoryFilter.optString("color"), categoryFilter.optString("colorDark"));

                    JSONObject buttonsData = pcData.optJSONObject("buttons");
                    if (buttonsData != null && buttonsData.has("savePreferencesButton")) {
                        JSONObject categorySavePrefsBtnObject = buttonsData.getJSONObject("savePreferencesButton");
                        // The caller's save-preferences JSON is changed in place. t is built after
                        // "text" becomes filterApplyText, and o gets filterCloseText. For example,
                        // apply "Apply" and close "Done" make t show "Apply" and o show "Done".
                        categorySavePrefsBtnObject.put("text", categoryFilter.optString("filterApplyText"));
                        updatedTextVal.t = j.n0(themeMode, categorySavePrefsBtnObject);

                        categorySavePrefsBtnObject.put("text", categoryFilter.optString("filterCloseText"));
                        updatedTextVal.o = buildTextWithLabel(pcData1, iabSdkListTextColor, categorySavePrefsBtnObject);
                    }
                }

                // These run whenever general exists, so they use "" as the color when itemTitle
                // was missing.
                updatedTextVal.f = iabSdkListTextColor;
                updatedTextVal.s = iabSdkListTextColor;
                updatedTextVal.p = buildHeaderText(pcData1, iabSdkListTextColor);
                updatedTextVal.l = buildHeaderText(pcData1, iabSdkListTextColor);
            }
            return updatedTextVal;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds the preference-center data model. pcUIData drives colors, header and item styles, the
     * data-subject-id section, logo, footer buttons and the policy link. The focus colors, filter,
     * menu and aria labels are applied only when isAlwaysActiveEnabled is false. The constructor
     * arguments at the end come from general and appConfig.
     */
    public com.lansano.otpublishers.headless.cmp.ui.datamodels.a getPreferenceCenterData(JSONObject pcUIJSON, boolean isAlwaysActiveEnabled) throws JSONException {
        h pcUiData = new h();

        // An empty default, so every opt* read after the block returns "" or false when general is
        // absent.
        JSONObject pcUiGeneralData = new JSONObject();

        // An empty pcUIJSON skips all styling and goes straight to the model with defaults. A
        // non-empty one must contain pcUIData, because getJSONObject throws JSONException
        // otherwise.
        if (pcUIJSON.length() > 0) {
            JSONObject pcData = pcUIJSON.getJSONObject("pcUIData");

            if (pcData.has("general")) {
                pcUiGeneralData = pcData.getJSONObject("general");
                // General data
                pcUiData.a = g.o(themeMode, pcUiGeneralData.optString("backgroundColor"), pcUiGeneralData.optString("backgroundColorDark"));
                pcUiData.c = g.o(themeMode, pcUiGeneralData.optString("toggleActiveColor"), pcUiGeneralData.optString("toggleActiveColorDark"));
                pcUiData.d = g.o(themeMode, pcUiGeneralData.optString("toggleInactiveColor"), pcUiGeneralData.optString("toggleInactiveColorDark"));
                // The line-break flag g and color b are set only for a non-empty lineBreakColor;
                // otherwise both keep their defaults.
                if (pcUiGeneralData.has("lineBreakColor")) {
                    String lineBreakColor = pcUiGeneralData.optString("lineBreakColor");
                    if (lineBreakColor != null && lineBreakColor.length() != 0) {
                        pcUiData.g = "true";
                        pcUiData.b = g.o(themeMode, pcUiGeneralData.optString("lineBreakColor"), pcUiGeneralData.optString("lineBreakColorDark"));
                    }
                }
                pcUiData.n = pcUiGeneralData.optString("consentText");
                pcUiData.i = String.valueOf(pcUiGeneralData.optBoolean("sdkLevelOptOutShow"));
                pcUiData.m = pcUiGeneralData.optBoolean("useRTL");
                pcUiData.l = pcUiGeneralData.optString("regionAriaLabel");

                // Header title properties
                JSONObject styling = pcData.getJSONObject("purposeTree").getJSONObject("styling");
                // purposeTree.styling.headerTitle is required, and setTextStyle additionally
                // requires textColor, textColorDark, textAlign and fontSize.
                JSONObject headerTitleJson = styling.getJSONObject("headerTitle");
                TextProperties headerTitle = new TextProperties();
                setTextStyle(headerTitle, headerTitleJson);
                headerTitle.text = headerTitleJson.getString("text");
                pcUiData.G = headerTitle;
                // A and C get separate instances styled like the header title. Their texts come
                // from dsIdDetails below.
                pcUiData.A = getItemTextProperty(headerTitleJson);
                pcUiData.C = getItemTextProperty(headerTitleJson);

                TextProperties categoryTextProps = new TextProperties();
                // The vendors label styled as the header is shown only when non-empty. It is
                // replaced later by an item-styled version when itemTitle exists.
                if (pcUiGeneralData.has("vendorsListLabel") && pcUiGeneralData.optString("vendorsListLabel") != null && pcUiGeneralData.optString("vendorsListLabel").length() != 0) {
                    setTextStyle(categoryTextProps, headerTitleJson);
                    categoryTextProps.text = pcUiGeneralData.optString("vendorsListLabel");
                } else {
                    categoryTextProps.visibility = View.GONE;
                }
                pcUiData.S.b = categoryTextProps;

                if (pcUiGeneralData.has("sdkListManageServicesLabel")) {
                    String manageServicesLabel = pcUiGeneralData.optString("sdkListManageServicesLabel");
                    // A non-empty label makes sdkListShow required, because getBoolean throws
                    // JSONException when it is absent. For example, label "Manage" with
                    // sdkListShow false still shows when the vendors label above is visible.
                    if (manageServicesLabel != null && manageServicesLabel.length() != 0
                            && (pcUiGeneralData.getBoolean("sdkListShow") || ((TextProperties) pcUiData.S.b).visibility == View.VISIBLE)) {
                        TextProperties manageServicesProps = new TextProperties();
                        manageServicesProps.text = pcUiGeneralData.optString("sdkListManageServicesLabel");
                        setTextStyle(manageServicesProps, headerTitleJson);
                        manageServicesProps.visibleFlag = "true";
                        pcUiData.J = manageServicesProps;
                    }
                }

                TextProperties sdkListProps = new TextProperties();
                if (pcUiGeneralData.has("sdkListShow") && pcUiGeneralData.optBoolean("sdkListShow")) {
                    setTextStyle(sdkListProps, headerTitleJson);
                    sdkListProps.text = pcUiGeneralData.optString("sdkListLabel");
                } else {
                    sdkListProps.visibility = View.GONE;
                }
                pcUiData.T.b = sdkListProps;
                pcUiData.j = pcUiGeneralData.optBoolean("showOTLogo");
                // Each default applies only when the key is missing. A present but empty value
                // stays empty.
                pcUiData.r = pcUiGeneralData.optString("clearButtonAnnouncement", "Filters cleared, no items selected");
                pcUiData.q = pcUiGeneralData.optString("alphabeticFilterAriaLabel", "Filter <X> through <Y>");
                pcUiData.s = pcUiGeneralData.optString("copyConfirmationAriaLabel", "Data copied to clipboard");

                // The always-active label is built only when styling has it, so the required-key
                // checks in getAlwaysActiveLabel never run otherwise.
                if (styling.has("alwaysActiveLabel")) {
                    pcUiData.I = getAlwaysActiveLabel(styling);
                }

                // F starts as the summary description and is reused for the data-subject-id
                // description below, which replaces its text or hides it.
                if (pcData.has("summary")) {
                    JSONObject pcSummaryData = pcData.getJSONObject("summary");
                    pcUiData.y = getTextProperty("title", pcSummaryData);
                    pcUiData.z = getTextProperty("description", pcSummaryData);
                    pcUiData.F = getTextProperty("description", pcSummaryData);
                }

                // pc group item data
                if (styling.has("itemTitle")) {
                    // The item style is required to have textColor, textColorDark, textAlign and
                    // fontSize. The item color h is set only for a non-null color.
                    JSONObject pcItemsData = styling.getJSONObject("itemTitle");
                    pcUiData.H = getItemTextProperty(pcItemsData);
                    String itemTextColor = (String) pcUiData.H.textColor;
                    if (itemTextColor != null) {
                        pcUiData.h = itemTextColor;
                    }

                    boolean hasDsIdDetails = pcData.has("dsIdDetails");
                    com.lansano.otpublishers.headless.UI.UIProperty.e copyButton = pcUiData.U;
                    // Data subject id section is shown only when present in the json
                    if (hasDsIdDetails) {
                        // V "true" marks the section present. B, D and E are built from the item
                        // style and each gets its own text.
                        pcUiData.V = "true";
                        JSONObject dsIdJson = pcData.getJSONObject("dsIdDetails");
                        pcUiData.B = getItemTextProperty(pcItemsData);
                        pcUiData.B.text = dsIdJson.optString("dsidText");
                        pcUiData.D = getItemTextProperty(pcItemsData);
                        pcUiData.E = getItemTextProperty(pcItemsData);
                        pcUiData.A.text = dsIdJson.optString("titleText");

                        // A missing timestamp title hides both the title C and the timestamp value
                        // D.
                        String timestampTitleText = dsIdJson.optString("timestampTitleText");
                        if (timestampTitleText != null && timestampTitleText.length() != 0) {
                            pcUiData.C.text = timestampTitleText;
                        } else {
                            pcUiData.C.visibility = View.GONE;
                            pcUiData.D.visibility = View.GONE;
                        }

                        pcUiData.Y = dsIdJson.optBoolean("showDividerBar");
                        pcUiData.E.text = dsIdJson.optString("notYetConsentedText");
                        String descriptionText = dsIdJson.optString("descriptionText");
                        if (descriptionText != null && descriptionText.length() != 0) {
                            pcUiData.F.text = descriptionText;
                        } else {
                            pcUiData.F.visibility = View.GONE;
                        }
                        copyButton.b = dsIdJson.optString("copyButtonVoiceOverLabel");

                        // The last-consent timestamp is read from the same kind of store that the
                        // other methods resolve.
                        Context appContext = this.context;
                        SharedPreferences otCmpPref = appContext.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                                0);
                        SharedPreferences defaultPreferences;
                        SharedPreferences profilePreferences;
                        boolean isMultiProfileEnabled;
                        // Three-way store choice: with j.a and i.L(appContext), the store comes
                        // from i.d. Without i.L, the base file is kept. With i.L but not j.a, a
                        // mode-byte-1 store is built from the active profile id.
                        if (CmpUtils.useCmpFlow && ActiveProfileHelper.isMultiProfileEnabled(appContext)) {
                            String activeprofileId = otCmpPref.getString("OT_ACTIVE_PROFILE_ID", "");
                            defaultPreferences = new com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences(appContext, otCmpPref, activeprofileId);
                            profilePreferences = null;
                            isMultiProfileEnabled = true;
                        } else if (!ActiveProfileHelper.isMultiProfileEnabled(appContext)) {
                            defaultPreferences = null;
                            profilePreferences = null;
                            isMultiProfileEnabled = false;
                        } else {
                            String activeprofileId = otCmpPref.getString("OT_ACTIVE_PROFILE_ID", "");
                            profilePreferences = new com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences(appContext,
                                    otCmpPref, activeprofileId, (byte) 1);
                            defaultPreferences = null;
                            isMultiProfileEnabled = true;
                        }
                        if (CmpUtils.useCmpFlow && isMultiProfileEnabled) {
                            otCmpPref = defaultPreferences;
                        } else if (isMultiProfileEnabled) {
                            otCmpPref = profilePreferences;
                        }
                        // The timestamp is read with a null default so that an unset value goes to
                        // the "not yet consented" text.
                        String timestamp = otCmpPref.getString("OT_CMP_LAST_CONSENTED_DATE", null);
                        long savedConsentDateSinceEpoch;
                        // Instant.parse needs API 26 (Build.VERSION_CODES.O), and it expects an
                        // ISO-8601 instant. On older devices the value is treated as 0 and the
                        // "not yet consented" text shows. A string Instant.parse cannot read
                        // throws and escapes the method.
                        if (timestamp != null && !com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(timestamp)
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            savedConsentDateSinceEpoch = Instant.parse(timestamp).toEpochMilli();
                        } else {
                            savedConsentDateSinceEpoch = 0L;
                        }

                        String timeStampFinalVal;
                        // Only a non-zero epoch value is formatted, in the device's default time
                        // zone. Exactly 0 shows notYetConsentedText.
                        if (savedConsentDateSinceEpoch != 0L) {
                            timeStampFinalVal = com.lansano.otpublishers.headless.Internal.StringUtils.formatTimestamp(savedConsentDateSinceEpoch, true,
                                    TimeZone.getDefault());
                        } else {
                            timeStampFinalVal = dsIdJson.optString("notYetConsentedText");
                        }

                        pcUiData.D.text = timeStampFinalVal;
                    } else {
                        // Without dsIdDetails, every data-subject-id label and the copy button are
                        // hidden.
                        pcUiData.B.visibility = View.GONE;
                        pcUiData.D.visibility = View.GONE;
                        pcUiData.E.visibility = View.GONE;
                        pcUiData.A.visibility = View.GONE;
                        pcUiData.C.visibility = View.GONE;
                        pcUiData.F.visibility = View.GONE;
                        copyButton.c = View.GONE;
                    }

                    // This replaces the header-styled vendors label set earlier, so itemTitle
                    // styling wins whenever it exists.
                    TextProperties vendorsListProps = new TextProperties();
                    if (pcUiGeneralData.has("vendorsListLabel") && pcUiGeneralData.optString("vendorsListLabel") != null && pcUiGeneralData.optString("vendorsListLabel").length() != 0) {
                        setTextStyle(vendorsListProps, pcItemsData);
                        vendorsListProps.text = pcUiGeneralData.optString("vendorsListLabel");
                    } else {
                        vendorsListProps.visibility = View.GONE;
                    }
                    pcUiData.S.b = vendorsListProps;

                    // Likewise, this replaces the header-styled SDK list label set earlier.
                    TextProperties itemSdkListProps = new TextProperties();
                    if (pcUiGeneralData.has("sdkListShow") && pcUiGeneralData.optBoolean("sdkListShow")) {
                        setTextStyle(itemSdkListProps, pcItemsData);
                        itemSdkListProps.text = pcUiGeneralData.optString("sdkListLabel");
                    } else {
                        itemSdkListProps.visibility = View.GONE;
                    }
                    pcUiData.T.b = itemSdkListProps;
                }
            }

            // Logo
            d logoProp = new d((byte) 2);
            // With a logo object present, the logo is marked shown and visible; the URL and
            // voice-over text default to "". Without one, it is View.GONE.
            if (pcData.has("logo")) {
                logoProp.b = "true";
                logoProp.d = View.VISIBLE;
                JSONObject logo = pcData.getJSONObject("logo");
                logoProp.c = logo.optString("url", "");
                logoProp.e = logo.optString("logoVoiceOverText", "");
            } else {
                logoProp.d = View.GONE;
            }
            pcUiData.O = logoProp;

            // Footer
            if (pcData.has("buttons")) {
                // The footer buttons come from getButtonProperty, so a missing key yields a hidden
                // button rather than null.
                JSONObject footerData = pcData.getJSONObject("buttons");
                pcUiData.K = getButtonProperty("acceptAll", footerData);
                pcUiData.L = getButtonProperty("rejectAll", footerData);
                pcUiData.M = getButtonProperty("savePreferencesButton", footerData);
                // The back button is replaced only when buttons.backButton exists.
                pcUiData.N = getCloseButtonProperty(footerData);
                if (footerData.has("backButton")) {
                    JSONObject backBtnJson = footerData.getJSONObject("backButton");
                    pcUiData.Z = getBackButtonProperty(backBtnJson);
                }
            }

            // Policy Link
            if (pcData.has("links")) {
                // The policy link is replaced only when pcUIData has links; getLinkProperty hides
                // it when the policyLink object is missing.
                JSONObject pcLinksJSON = pcData.getJSONObject("links");
                pcUiData.R = getLinkProperty("policyLink", pcLinksJSON);
            }

            // When the always-active mode is enabled, everything below is skipped: focus colors,
            // filter clear text, menu, vendor section labels and aria labels keep their defaults.
            if (!isAlwaysActiveEnabled) {
                boolean showButtonBorder = pcUiGeneralData.optBoolean("buttonBorderShow");
                if (pcUiGeneralData.has("buttonFocusColor")) {
                    String focusColor = pcUiGeneralData.optString("buttonFocusColor");
                    // These writes change the footer buttons built from the buttons block above.
                    pcUiData.M.i = focusColor;
                    pcUiData.K.i = focusColor;
                    pcUiData.L.i = focusColor;
                    pcUiData.N.i.i = focusColor;
                }
                if (pcUiGeneralData.has("buttonFocusTextColor")) {
                    String focusTextColor = pcUiGeneralData.optString("buttonFocusTextColor");
                    com.lansano.otpublishers.headless.UI.UIProperty.b savePreferencesButton = pcUiData.M;
                    savePreferencesButton.j = focusTextColor;
                    com.lansano.otpublishers.headless.UI.UIProperty.b acceptAllButton = pcUiData.K;
                    acceptAllButton.j = focusTextColor;
                    com.lansano.otpublishers.headless.UI.UIProperty.b rejectAllButton = pcUiData.L;
                    rejectAllButton.j = focusTextColor;
                    com.lansano.otpublishers.headless.UI.UIProperty.b closeText = pcUiData.N.i;
                    closeText.j = focusTextColor;
                    // With borders shown, the focus text color also becomes each button's border
                    // color k, and each normal text color c is copied into d.
                    if (showButtonBorder) {
                        savePreferencesButton.k = focusTextColor;
                        acceptAllButton.k = focusTextColor;
                        rejectAllButton.k = focusTextColor;
                        closeText.k = focusTextColor;
                        String savePreferencesTextColor = savePreferencesButton.c;
                        if (savePreferencesTextColor != null) {
                            savePreferencesButton.d = savePreferencesTextColor;
                        }
                        String acceptAllTextColor = acceptAllButton.c;
                        if (acceptAllTextColor != null) {
                            acceptAllButton.d = acceptAllTextColor;
                        }
                        String rejectAllTextColor = rejectAllButton.c;
                        if (rejectAllTextColor != null) {
                            rejectAllButton.d = rejectAllTextColor;
                        }
                        String closeTextColor = closeText.c;
                        if (closeTextColor != null) {
                            // An empty close text color is treated like null, so d is set only for
                            // a non-empty color.
                            if (closeTextColor.length() <= 0) {
                                closeTextColor = null;
                            }
                            if (closeTextColor != null) {
                                pcUiData.N.i.d = closeTextColor;
                            }
                        }
                    }
                }
                JSONObject filterDetails = pcData.optJSONObject("filter");
                // The filter clear text is set only when g.u0 returns false for the filter object.
                if (!g.u0(filterDetails)) {
                    pcUiData.w = filterDetails != null ? filterDetails.optString("filterClearText") : null;
                }

                // Menu
                if (pcData.has("menu")) {
                    // The menu gets a new MenuUIProperty whose six colors are copied raw, with no
                    // dark-mode variant.
                    JSONObject menuProps = pcData.getJSONObject("menu");
                    pcUiData.P = new MenuUIProperty((byte) 8);
                    pcUiData.P.color = menuProps.optString("color");
                    pcUiData.P.textColor = menuProps.optString("textColor");
                    pcUiData.P.focusColor = menuProps.optString("focusColor");
                    pcUiData.P.focusTextColor = menuProps.optString("focusTextColor");
                    pcUiData.P.activeColor = menuProps.optString("activeColor");
                    pcUiData.P.activeTextColor = menuProps.optString("activeTextColor");
                }

                // Vendors List label for IAB Vendors section
                if (pcUiGeneralData.has("iabVendorsLabel")) {
                    // The vendor section labels are set only when their keys exist; otherwise they
                    // keep their defaults.
                    pcUiData.p = pcUiGeneralData.optString("iabVendorsLabel");
                }

                // Vendors List label for Google Vendors section
                if (pcUiGeneralData.has("googleVendorsLabel")) {
                    pcUiData.o = pcUiGeneralData.optString("googleVendorsLabel");
                }
                // The defaults apply only to missing keys, and the heading label defaults to "".
                pcUiData.v = pcUiGeneralData.optString("qrCodeAriaLabel", "QR Code Image");
                pcUiData.u = pcUiGeneralData.optString("headingAriaLabel", "");
                pcUiData.t = pcUiGeneralData.optString("filterAriaLabel", "Filter");
                pcUiData.x = pcUiGeneralData.optString("selectedAriaLabel", "Selected");
            }
        }
        // appConfig is optional. Without it, templateType is null and the IAB2V2 check below is
        // false.
        JSONObject appInfo = pcUIJSON.optJSONObject("appConfig");
        boolean useRtl = pcUiGeneralData.optBoolean("useRTL");
        String consentText = pcUiGeneralData.optString("consentText");
        String legitInterestText = pcUiGeneralData.optString("legitInterestText");
        String illustrationsTitleText = pcUiGeneralData.optString("illustrationsTitleText");
        String allowAllConsentText = pcUiGeneralData.optString("allowAllConsentText");
        boolean showOtLogo = pcUiGeneralData.optBoolean("showOTLogo");
        String iabSdkListLabel = pcUiGeneralData.optString("sdkListLabel");
        boolean isSdkLevelOptoutShow = pcUiGeneralData.optBoolean("sdkLevelOptOutShow");
        boolean isButtonBorderShow = pcUiGeneralData.optBoolean("buttonBorderShow");
        // The template type is compared ignoring case, so "iab2v2" matches too.
        String templateType = appInfo != null ? appInfo.optString("templateType", "") : null;
        boolean isIabV2Flow = templateType != null && templateType.equalsIgnoreCase("IAB2V2");

        // These constructor values are read from pcUiGeneralData, which is the empty default when
        // general or the whole pcUIData was absent, giving "" and false.
        com.lansano.otpublishers.headless.cmp.ui.datamodels.a dataModel = new com.lansano.otpublishers.headless.cmp.ui.datamodels.a(useRtl, isIabV2Flow, consentText, legitInterestText,
                illustrationsTitleText, allowAllConsentText, isSdkLevelOptoutShow, iabSdkListLabel, isButtonBorderShow, showOtLogo, pcUiData);
        return dataModel;
    }

    /**
     * Reads OT_CMP_VENDOR_DATA from the resolved store (same choice as getBannerProperty) and
     * builds the vendor list model. It returns null unless stored data exists and has
     * vendorListUIData with general and vendorDetailsUIData, and the response has appConfig.
     */
    public com.lansano.otpublishers.headless.cmp.ui.datamodels.c getVendorListData() {
        try {
            Context appContext = context;
            SharedPreferences otCmpPref = appContext.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                    0);
            boolean useCmpFlow = CmpUtils.useCmpFlow;
            SharedPreferences defaultPreferences;
            boolean isMultiProfileEnabled;
            SharedPreferences profilePreferences;
            profileCheck:
            {
                if (useCmpFlow) {
                    SharedPreferences defaultUserPrefs = (useCmpFlow ? new PreferenceStore(appContext, ".OT_CMP_DEFAULT_USER", 0)
                            : new PreferenceStore(appContext, "OTT_DEFAULT_USER", 0)).getPreferences();
                    if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, defaultUserPrefs, "OT_ENABLE_MULTI_PROFILE")) {
                        String activeprofileId = otCmpPref.getString("OT_ACTIVE_PROFILE_ID", "");
                        OTLogger.d("OTCMP", 3, "activeprofileId = " + activeprofileId);
                        defaultPreferences = new com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences(appContext,
                                otCmpPref, activeprofileId, (byte) 0);
                        isMultiProfileEnabled = true;
                        profilePreferences = null;
                        break profileCheck;
                    }
                }
                SharedPreferences defaultUserPrefs = (CmpUtils.useCmpFlow ? new PreferenceStore(appContext, ".OT_CMP_DEFAULT_USER", 0)
                        : new PreferenceStore(appContext, "OTT_DEFAULT_USER", 0)).getPreferences();
                if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, defaultUserPrefs, "OT_ENABLE_MULTI_PROFILE")) {
                    String activeprofileId = otCmpPref.getString("OT_ACTIVE_PROFILE_ID", "");
                    profilePreferences = new com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences(appContext,
                            otCmpPref, activeprofileId, (byte) 1);
                    isMultiProfileEnabled = true;
                    defaultPreferences = null;
                } else {
                    isMultiProfileEnabled = false;
                    defaultPreferences = null;
                    profilePreferences = null;
                }
            }
            if (CmpUtils.useCmpFlow && isMultiProfileEnabled) {
                otCmpPref = defaultPreferences;
            } else if (isMultiProfileEnabled) {
                otCmpPref = profilePreferences;
            }

            // Vendor list offline data
            String vendorListResponse = otCmpPref.getString("OT_CMP_VENDOR_DATA", "");
            // The empty default skips parsing when nothing is stored, and the method then returns
            // null.
            if (vendorListResponse != null && vendorListResponse.length() != 0) {
                JSONObject vendorListJson = new JSONObject(vendorListResponse);

                // The UI property is built before the presence checks, so it is computed even when
                // the method later returns null.
                VendorListUIProperty vendorListUIProperty = getVendorListProperty(vendorListJson, false, null);

                if (vendorListJson.has("vendorListUIData")) {
                    JSONObject vlData = vendorListJson.getJSONObject("vendorListUIData");
                    // Vendors UI property
                    JSONObject vendorsDetailsUIData = vlData.optJSONObject("vendorDetailsUIData");
                    // App Info property
                    JSONObject appInfo = vendorListJson.optJSONObject("appConfig");
                    // Vendor list data
                    JSONObject vendorListData = vlData.optJSONObject("general");

                    // All three objects must be present, or the method returns null even though
                    // vendorListUIData exists.
                    if (vendorListData != null && vendorsDetailsUIData != null && appInfo != null) {
                        boolean isRtl = vendorListData.optBoolean("useRTL");
                        String consentText = vendorsDetailsUIData.optString("consentPurposes");
                        String legIntText = vendorsDetailsUIData.optString("legitimateInterestPurposesText");
                        String featureText = vendorsDetailsUIData.optString("features");
                        String specialFeaturesText = vendorsDetailsUIData.optString("specialFeatures");
                        String specialPurpose = vendorsDetailsUIData.optString("specialPurposes");
                        String lifeSpanText = vendorsDetailsUIData.optString("lifespan");
                        String lifeSpanDayText = vendorsDetailsUIData.optString("lifespanDay");
                        String lifeSpanDaysText = vendorsDetailsUIData.optString("lifespanDays");
                        String lifeSpanMonthText = vendorsDetailsUIData.optString("lifespanMonth");
                        String lifeSpanMonthsText = vendorsDetailsUIData.optString("lifespanMonths");
                        String vendorPrivacyText = vendorsDetailsUIData.optString("vendorsPolicyText");
                        String legalClaimPolicy = vendorsDetailsUIData.optString("legIntClaimPolicyText");
                        String disclosure = vendorsDetailsUIData.optString("disclosureTitle");
                        String nonCookieUsageText = vendorsDetailsUIData.optString("nonCookieUsageText");
                        String storageIdentifierText = vendorsDetailsUIData.optString("storageIdentifierText");
                        String storageIdentifierType = vendorsDetailsUIData.optString("storageIdentifierType");
                        String purposes = vendorsDetailsUIData.optString("storagePurposes");
                        String storageDomain = vendorsDetailsUIData.optString("storageDomain");
                        String dataDeclaration = vendorsDetailsUIData.optString("dataDeclarationText");
                        String dataRetention = vendorsDetailsUIData.optString("dataRetentionText");
                        String stdRetention = vendorsDetailsUIData.optString("dataStdRetentionText");
                        String domainUsed = vendorsDetailsUIData.optString("domainsUsed");
                        String domainUse = vendorsDetailsUIData.optString("domainUse");
                        // The template type, "IAB2V2" and true are passed to kotlin.text.c.j, and
                        // its result is the iabV2 flag.
                        boolean isIabV2Flow = kotlin.text.StringsKt.equals(
                                appInfo.optString("templateType", ""), "IAB2V2", true
                        );
                        String sdkLink = vendorsDetailsUIData.optString("sdkListText");
                        String generalVendorsPolicyLink = vendorListData.optString("generalVendorsPolicyText");
                        // The general-vendor toggles default to hidden (false) when the key is
                        // absent.
                        boolean showTogglesForGeneralVendors = vendorListData.optBoolean("showTogglesForGeneralVendors", false);

                        com.lansano.otpublishers.headless.cmp.ui.datamodels.c vendorListUiData = new com.lansano.otpublishers.headless.cmp.ui.datamodels.c(isRtl, isIabV2Flow,
                                vendorPrivacyText, legalClaimPolicy, consentText, legIntText, specialPurpose,
                                specialFeaturesText, featureText, lifeSpanText, lifeSpanDayText, lifeSpanDaysText, lifeSpanMonthText, lifeSpanMonthsText,
                                disclosure, nonCookieUsageText, purposes, storageDomain, storageIdentifierText, storageIdentifierType,
                                dataRetention, dataDeclaration, stdRetention, domainUsed, domainUse, sdkLink, generalVendorsPolicyLink, showTogglesForGeneralVendors, vendorListUIProperty);
                        return vendorListUiData;
                    }
                }
            }
            // Reached when nothing is stored, vendorListUIData is absent, or one of the three
            // objects is missing.
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Styles textPrpoperty from json and leaves its text alone. textColor, textColorDark,
     * textAlign and fontSize are required, and getString throws JSONException for any missing one.
     */
    public void setTextStyle(TextProperties textPrpoperty, JSONObject json) throws JSONException {
        String textColor = json.getString("textColor");
        String bColor = json.getString("textColorDark");
        textPrpoperty.textColor = g.o(themeMode, textColor, bColor);
        // A missing "show" gives false, so the flag becomes "false".
        textPrpoperty.visibleFlag = String.valueOf(json.optBoolean("show"));
        textPrpoperty.textAlign = g.w0(json.getString("textAlign"));
        ((d) textPrpoperty.fontProperty).c = json.getString("fontSize");
    }

    /**
     * Builds the group detail texts, links and checkbox labels for one purpose group, then stores
     * them in viewModel.l and viewModel.n. pcJSON must contain pcUIData, because optJSONObject can
     * return null and has() is called on it directly. viewModel.k.y must already be set before
     * this is called.
     */
    public void setGroupProperties(JSONObject pcJSON, JSONObject itemDetails, com.lansano.otpublishers.headless.cmp.ui.datamodels.a viewModel, boolean isVendorListUiDisabled) throws JSONException {
        com.lansano.otpublishers.headless.UI.UIProperty.g updatedTextVal = new com.lansano.otpublishers.headless.UI.UIProperty.g((byte) 0);

        JSONObject pcData = pcJSON.optJSONObject("pcUIData");
        if (pcData.has("general")) {
            JSONObject generalData = pcData.getJSONObject("general");
            // A back button from general is replaced below when pcUIData also has buttons.
            if (generalData.has("backButton")) {
                JSONObject backBtnJson = generalData.getJSONObject("backButton");
                updatedTextVal.q = getBackButtonProperty(backBtnJson);
            }
            updatedTextVal.b = g.o(themeMode, generalData.optString("backgroundColor"), generalData.optString("backgroundColorDark"));
            updatedTextVal.d = g.o(themeMode, generalData.optString("toggleActiveColor"), generalData.optString("toggleActiveColorDark"));
            updatedTextVal.e = g.o(themeMode, generalData.optString("toggleInactiveColor"), generalData.optString("toggleInactiveColorDark"));
        }
        // Empty defaults let the later optString reads return "" when purposeTree, styling or a
        // styling part is missing.
        JSONObject sdkLink = new JSONObject();
        JSONObject itemTitleJson = new JSONObject();
        JSONObject descJson = new JSONObject();
        JSONObject checkboxTextsJson = new JSONObject();

        if (pcData.has("purposeTree")) {
            JSONObject styling = pcData.getJSONObject("purposeTree").optJSONObject("styling");
            if (styling != null) {
                JSONObject categoryItemTextProperty = styling.optJSONObject("itemTitle");
                if (categoryItemTextProperty != null) {
                    itemTitleJson = categoryItemTextProperty;
                }
                JSONObject detailsLinks = styling.optJSONObject("itemDetailsLinks");
                if (detailsLinks != null) {
                    sdkLink = detailsLinks;
                }
                JSONObject itemDescription = styling.optJSONObject("itemDescription");
                if (itemDescription != null) {
                    descJson = itemDescription;
                }
                // Normalised to an empty object so the checkbox text reads below never see null.
                checkboxTextsJson = styling.optJSONObject("itemDetailsConsentCheckboxInfo");
                if (checkboxTextsJson == null) {
                    checkboxTextsJson = new JSONObject();
                }
            }

            // getItemTextProperty requires the four style keys. When itemTitle is missing, the
            // empty object is passed and getString throws JSONException.
            TextProperties groupNameProp = getItemTextProperty(itemTitleJson);
            groupNameProp.text = itemDetails.optString("groupName");
            String groupName = (String) groupNameProp.text;
            // The font is the same object as viewModel.k.y's font, not a copy, so changes through
            // either reference show in both.
            groupNameProp.fontProperty = (d) viewModel.k.y.fontProperty;
            updatedTextVal.l = groupNameProp;

            // The header title is a second item-styled instance with the same group name, so its
            // style can change without affecting the group name label.
            TextProperties headerTitle = getItemTextProperty(itemTitleJson);
            headerTitle.text = groupName;
            updatedTextVal.m = headerTitle;

            TextProperties groupDescProp = getItemTextProperty(descJson);
            String groupDesc = itemDetails.optString("groupDescription");
            String groupDescLegal = itemDetails.optString("descriptionLegal");
            // The legal description wins when non-empty. For example, groupDescription "Ads" and
            // descriptionLegal "Ads (legal)" give "Ads (legal)", while an empty legal text gives
            // "Ads".
            groupDescProp.text = groupDescLegal != null && groupDescLegal.length() != 0 ? groupDescLegal : groupDesc;
            updatedTextVal.n = groupDescProp;

            // Uses buttons.backButton only when present; optJSONObject returns null when it is absent.
            JSONObject buttonData = pcData.optJSONObject("buttons");
            if (buttonData != null) {
                JSONObject backBtnJson = buttonData.optJSONObject("backButton");
                if (backBtnJson != null) {
                    updatedTextVal.q = getBackButtonProperty(backBtnJson);
                }
            }

            // Uses the styling read above. The label is built only when styling has
            // alwaysActiveLabel, which must then be complete, or this throws.
            if (styling != null && styling.has("alwaysActiveLabel")) {
                updatedTextVal.r = getAlwaysActiveLabel(styling);
            }

            JSONObject generalData = pcData.optJSONObject("general");
            // The consent and legitimate-interest labels use the item description style. Their
            // texts come from general only when it exists.
            TextProperties consentProps = getItemTextProperty(descJson);
            if (generalData != null) {
                consentProps.text = generalData.optString("consentText");
            }
            updatedTextVal.o = consentProps;

            TextProperties legitIntProps = getItemTextProperty(descJson);
            if (generalData != null) {
                legitIntProps.text = generalData.optString("legitInterestText");
            }
            updatedTextVal.p = legitIntProps;
        }

        if (pcData.has("links")) {
            JSONObject links = pcData.getJSONObject("links");
            // Three separate calls give each link its own property and text object, because each
            // text below is overwritten with a different label.
            o sdkLinkProps = getLinkProperty("policyLink", links);
            o venListLinkProps = getLinkProperty("policyLink", links);
            o fullLegalTextLink = getLinkProperty("policyLink", links);

            String sdkText = sdkLink.optString("sdkListText");
            TextProperties sdkLinkText = (TextProperties) sdkLinkProps.b;
            // Each link is visible only for a non-empty text, so with an empty sdkListText the SDK
            // link is View.GONE.
            sdkLinkText.visibility = sdkText != null && sdkText.length() != 0 ? View.VISIBLE : View.GONE;
            ((TextProperties) sdkLinkProps.b).text = sdkText;

            String vlText = sdkLink.optString("vendorListText");
            TextProperties vendorListLinkText = (TextProperties) venListLinkProps.b;
            vendorListLinkText.text = vlText;
            vendorListLinkText.visibility = vlText != null && vlText.length() != 0 ? View.VISIBLE : View.GONE;

            String fullLegalText = sdkLink.optString("fullLegalText");
            TextProperties fullLegalLinkText = (TextProperties) fullLegalTextLink.b;
            fullLegalLinkText.text = fullLegalText;
            fullLegalLinkText.visibility = fullLegalText == null || fullLegalText.length() == 0 ? View.GONE : View.VISIBLE;

            updatedTextVal.s = sdkLinkProps;
            updatedTextVal.t = venListLinkProps;
            updatedTextVal.u = fullLegalTextLink;
        }

        // The checkbox labels are copied only while the vendor list UI is enabled. A missing key
        // gives "".
        if (!isVendorListUiDisabled) {
            updatedTextVal.k = checkboxTextsJson.optString("activeText");
            updatedTextVal.j = checkboxTextsJson.optString("inActiveText");
            updatedTextVal.i = checkboxTextsJson.optString("interactionChoiceText");
            updatedTextVal.h = checkboxTextsJson.optString("subCategoryHeaderText");
        }

        // The group model from j.i then gets its position, detail description and general vendor
        // list text from itemDetailsLinks. The last of these defaults to "".
        com.lansano.otpublishers.headless.cmp.ui.datamodels.b groupUIProperty = j.i(itemDetails);

        groupUIProperty.g = sdkLink.optString("position");
        groupUIProperty.b = sdkLink.optString("descriptionDetails");
        groupUIProperty.n = sdkLink.optString("generalVendorListText", "");

        // Both results replace whatever viewModel held before; nothing is merged.
        viewModel.l = updatedTextVal;
        viewModel.n = groupUIProperty;
    }

    /**
     * Builds a link from vendorDetailsUIData[tagName]. When g.u0 returns false for that object,
     * the link is marked shown ("true") with URL, voice-over text and a styled text. Otherwise
     * only its default text property is set to View.GONE.
     */
    public o getLinkProperty(String tagName, JSONObject vendorDetailsUIData) {
        o policyLink = new o();
        JSONObject linkVendorDetailJSON = vendorDetailsUIData.optJSONObject(tagName);
        // A missing tag gives null from optJSONObject, which is passed to g.u0 as it is.
        if (!g.u0(linkVendorDetailJSON)) {
            policyLink.d = "true";
            policyLink.c = linkVendorDetailJSON.optString("url");
            policyLink.e = linkVendorDetailJSON.optString("linkVoiceOverText");

            TextProperties tempProps = new TextProperties();
            tempProps.text = linkVendorDetailJSON.optString("text");
            String linkTextColor = linkVendorDetailJSON.optString("textColor");
            String linkTextColorDark = linkVendorDetailJSON.optString("textColorDark");
            tempProps.textColor = g.o(themeMode, linkTextColor, linkTextColorDark);
            tempProps.textAlign = g.w0(linkVendorDetailJSON.optString("textAlign"));
            ((d) tempProps.fontProperty).c = linkVendorDetailJSON.optString("fontSize");
            policyLink.b = tempProps;
            return policyLink;
        }
        ((TextProperties) policyLink.b).visibility = View.GONE;
        return policyLink;
    }

    /**
     * Builds the close button from rootObject.closeButton. It ends in one of three cases: image
     * only (showText false), text shown as a link, or a styled text button. Without closeButton, f
     * and the text are View.GONE. In every path the button flag d starts "true", and only the link
     * case sets it to "false".
     */
    public com.lansano.otpublishers.headless.UI.UIProperty.c getCloseButtonProperty(JSONObject rootObject) throws JSONException {
        com.lansano.otpublishers.headless.UI.UIProperty.c btnProp = new com.lansano.otpublishers.headless.UI.UIProperty.c();
        btnProp.d = "true";
        if (rootObject.has("closeButton")) {
            JSONObject closeButton = rootObject.getJSONObject("closeButton");

            boolean showText = closeButton.optBoolean("showText");
            final boolean isAlwaysActiveDisplayedAsLink = closeButton.optBoolean("showAsLink");

            // When text is off, the image is visible, the text is GONE, and the method returns
            // early, so the final GONE for h does not apply.
            if (!showText) {
                // Use image property if text is disabled
                com.lansano.otpublishers.headless.UI.UIProperty.e imgProperty = new com.lansano.otpublishers.headless.UI.UIProperty.e();
                imgProperty.c = View.VISIBLE;
                btnProp.i.l = View.GONE;
                imgProperty.a = g.o(themeMode, closeButton.optString("imgcolor"), closeButton.optString("imgcolorDark"));
                imgProperty.b = closeButton.optString("closeBtnVoiceOverText");
                btnProp.h = imgProperty;
                return btnProp;
            }

            com.lansano.otpublishers.headless.UI.UIProperty.b btnTextProperty = new com.lansano.otpublishers.headless.UI.UIProperty.b();
            btnTextProperty.g = closeButton.optString("text");
            btnTextProperty.c = g.o(themeMode, closeButton.optString("textColor"), closeButton.optString("textColorDark"));
            btnTextProperty.a.c = closeButton.optString("fontSize");

            // As a link, the text is not drawn as a button (l GONE, d "false") and no background
            // or radius is set. Otherwise the background color and border radius are copied.
            if (isAlwaysActiveDisplayedAsLink) {
                btnProp.g = true;
                btnTextProperty.l = View.GONE;
                btnProp.d = "false";
            } else {
                btnTextProperty.b = g.o(themeMode, closeButton.optString("color"), closeButton.optString("colorDark"));
                btnTextProperty.f = closeButton.optString("borderRadius");
            }

            btnProp.i = btnTextProperty;
        } else {
            // The no-closeButton path still reaches the final line, so the image is hidden too.
            btnProp.f = View.GONE;
            btnProp.i.l = View.GONE;
        }

        // Hides the default image property whenever text or no button is used; only the early
        // return leaves an image visible.
        btnProp.h.c = View.GONE;

        return btnProp;
    }

    /**
     * Builds a text style from textTagJsonObject[key]. visibleFlag is "true" or "false" depending
     * only on whether the key exists. When it exists, visibility, text, font size, colors and
     * alignment are set from optional keys that default to "".
     */
    public TextProperties getTextProperty(String key, JSONObject textTagJsonObject) throws JSONException {
        TextProperties textPrpoperty = new TextProperties();
        boolean hasValidValue = textTagJsonObject.has(key);
        textPrpoperty.visibleFlag = String.valueOf(hasValidValue);

        if (hasValidValue) {
            JSONObject styling = textTagJsonObject.getJSONObject(key);
            textPrpoperty.visibility = View.VISIBLE;
            textPrpoperty.text = styling.optString("text");
            ((d) textPrpoperty.fontProperty).c = styling.optString("fontSize");

            String textColor = styling.optString("textColor");
            String textColorDark = styling.optString("textColorDark");
            textPrpoperty.textColor = g.o(themeMode, textColor, textColorDark);

            textPrpoperty.textAlign = g.w0(styling.optString("textAlign"));
        }
        return textPrpoperty;
    }

    /**
     * The color and voice-over text use optString, so missing keys give "" rather than an
     * exception.
     */
    public com.lansano.otpublishers.headless.UI.UIProperty.e getBackButtonProperty(JSONObject pcJsonData) {
        com.lansano.otpublishers.headless.UI.UIProperty.e backButtonProps = new com.lansano.otpublishers.headless.UI.UIProperty.e();
        String btnColor = pcJsonData.optString("color");
        String btnColorDark = pcJsonData.optString("colorDark");
        backButtonProps.a = g.o(themeMode, btnColor, btnColorDark);
        backButtonProps.b = pcJsonData.optString("backBtnVoiceOverText");
        return backButtonProps;
    }

    /**
     * Copies color, alignment and font size into a new TextProperties, with no text or visibility.
     * Every key is required, and getString throws JSONException for any missing one.
     */
    public TextProperties getItemTextProperty(JSONObject categoryItemTextProperty) throws JSONException {
        TextProperties headerTitle = new TextProperties();

        String textColor = categoryItemTextProperty.getString("textColor");
        String bColor = categoryItemTextProperty.getString("textColorDark");
        headerTitle.textColor = g.o(themeMode, textColor, bColor);

        headerTitle.textAlign = g.w0(categoryItemTextProperty.getString("textAlign"));

        ((d) headerTitle.fontProperty).c = categoryItemTextProperty.getString("fontSize");
        return headerTitle;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable leaves unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(...) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
