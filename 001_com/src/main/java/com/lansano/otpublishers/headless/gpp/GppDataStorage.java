/*
 * Keeps a map of GPP preference keys to their value types and uses it to write, copy, move,
 * restore and delete those values in an AppPreferenceStore. saveGppData writes the four header
 * values. moveStoredValuesToJson and fillJsonFromStorage read every mapped key present in the
 * store into a JSONObject, and the first of them also removes the key; restoreGppFromJson writes
 * mapped keys back from such an object. backupAndClearDataFromGppKeys moves the values out and
 * saves the JSON text under OT_GPP_DATA_BACKUP in the default or active-profile preferences.
 * initKeyTypes builds the key set from the constructor, and one TCFEU2 key depends on a template
 * flag read at that moment.
 */
package com.lansano.otpublishers.headless.gpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lansano.otpublishers.headless.Internal.ConsentUtils;
import com.lansano.otpublishers.headless.Internal.StringUtils;
import com.lansano.otpublishers.headless.Internal.Helper.ActiveProfileHelper;
import com.lansano.otpublishers.headless.Internal.Helper.BooleanLogHelper;
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.Preferences.AppPreferenceStore;
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory;
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences;
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences;
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class GppDataStorage {

    /**
     * Preference keys with their types. It is a map, so that its easy to lookup
     * the value type. Also, it allows to use <code>Map.keySet()</code> during
     * cleanups.
     */
    public final HashMap<String, Integer> gppKeyTypeMap = new HashMap<>();
    
    /**
     * Boxed type tags stored as the map values; callers compare them with equals, so lookups do
     * not rely on Integer identity, and a key absent from the map yields null, which matches
     * neither tag.
     */
    public static final Integer TYPE_INT = 10;
    public static final Integer TYPE_STRING = 30;

    /**
     * Target of every write and removal; its preferences field is read directly for contains and
     * for the typed gets.
     */
    public final AppPreferenceStore preferenceStore;

    public final Context context;

    /**
     * The store and context are assigned before initKeyTypes runs, because that method reads
     * context to pick the profile preferences that hold the template flag; called earlier, it
     * would meet a null context.
     */
    public GppDataStorage(Context ctx) {
        preferenceStore = new AppPreferenceStore(ctx);
        context = ctx;
        initKeyTypes();
    }

    /**
     * Writes the header string, the section list and the current section id as given, plus a fixed
     * version of 1, with no parsing or checking and without touching gppKeyTypeMap.
     */
    public void saveGppData(String gppValue, String gppSections, String gppSectionId) {

        OTLogger.log("GppDataStorage", Log.DEBUG,
                "Saving Gpp data to default Shared Preferences");
        OTLogger.log("OneTrust", Log.DEBUG, "Gpp string: " + gppValue);
        preferenceStore.saveString("IABGPP_HDR_GppString", gppValue);

        OTLogger.log("GppDataStorage", Log.DEBUG, "Gpp version: 1");
        // saveInt takes the value first and the key second, the reverse of saveString.
        preferenceStore.saveInt(1, "IABGPP_HDR_Version");

        OTLogger.log("GppDataStorage", Log.DEBUG, "Gpp Section Ids: " +
                gppSections);
        preferenceStore.saveString("IABGPP_HDR_Sections", gppSections);

        OTLogger.log("GppDataStorage", Log.DEBUG,
                "Gpp current region section id: " + gppSectionId);
        preferenceStore.saveString("IABGPP_GppSID",
                gppSectionId);
    }

    /*
        Clean exit. Preserve GPP values in backup, they can be recovered later.
     */
    public void backupAndClearDataFromGppKeys(JSONObject backupStorage) {
        // Values leave the store before the backup is written, so a JSONException during the move
        // skips the write below and leaves the keys already moved only in the passed object.
        try {
            // 1. Backup values from gpp storage
            moveStoredValuesToJson(backupStorage);

            // 2. Save Backup to user's profile prefs
            Context ctx = context;
            // Default-user preferences file opened in private mode; it is the store used when
            // multi-profile is off and the source of OT_ACTIVE_PROFILE_ID otherwise.
            SharedPreferences defaultProfileSharedStore = ctx.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
            OTLogger.log("OTCMP", Log.ERROR, "OT_DEFAULT_USER called with cmp flow, check the flow");
            // The multi-profile switch is read as a string, defaulting to "false", from a
            // preference file whose name depends on isCmpMode, and is then passed to
            // ConsentUtils.parseBoolean.
            boolean isMultiProfileEnabled = ConsentUtils.parseBoolean(
                    (CmpPrefsHelper.isCmpMode()
                            ? new CmpPreferenceFactory(ctx, ".OT_CMP_DEFAULT_USER", 0)
                            : new CmpPreferenceFactory(ctx, "OTT_DEFAULT_USER", 0)).getPreferences().getString(
                            "OT_ENABLE_MULTI_PROFILE",
                            Boolean.FALSE.toString()));
            SharedPreferences useProfilePreferences =
                    defaultProfileSharedStore;
            String activeProfileId;
            // Three outcomes pick where the backup lands: CMP flow with multi-profile uses
            // DualSharedPreferences over the active profile id, multi-profile alone uses
            // ProfilePreferences, and otherwise the default-user store is kept; the active id
            // falls back to an empty string when unset.
            if (CmpPrefsHelper.isCmpFlow() && isMultiProfileEnabled) {
                activeProfileId = defaultProfileSharedStore.getString("OT_ACTIVE_PROFILE_ID", "");
                OTLogger.log("OTCMP", Log.DEBUG, "activeprofileId = " + activeProfileId);
                useProfilePreferences = new DualSharedPreferences(ctx,
                        defaultProfileSharedStore, activeProfileId);
            } else if (isMultiProfileEnabled) {
                activeProfileId = defaultProfileSharedStore.getString("OT_ACTIVE_PROFILE_ID", "");
                useProfilePreferences = new ProfilePreferences(ctx,
                        defaultProfileSharedStore, activeProfileId);
            }
            // apply queues the write asynchronously, so the call returns before the data reaches
            // disk; the value stored is the whole backup object as JSON text.
            useProfilePreferences.edit().putString("OT_GPP_DATA_BACKUP", backupStorage.toString()).apply();
        } catch (JSONException e) {
            ErrorLogHelper2.log("GppDataStoragebackupAndClearDataFromGppKeys failed:",
                    e,
                    "OneTrust",
                    Log.ERROR);
        }
    }

    /*
        Restore GPP values from backup.
     */
    public void restoreGppFromJson(JSONObject backupStorage) {
        // Only keys known to gppKeyTypeMap are restored: extra entries in the backup are ignored,
        // and a mapped key missing from it leaves the stored value untouched. For example, a
        // backup of {"IABGPP_HDR_Version":1,"foo":"x"} writes only the version, as an int.
        for (String key : gppKeyTypeMap.keySet()) {
            if (StringUtils.isNullOrEmpty(key)) {
                continue;
            }

            Integer expectedType = gppKeyTypeMap.get(key);

            if (backupStorage.has(key) && TYPE_INT.equals(expectedType)) {
                // optInt falls back to 0 when the backed-up value cannot be read as a number, for
                // instance the string "abc".
                preferenceStore.saveInt(backupStorage.optInt(key), key);
            }
            if (backupStorage.has(key) && TYPE_STRING.equals(expectedType)) {
                preferenceStore.saveString(key, backupStorage.optString(key));
            }
        }
    }

    /*
        Clear GPP keys from the preference store.
     */
    public void clearGppKeys() {

        // gppKeyTypeMap is public, so a map emptied elsewhere is rebuilt first and the removal
        // loop still sees every known key.
        if(gppKeyTypeMap.isEmpty()){
            initKeyTypes();
        }

        if (gppKeyTypeMap.keySet().isEmpty()) {
            return;
        }

        // removeIfPresent is called for every mapped key, whether or not the store holds it.
        for (String key : gppKeyTypeMap.keySet()) {
            if (StringUtils.isNullOrEmpty(key)) {
                continue;
            }

            preferenceStore.removeIfPresent(key);
        }
    }

    /**
     * Follows the same rebuild-then-loop pattern as clearGppKeys, but removes only keys that start
     * with IABGPP_TCFEU2_, so the header, section-string and USP1 keys stay.
     */
    public void clearTcfEu2Keys(){
        if(gppKeyTypeMap.isEmpty()){
            initKeyTypes();
        }

        if (gppKeyTypeMap.keySet().isEmpty()) {
            return;
        }

        for (String key : gppKeyTypeMap.keySet()) {
            if (StringUtils.isNullOrEmpty(key)) {
                continue;
            }

            if(key.startsWith("IABGPP_TCFEU2_")){
                preferenceStore.removeIfPresent(key);
            }
        }
    }

    /**
     * Copy stored values to json
     */
    public void fillJsonFromStorage(JSONObject json) throws JSONException {

        // Copies without removing: a mapped key is written to json only when the store contains
        // it, as an int or a string according to its tag, so the -1 and empty-string defaults are
        // not reached. An existing json entry with the same key is replaced by put.
        for (String key : gppKeyTypeMap.keySet()) {
            if (StringUtils.isNullOrEmpty(key)) {
                continue;
            }

            Integer expectedType = gppKeyTypeMap.get(key);

            if (TYPE_INT.equals(expectedType) && preferenceStore.preferences.contains(key)) {
                json.put(key, preferenceStore.preferences.getInt(key, -1));
            }
            if (TYPE_STRING.equals(expectedType) && preferenceStore.preferences.contains(key)) {
                json.put(key, preferenceStore.preferences.getString(key, ""));
            }
        }
    }

    /**
     * Move values to json
     */
    public void moveStoredValuesToJson(JSONObject json) throws JSONException {

        // Does the same copy as fillJsonFromStorage and then removes each key from the store, so
        // after a full run none of the mapped keys remain stored.
        for (String key : gppKeyTypeMap.keySet()) {
            if (StringUtils.isNullOrEmpty(key)) {
                continue;
            }

            Integer expectedType = gppKeyTypeMap.get(key);

            if (TYPE_INT.equals(expectedType) && preferenceStore.preferences.contains(key)) {
                json.put(key, preferenceStore.preferences.getInt(key, -1));
            }
            if (TYPE_STRING.equals(expectedType) && preferenceStore.preferences.contains(key)) {
                json.put(key, preferenceStore.preferences.getString(key, ""));
            }
            // Removal sits outside the type checks, so it runs even for a key absent from the
            // store or whose tag matches neither type.
            preferenceStore.removeIfPresent(key);
        }
    }

    // 10 for int, 30 for string
    public void initKeyTypes() {

        // put overwrites, so running this method again on a filled map keeps one entry per key
        // rather than adding duplicates.
        gppKeyTypeMap.put("IABGPP_HDR_GppString", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_HDR_Version", TYPE_INT);
        gppKeyTypeMap.put("IABGPP_HDR_Sections", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_GppSID", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_2_String", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_6_String", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_7_String", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_8_String", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_9_String", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_10_String", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_12_String", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_11_String", TYPE_STRING);

        gppKeyTypeMap.put("IABGPP_TCFEU2_CmpSdkID", TYPE_INT);
        gppKeyTypeMap.put("IABGPP_TCFEU2_CmpSdkVersion", TYPE_INT);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PolicyVersion", TYPE_INT);
        gppKeyTypeMap.put("IABGPP_TCFEU2_gdprApplies", TYPE_INT);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherCC", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PurposeOneTreatment", TYPE_INT);

        Context ctx = context;
        SharedPreferences defaultProfileSharedStore = ctx.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
        OTLogger.logError("OTCMP", "OT_DEFAULT_USER called with cmp flow, check the flow");
        boolean multiprofile_add = false;
        SharedPreferences useProfilePreferences =
                defaultProfileSharedStore;
        SharedPreferences cmpProfilePreferences = null;
        SharedPreferences profilePreferences = null;
        String activeProfileId;
        // The active profile id comes from the default-user store and is empty when unset; in CMP
        // mode the profile preferences are created through ActiveProfileHelper, otherwise as
        // ProfilePreferences, and multiprofile_add records that either branch ran.
        if (CmpPrefsHelper.isCmpMode() && ActiveProfileHelper.isMultiProfileEnabled(ctx)) {
            activeProfileId = defaultProfileSharedStore.getString("OT_ACTIVE_PROFILE_ID", "");
            cmpProfilePreferences = ActiveProfileHelper.createProfilePreferences("activeprofileId = ", activeProfileId, ctx,
                    defaultProfileSharedStore, activeProfileId);
            multiprofile_add = true;
        } else if (ActiveProfileHelper.isMultiProfileEnabled(ctx)) {
            activeProfileId = defaultProfileSharedStore.getString("OT_ACTIVE_PROFILE_ID", "");
            profilePreferences = new ProfilePreferences(ctx,
                    defaultProfileSharedStore, activeProfileId);
            multiprofile_add = true;
        }

        String activeProfileId1;
        SharedPreferences useCmpPreferences = ctx.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE);
        if (CmpPrefsHelper.isCmpMode() && ActiveProfileHelper.isMultiProfileEnabled(ctx) ) {
            activeProfileId1 = useCmpPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
            ActiveProfileHelper.createProfilePreferences("activeprofileId = ", activeProfileId1, ctx,
                    useCmpPreferences, activeProfileId1);
        } else if (ActiveProfileHelper.isMultiProfileEnabled(ctx) ) {
            activeProfileId1 = useCmpPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
            new ProfilePreferences(ctx,
                    useCmpPreferences, activeProfileId1);
        }
        // The template flag is read from the CMP profile preferences in CMP flow with
        // multi-profile, from the plain profile preferences when multi-profile is on otherwise,
        // and from the default-user store when multi-profile is off.
        if (CmpPrefsHelper.isCmpFlow() && multiprofile_add) useProfilePreferences = cmpProfilePreferences;
        else if (multiprofile_add) useProfilePreferences = profilePreferences;

        boolean isIab2V2TypeFlag = useProfilePreferences.getBoolean("IS_IAB2_V2_TEMPLATE_FLAG", false);
        BooleanLogHelper.log("Is iab2V2TypeFlag = ", isIab2V2TypeFlag, "IAB2V2Flow", Log.DEBUG);
        // The flag defaults to false when absent; true maps IABGPP_TCFEU2_UseNonStandardTexts and
        // false maps IABGPP_TCFEU2_UseNonStandardStacks, so a single run adds exactly one of the
        // two to the map.
        if (isIab2V2TypeFlag) {
            gppKeyTypeMap.put("IABGPP_TCFEU2_UseNonStandardTexts", TYPE_INT);
        } else {
            gppKeyTypeMap.put("IABGPP_TCFEU2_UseNonStandardStacks", TYPE_INT);
        }
        gppKeyTypeMap.put("IABGPP_TCFEU2_VendorConsents", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_VendorLegitimateInterests", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PurposeConsents", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PurposeLegitimateInterests", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_SpecialFeaturesOptIns", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherRestrictions", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherConsent", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherLegitimateInterests", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherCustomPurposesConsents", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherCustomPurposesLegitimateInterests", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherRestrictions1", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherRestrictions2", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherRestrictions3", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherRestrictions4", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherRestrictions5", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherRestrictions6", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherRestrictions7", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherRestrictions8", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherRestrictions9", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherRestrictions10", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_TCFEU2_PublisherRestrictions11", TYPE_STRING);

        gppKeyTypeMap.put("IABGPP_USP1_Version", TYPE_INT);
        gppKeyTypeMap.put("IABGPP_USP1_Notice", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_USP1_OptOut", TYPE_STRING);
        gppKeyTypeMap.put("IABGPP_USP1_LSPACovered", TYPE_STRING);
    }
}
