/*
 * Builds a GPP section bit string for the Colorado template (version 1) from JSON server data held
 * in SharedPreferences, and saves the result under an app preference key. computeColoradoString is
 * the entry point: it checks the GPP-enabled flag and the effective template type, then calls
 * buildColoradoString and stores a non-empty result. buildColoradoString picks the preference
 * source (SDK-level, profile or active profile) from the CMP and multi-profile flags and reads the
 * stored JSON. It turns category ids into notice and opt-out values through GppEncoder, renders
 * each as a fixed-width binary field and hands the ordered fields to the formatter.
 */
package com.lansano.otpublishers.headless.gpp.templates;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.Internal.Helper.ActiveProfileHelper;
import com.lansano.otpublishers.headless.Internal.Helper.DeviceHelper;
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2;
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper3;
import com.lansano.otpublishers.headless.Internal.JsonUtils;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.Preferences.AppPreferenceStore;
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory;
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences;
import com.lansano.otpublishers.headless.Internal.StringUtils;
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper;
import com.lansano.otpublishers.headless.gpp.BinaryStringUtils;
import com.lansano.otpublishers.headless.gpp.GppDataStorage;
import com.lansano.otpublishers.headless.gpp.GppEncoder;
import com.lansano.otpublishers.headless.gpp.GppFieldSelector;
import com.lansano.otpublishers.headless.gpp.GppStringFormatter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * <p>
 * Colorado consent string builder(Version = 1)
 *
 */
public final class ColoradoGppStringBuilder {
    /**
     * Context used to open every preference store and encoder, so all reads and the final write go
     * through it.
     */
    public final Context context;

    public ColoradoGppStringBuilder(Context context) {
        this.context = context;
    }

    /**
     * Builds the Colorado (V1) gpp string and stores it when gpp is enabled
     * and the Colorado template is in use.
     */
    public final void computeColoradoString() {
        // Any exception from reading preferences or building the string is caught below and only
        // logged, so callers never see a failure and nothing is stored in that case.
        try {
            // Both factories use the same user key, so the GPP flag and the template settings are
            // read from the same default-user store.
            CmpPreferenceFactory cmpStorage = new CmpPreferenceFactory(this.context, "OTT_DEFAULT_USER");
            CmpPreferenceFactory gppStorage = new CmpPreferenceFactory(this.context, "OTT_DEFAULT_USER");
            new GppDataStorage(this.context);

            // check if gpp is enabled
            if (!gppStorage.getPreferences().getBoolean("OT_GPP_IS_ENABLED", false)) {
                return;
            }

            // build the consent string
            String templateType = cmpStorage.getPreferences().getString("OT_TEMPLATE_TYPE", "");
            // A null or empty stored type becomes the empty string, which never matches COLORADO
            // below.
            String templateTypeToUse = StringUtils.isNullOrEmpty(templateType) ? "" : templateType;

            // the US National flag takes precedence over the stored template type
            templateTypeToUse = (cmpStorage.getPreferences().getBoolean("OT_USE_GPP_USNATIONAL", false)) ? "USNATIONAL" : templateTypeToUse;
            // Only the Colorado template continues, compared without case: a stored type of
            // "colorado" with the US National flag false passes, but with the flag true the type
            // becomes USNATIONAL and the method returns without writing.
            if (!"COLORADO".equalsIgnoreCase(templateTypeToUse)) {
                return;
            }

            String gppIabString = buildColoradoString();
            OTLogger.log("OneTrust", 4, "Gpp - CPA (Colorado) String : " + gppIabString);
            // An empty result means the stored data had no usable categoryIds; no write happens,
            // so any string saved earlier stays in place.
            if (StringUtils.isNullOrEmpty(gppIabString)) {
                return;
            }

            AppPreferenceStore store = new AppPreferenceStore(this.context);
            // A later successful run overwrites this key.
            store.saveString("IABGPP_10_String", gppIabString);
        } catch (Exception ex) {
            ErrorLogHelper3.log("computeColoradoString failed:", ex, "OneTrust", 6);
        }
    }

    /**
     * Builds the Colorado (V1) gpp section string from the stored gpp server data.
     */
    public final String buildColoradoString() throws JSONException {
        // SDK-level preferences for the default user; they hold the active profile id and are the
        // data source when multi-profile is off.
        SharedPreferences sdkLevelPreferences = this.context.getSharedPreferences("com.lansano.otpublishers.headless.preference".concat("OTT_DEFAULT_USER"), Context.MODE_PRIVATE);
        OTLogger.logMessage("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
        SharedPreferences profilePrefs = null;
        SharedPreferences activeProfilePrefs = null;
        boolean isProfileExist = false;

        // With CMP and multi-profile both on, the active profile's preferences come from
        // ActiveProfileHelper; with only multi-profile on, a ProfilePreferences for the stored
        // profile id is used instead.
        if (CmpPrefsHelper.isCmpEnabled() && DeviceHelper.isMultiProfileEnabled(this.context)) {
            String activeProfileId = sdkLevelPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
            activeProfilePrefs = ActiveProfileHelper.getActiveProfilePreferences("activeprofileId = ", activeProfileId, this.context, sdkLevelPreferences, activeProfileId);
            isProfileExist = true;
        } else if (DeviceHelper.isMultiProfileEnabled(this.context)) {
            String activeProfileId = sdkLevelPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
            isProfileExist = true;
            profilePrefs = new ProfilePreferences(this.context, sdkLevelPreferences, activeProfileId);
        }

        new GppDataStorage(this.context);
        // Starts as the SDK-level store and is replaced by the profile store chosen above only
        // when one of the profile branches ran.
        SharedPreferences gppDataPreferences = sdkLevelPreferences;
        if (CmpPrefsHelper.cmpEnabled && isProfileExist) {
            gppDataPreferences = activeProfilePrefs;
        } else if (isProfileExist) {
            gppDataPreferences = profilePrefs;
        }

        String gppData = gppDataPreferences.getString("OT_GPP_SERVER_DATA", "");
        JSONObject gppJson = new JSONObject();
        // Malformed JSON is logged and swallowed, leaving an empty object, so the method then
        // returns "" instead of throwing.
        if (!StringUtils.isNullOrEmpty(gppData)) {
            try {
                gppJson = new JSONObject(gppData);
            } catch (JSONException ex) {
                ErrorLogHelper2.log("GPPStringHandlergetGppData failed :", ex, "OneTrust", 6);

            }
        }
        // Without categoryIds there is nothing to encode; a categoryIds value that is not a JSON
        // object makes getJSONObject throw JSONException to the caller.
        if (!gppJson.has("categoryIds")) {
            return "";
        }
        JSONObject categoryIds = gppJson.getJSONObject("categoryIds");
        JSONObject jsonGeneralObject = new JSONObject();
        // general is optional; when it is absent or empty, every optBoolean and optString on it
        // below yields false or "", which turns off the sensitive data and MSPA fields.
        if (gppJson.has("general") && !JsonUtils.isEmpty(gppJson.getJSONObject("general"))) {
            jsonGeneralObject = gppJson.getJSONObject("general");
        }

        if (JsonUtils.isEmpty(categoryIds)) {
            return "";
        }


        // isCategoryConfigured drives the three notice flags and getOptOutValue supplies each
        // opt-out value. For example, sharing notice is 1 when either salePI or targetedAd is
        // configured, while the sale notice needs salePI alone.
        GppEncoder encoder = new GppEncoder(this.context);
        String salePI = categoryIds.optString("salePI");
        String shaeTarget = categoryIds.optString("targetedAd");

        // Sharing Notice
        int sharingNotice = encoder.isCategoryConfigured(salePI) || encoder.isCategoryConfigured(shaeTarget) ? 1 : 0;


        // Sale Opt Out Notice
        int sekkOptOutNotice = encoder.isCategoryConfigured(categoryIds.optString("salePI")) ? 1 : 0;

        // Targeting Ad Notice
        int targetingAdNotice = encoder.isCategoryConfigured(categoryIds.optString("targetedAd")) ? 1 : 0;

        // Sale Opt Out
        int saleOptOut = encoder.getOptOutValue(salePI);

        // Targeting Ad Opt Out
        int shareTargetingOptOut = encoder.getOptOutValue(shaeTarget);

        // Known Child Sensitive Data Consents
        int kncl = encoder.getOptOutValue(categoryIds.optString("knownChildSell"));

        // Sensitive data opt outs, only filled when sensitive data processing applies
        int st1 = 0;
        int st2 = 0;
        int st3 = 0;
        int st4 = 0;
        int st5 = 0;
        int st6 = 0;
        int st7 = 0;
        // When sensitiveDataProcessApplicable is false or missing, all seven values stay 0
        // whatever the race to biometric ids hold.
        if (jsonGeneralObject.optBoolean("sensitiveDataProcessApplicable")) {
            st1 = encoder.getOptOutValue(categoryIds.optString("race"));
            st2 = encoder.getOptOutValue(categoryIds.optString("religion"));
            st3 = encoder.getOptOutValue(categoryIds.optString("health"));
            st4 = encoder.getOptOutValue(categoryIds.optString("sexualOrientation"));
            st5 = encoder.getOptOutValue(categoryIds.optString("immigration"));
            st6 = encoder.getOptOutValue(categoryIds.optString("genetic"));
            st7 = encoder.getOptOutValue(categoryIds.optString("biometric"));
        }

        // Six values go in as pairs through GppMapPutter and sdp7 is added on its own; the key
        // array passed to concatenateFields fixes the order sdp1 to sdp7, since a HashMap keeps no
        // order.
        HashMap<String, Integer> map = new HashMap<>();
        GppMapPutter.putPair(st1, map, "sdp1", st2, "sdp2");
        GppMapPutter.putPair(st3, map, "sdp3", st4, "sdp4");
        GppMapPutter.putPair(st5, map, "sdp5", st6, "sdp6");
        map.put("sdp7", st7);
        StringBuilder stringBuilderColorado = GppEncoder.concatenateFields(map,
                new String[]{"sdp1", "sdp2", "sdp3", "sdp4", "sdp5", "sdp6", "sdp7"}
        );

        // MSPA Covered Transaction
        // MSPA applicable of Colorado is equal to the MSPA covered
        boolean mspaApplicable = jsonGeneralObject.optBoolean("isMSPAEnabled");
        // MSPA covered comes straight from isMSPAEnabled, so a missing flag encodes as not
        // covered.
        int mspaCoveredTransaction = GppEncoder.booleanToValue(mspaApplicable);

        int mspaOptOutNotice = 0;
        int mspaServiceProvOptOut = 0;

        // Both mode fields stay 0 unless MSPA applies and a mode is given. Mode "Opt-Out" gives
        // opt-out notice 1 and service provider 0; any other non-empty text gives 0 and 1, since
        // the match is case-sensitive.
        if (mspaApplicable) {
            String mspaOptionMode = jsonGeneralObject.optString("mspaOptionMode");
            if (!StringUtils.isNullOrEmpty(mspaOptionMode)) {
                mspaOptOutNotice = GppEncoder.booleanToValue("Opt-Out".equals(mspaOptionMode));
                mspaServiceProvOptOut = GppEncoder.booleanToValue(!"Opt-Out".equals(mspaOptionMode));
            }
        }

        HashMap<String, String> hashMap = new HashMap<>();
        // Version is the constant 1 in a 6-bit field; every other single value uses width 2.
        hashMap.put("Version", BinaryStringUtils.toBinaryString(1, 6));
        hashMap.put("sharingNotice", BinaryStringUtils.toBinaryString(sharingNotice, 2));
        hashMap.put("saleOptOutNotice", BinaryStringUtils.toBinaryString(sekkOptOutNotice, 2));
        hashMap.put("targetingAdNotice", BinaryStringUtils.toBinaryString(targetingAdNotice, 2));
        hashMap.put("saleOptOut", BinaryStringUtils.toBinaryString(saleOptOut, 2));
        hashMap.put("targetOptOut", BinaryStringUtils.toBinaryString(shareTargetingOptOut, 2));
        hashMap.put("knownChildApplicable", BinaryStringUtils.toBinaryString(kncl, 2));
        // Already the concatenation of the seven sensitive values, so it is stored without a
        // further width conversion.
        hashMap.put("sensitiveDataOptOut", stringBuilderColorado.toString());
        hashMap.put("mspaCovered", BinaryStringUtils.toBinaryString(mspaCoveredTransaction, 2));
        hashMap.put("mspaOptOutMode", BinaryStringUtils.toBinaryString(mspaOptOutNotice, 2));
        hashMap.put("mspaServiceProvMode", BinaryStringUtils.toBinaryString(mspaServiceProvOptOut, 2));

        // The key array sets the output order, which places sensitiveDataOptOut before
        // knownChildApplicable even though they were put in the other order; changing this array
        // changes the encoded layout.
        return GppStringFormatter.encode(GppFieldSelector.joinFields(hashMap, new String[]{"Version", "sharingNotice", "saleOptOutNotice", "targetingAdNotice", "saleOptOut",
                "targetOptOut", "sensitiveDataOptOut", "knownChildApplicable", "mspaCovered", "mspaOptOutMode", "mspaServiceProvMode"}));
    }
}
