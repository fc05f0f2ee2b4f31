/*
 * Keeps the consent SDK's CMP-mode settings in Android SharedPreferences and builds data from
 * them: flags such as offline loading, UI mode, migration status and right-to-left layout, the
 * last consent time, and the JSON body that describes a consent interaction. Nearly every read or
 * write first resolves which store to use. That is the base file named OT_CMP_DEFAULT_USER
 * (OTT_DEFAULT_USER outside CMP flow), or, when the multi-profile flag is on, a per-profile
 * wrapper for the OT_ACTIVE_PROFILE_ID read from that base file. The shared isCmpFlow flag, held
 * in CmpUtils, picks key names, files and wrapper types when each call runs, so a setter and its
 * getter meet only when the flag and the active profile are the same for both calls.
 * migrateNonCmpDataToCmp copies non-CMP profile data into the CMP stores and records its progress
 * as a migration status number. A few UI helpers format retention periods, log fetch times and
 * show a dialog when preference center data is missing.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.ConsentUtils
import com.lansano.otpublishers.headless.Internal.ConsentPrefsReader
import com.lansano.otpublishers.headless.Internal.Helper.ActiveProfileHelper
import com.lansano.otpublishers.headless.Internal.Helper.BooleanLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogger
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper
import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.Internal.profile.ProfileIdHelper
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDetailData
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Public functions carry JvmStatic and the string fields JvmField, so Java callers reach them
 * without going through INSTANCE; apart from those fields, all state lives in SharedPreferences or
 * in CmpUtils.
 */
object CmpPrefsHelper {

    /** The CMP flow flag: one flag with CmpUtils.useCmpFlow, which holds it. */
    @JvmStatic
    var isCmpFlow: Boolean
        get() = CmpUtils.useCmpFlow
        set(value) {
            // Writing this changes CmpUtils.useCmpFlow for every caller. Methods here read the
            // flag when they run, so flipping it between a write and a later read sends the two
            // calls to different keys or files.
            CmpUtils.useCmpFlow = value
        }

    /**
     * Returned as is by environment; it stays empty until some caller assigns it.
     */
    @JvmField
    var fallbackValue: String = ""

    @JvmField
    var placeholderValue: String = ""


    /**
     * Chooses between two key names by the value isCmpFlow has at call time.
     */
    object CmpKeySelector {
        /**
         * Example: selectCmpKey("X", "Y") gives "X" while isCmpFlow is false and "Y" while it is
         * true.
         */
        @JvmStatic
        fun selectCmpKey(nonCMPKeyName: String, cmpKeyName: String) =
           nonCMPKeyName.takeIf { !isCmpFlow } ?: cmpKeyName
    }

    /**
     * Writes to the resolved store, so with multi-profile on each active profile keeps its own
     * flag. On a plain SharedPreferences, apply() updates memory at once and writes to disk later.
     */
    @JvmStatic
    fun setOfflineDataFlag(context: Context, loadOfflineData: Boolean) {
        getPrefsInstance(context).edit()
            .putBoolean("OT_CMP_OFFLINE_DATA_FLAG", loadOfflineData).apply()
    }

    @JvmStatic
    fun isOfflineDataLoadEnabled(context: Context): Boolean {
        // Reads the same key through the same resolution as setOfflineDataFlag, and gives false
        // when the resolved store holds no value.
        return getPrefsInstance(context)
            .getBoolean("OT_CMP_OFFLINE_DATA_FLAG", false)
    }

    /**
     * Writes to the SharedPreferences it is given, not to a resolved profile store. A null input
     * leaves the stored flag untouched and an empty string stores false. Any other text stores
     * true only when it equals "true" ignoring case, so "TRUE" stores true while "null" or "yes"
     * store false.
     */
    @JvmStatic
    fun setUcPurposeFlowEnabled(cmpSharedPref: SharedPreferences, stringExtra: String?) {
        if (stringExtra != null && stringExtra != "null" && stringExtra.isEmpty()) {
            cmpSharedPref.edit().putBoolean(
                "OT_CMP_UC_PURPOSE_FLOW_ENABLED",
                false,
            ).apply()
        } else {
            if (stringExtra == null) return
            cmpSharedPref.edit().putBoolean(
                "OT_CMP_UC_PURPOSE_FLOW_ENABLED",
                stringExtra.equals("true", ignoreCase = true),
            ).apply()
        }
    }

    /**
     * Returns true without looking at stored data while OT_CMP_PC_DATA_FETCH_REQUIRED is true or
     * unset. Only after that flag has been written as false does the stored OT_CMP_PC_DATA decide
     * the answer, through JsonUtils.isValidPreferenceData.
     */
    @JvmStatic
    fun isPreferenceDataValid(context: Context): Boolean {
        val consentPreferences =  getPrefsInstance(context)

        if (!consentPreferences.getBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", true)) {
            var profilePreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE,
            )
            var isProfile = false
            // Store choice: in CMP mode with multi-profile on, the store from
            // ActiveProfileHelper.createProfilePreferences for the active id; with multi-profile
            // on otherwise, a ProfilePreferences; else the base OT_CMP_DEFAULT_USER file. Here the
            // multi-profile check goes through ActiveProfileHelper, not through the private
            // isMultiProfileEnabled below.
            val pref = if (isCmpMode() && ActiveProfileHelper.isMultiProfileEnabled(context)) {
                isProfile = true
                val activeProfile = profilePreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                ActiveProfileHelper.createProfilePreferences("activeprofileId = ", activeProfile, context, profilePreferences, activeProfile)
            } else if (ActiveProfileHelper.isMultiProfileEnabled(context)) {
                isProfile = true
                ProfilePreferences(context, profilePreferences, profilePreferences.getString("OT_ACTIVE_PROFILE_ID", ""))
            } else {
                profilePreferences
            }
            // Both profile branches keep pref, so the result is pref whenever a profile branch ran
            // and the base file otherwise.
            profilePreferences = if (isCmpFlow && isProfile) pref else if (isProfile) pref else profilePreferences

            // Both status maps are parsed as JSON, so a stored string that is not valid JSON
            // throws JSONException out of this method.
            val consentStatusMapStr = ConsentPrefsReader.getString(profilePreferences, "OT_CMP_CONSENT_STATUS_MAP", null, profilePreferences)
            val liStatusMapStr = profilePreferences.getString("OT_CMP_LI_STATUS_MAP", null)
            val consentStatusObj = if (consentStatusMapStr.isNullOrEmpty()) JSONObject() else JSONObject(consentStatusMapStr)
            val liStatusObj = if (liStatusMapStr.isNullOrEmpty()) JSONObject() else JSONObject(liStatusMapStr)

            // A missing or empty OT_CMP_PC_DATA becomes an empty JSONObject, and that empty object
            // is what isValidPreferenceData then judges.
            val pcDataStr = profilePreferences.getString("OT_CMP_PC_DATA", "")
            val pcDataObj = if (pcDataStr.isNullOrEmpty()) JSONObject() else JSONObject(pcDataStr)

            return JsonUtils.isValidPreferenceData(pcDataObj)
        }
        return true
    }

    /**
     * Returns the active profile's OT_CMP_LAST_CONSENTED_DATE as epoch milliseconds, or 0 when the
     * value is missing, empty or does not parse.
     */
    @JvmStatic
    fun getLastConsentedTime(context: Context): Long {

        val commonPref = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            Context.MODE_PRIVATE,
        )
        var isProfile = false


        // Same three-way store resolution as getPrefsInstance, written out inline over the
        // OT_CMP_DEFAULT_USER base file.
        val pref = if (isCmpFlow && isMultiProfileEnabled(context)) {
            isProfile = true
            val activeProfile = commonPref.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.a("OTCMP", Log.DEBUG, "activeprofileId = $activeProfile")
            DualSharedPreferences(context, commonPref, activeProfile)
        } else if (isMultiProfileEnabled(context)) {
            isProfile = true
            ProfilePreferences(context, commonPref, commonPref.getString("OT_ACTIVE_PROFILE_ID", ""))
        } else {
            commonPref
        }

        val resolvedPref = if (isCmpFlow && isProfile) pref else if (isProfile) pref else commonPref

        // Read from the resolved store, so only the active profile's date counts.
        val lastConsentedStr = resolvedPref.getString("OT_CMP_LAST_CONSENTED_DATE", "")
        return if (!lastConsentedStr.isNullOrEmpty()) {
            try {
                // The quoted 'Z' is matched as literal text, not as a zone, so the clock fields
                // are read in the formatter's default time zone. A new formatter is built on each
                // call, so no instance is shared between threads.
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
                // parse can return null, which is mapped to 0 here; a parse exception is caught
                // below and also gives 0.
                sdf.parse(lastConsentedStr)?.time ?: 0L
            } catch (_: Exception) {
                0L
            }
        } else {
            0L
        }
    }

    /**
     * Returns the Int in CMP flow and the String otherwise, so callers must check the runtime type
     * of the Any result.
     */
    @JvmStatic
    fun chooseCmpValue(cmpValue: Int, nonCMPKeyName: String): Any {
        return if (isCmpFlow) cmpValue else nonCMPKeyName
    }

    @JvmStatic
    fun getInternalSdkGroupMap(context: Context): String {
        // In CMP flow this reads OT_CMP_INTERNAL_SDK_GROUP_MAP from the resolved CMP store.
        // Otherwise it resolves from the file named with preferenceOTT_DEFAULT_USER (no dot before
        // OTT) and reads OTT_INTERNAL_SDK_GROUP_MAP.
        return if (isCmpFlow) {
            getPrefsInstance(context).getString("OT_CMP_INTERNAL_SDK_GROUP_MAP", "").toString()
        } else {
            OTLogger.a("OTCMP", Log.ERROR, "OTT_DEFAULT_USER called with cmp flow, check the flow")
            // Passing the non-CMP file name makes getPrefsInstance read the active profile id from
            // that file.
            getPrefsInstance(context, "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER")
                .getString("OTT_INTERNAL_SDK_GROUP_MAP", "").toString()
        }
    }

    // Resolves the active profile's preferences when multi-profile is enabled, else the base file.
    private fun getPrefsInstance(
        context: Context,
        prefName: String = "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
    ): SharedPreferences {
        // prefName defaults to the CMP base file, and the active profile id is read from whichever
        // file prefName names. The multi-profile flag, however, comes from isMultiProfileEnabled,
        // which picks its file by isCmpMode and not by prefName.
        var isProfile = false
        // Mode 0 is Context.MODE_PRIVATE.
        var prefInstance = context.getSharedPreferences(prefName, 0)

        // CMP flow wraps the base file in DualSharedPreferences and the non-CMP flow wraps it in
        // ProfilePreferences, both with the active id; an unset id is passed as the empty string.
        val pref = if (isCmpFlow && isMultiProfileEnabled(context)) {
            isProfile = true
            val activeProfile = prefInstance.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.a("OTCMP", Log.DEBUG, "activeprofileId = $activeProfile")
            DualSharedPreferences(
                context,prefInstance, activeProfile
            )
        } else if (isMultiProfileEnabled(context)) {
            isProfile = true
            val activeProfile = prefInstance.getString("OT_ACTIVE_PROFILE_ID", "")
            ProfilePreferences(
                context,prefInstance, activeProfile
            )
        } else {
            prefInstance
        }

        // This amounts to taking pref, which already holds either the profile wrapper or the base
        // file.
        prefInstance = if (isCmpFlow && isProfile) pref else if (isProfile) pref else prefInstance
        return prefInstance
    }

    /**
     * Multi-profile check used by getPrefsInstance, getLastConsentedTime, buildConsentApiInput and
     * the CMP branches of the two RTL methods. Migration uses multiProfileFlowOn instead.
     */
    private fun isMultiProfileEnabled(context: Context): Boolean {
        val cmpFactory = if (isCmpMode()) {
            CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER", 0)
        } else {
            CmpPreferenceFactory(context, "OTT_DEFAULT_USER", 0)
        }
        return PreferenceFlagHelper.isFlagEnabled(false, cmpFactory.sharedPreferences, "OT_ENABLE_MULTI_PROFILE")
    }

    /**
     * Stored in the resolved store, so with multi-profile on the status belongs to whichever
     * profile is active when the call runs.
     */
    @JvmStatic
    fun setMigrationStatus(status: Int, context: Context) {
        getPrefsInstance(context)
            .edit().putInt("OT_CMP_MIGRATION_STATUS", status).apply()
    }

    @JvmStatic
    fun getMigrationStatus(context: Context):Int {
        // Gives -1 when nothing was written. migrateNonCmpDataToCmp writes 2 and 5, and it treats
        // -1 and 3 as statuses to restart from.
        return getPrefsInstance(context).getInt("OT_CMP_MIGRATION_STATUS", -1)
    }

    /**
     * Alias that returns the same flag as isCmpFlow.
     */
    @JvmStatic
    fun isCmpMode() = isCmpFlow

    /** The TV container's name for [isCmpFlow]: the CMP store holds the data. */
    @JvmStatic
    fun useCmpStorage() = isCmpFlow

    /**
     * OT_UI_MODE_TYPE equal to 101 means TV. An unset value reads as 102, and any value other than
     * 101 means not TV.
     */
    @JvmStatic
    fun isTvMode(context: Context): Boolean {
        return getPrefsInstance(context).getInt("OT_UI_MODE_TYPE", 102) == 101
    }

    /** The stored UI mode that isTvMode reads (102 when none is stored); a banner data save keeps it. */
    @JvmStatic
    fun getUiModeType(context: Context): Int = getPrefsInstance(context).getInt("OT_UI_MODE_TYPE", 102)

    @JvmStatic
    fun setUiModeType(context: Context, uiModeType: Int) {
        // Writing 101 makes isTvMode true and makes buildConsentApiInput report Android TV, for
        // the active profile's store.
        getPrefsInstance(context).edit().putInt("OT_UI_MODE_TYPE", uiModeType).apply()
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun toJsonObject(json: String?): JSONObject {
        // null or empty input gives a fresh empty object; any other text must be valid JSON, or
        // JSONException is thrown.
        if (!json.isNullOrEmpty()) {
            return JSONObject(json)
        }
        return JSONObject()
    }

    /**
     * Copies the non-CMP default-user settings into the CMP default-user file. Then, for each
     * profile in OT_MULTI_PROFILE_ID_MAP with a recorded consent, it migrates that profile's
     * consent data into the profile's CMP store. An error in one profile is logged and the loop
     * moves on to the next. The JSONArray parse of the id map is not caught and throws
     * JSONException to the caller.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun migrateNonCmpDataToCmp(context: Context) {
        OTLogger.a("OTCMP", Log.INFO, "Migrating Non cmp data to CMP data")
        // The factory follows the flow. The multi-profile flag is then forced on and stored as the
        // string "true", the form multiProfileFlowOn parses in the loop below.
        val cmpFactory = if (isCmpFlow) {
            CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
        } else {
            CmpPreferenceFactory(context, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
        }

        if (!PreferenceFlagHelper.isFlagEnabled(false, cmpFactory.sharedPreferences, "OT_ENABLE_MULTI_PROFILE")) {
            OTLogger.a("multiProfileEnabled", Log.DEBUG, "migrateActiveUserData flow ,calling enableMultiProfile.")
            OTLogger.a("multiProfileEnabled", Log.DEBUG, "enableMultiProfile called.")
            cmpFactory.sharedPreferences.edit().putString("OT_ENABLE_MULTI_PROFILE", true.toString()).apply()
        }

        // The status -1 means nothing was ever recorded, and 3 that an earlier run failed. Either
        // is set to 2 before the copy, so an early return below still leaves a recorded status.
        val startStatus = getMigrationStatus(context)
        if(startStatus == -1 || startStatus == 3){
            setMigrationStatus(2, context)
        }

        // Both base files are opened directly by name, without profile resolution, because the id
        // map and the shared settings live in the base files.
        val nonCmpDefaultUserPref = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE)
        val cmpDefaultUserPref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
        val profileIdMapStr = nonCmpDefaultUserPref.getString("OT_MULTI_PROFILE_ID_MAP", null)
        // With no profiles to migrate the method returns here and skips the final status step, so
        // a status of 2 set above stays in place.
        if (StringUtils.isEmpty(profileIdMapStr)) {
            return
        }
        val profileIdMapArray = JSONArray(profileIdMapStr)
        // An id map that parses to an empty array also returns at this point.
        if (profileIdMapArray.length() == 0) {
            return
        }
        val cmpEditor = cmpDefaultUserPref.edit()
        cmpEditor.putString("OT_MULTI_PROFILE_ID_MAP", profileIdMapStr)
        // SharedPreferences.Editor.putString with a null value removes the key. So a file map or
        // language code missing from the non-CMP file also clears that key in the CMP file.
        cmpEditor.putString("OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP", nonCmpDefaultUserPref.getString("OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP", null))
        val mOTDomain = nonCmpDefaultUserPref.getString("OTT_DOMAIN", "")
        cmpEditor.putString("OTT_DOMAIN", mOTDomain)
        cmpEditor.putString("OTT_LANG_CODE", nonCmpDefaultUserPref.getString("OTT_LANG_CODE", null))
        val mActiveProfileId = nonCmpDefaultUserPref.getString("OT_ACTIVE_PROFILE_ID", null)
        cmpEditor.putString("OT_ACTIVE_PROFILE_ID", mActiveProfileId)
        cmpEditor.putString("OT_GENERIC_PROFILE_IDENTIFIER", nonCmpDefaultUserPref.getString("OT_GENERIC_PROFILE_IDENTIFIER", ""))

        val mOTRegion = nonCmpDefaultUserPref.getString("OTT_REGION_CODE", "")
        cmpEditor.putString("OTT_REGION_CODE", mOTRegion)
        val mOTCountryCode = nonCmpDefaultUserPref.getString("OTT_COUNTRY_CODE", "")
        cmpEditor.putString("OTT_COUNTRY_CODE", mOTCountryCode)
        val mOTSDKAPIVersion = nonCmpDefaultUserPref.getString("OTT_SDK_API_VERSION", "")
        cmpEditor.putString("OTT_SDK_API_VERSION", mOTSDKAPIVersion)
        val mOTBloblocation = nonCmpDefaultUserPref.getString("OTT_BLOBLOCATION", "")
        cmpEditor.putString("OTT_BLOBLOCATION", mOTBloblocation)
        cmpEditor.putBoolean("OT_MULTI_PROFILE_CONSENT_ENABLED", nonCmpDefaultUserPref.getBoolean("OT_MULTI_PROFILE_CONSENT_ENABLED", false))
        // The shared settings are applied once, before any profile work, so they are stored even
        // if every profile below fails.
        cmpEditor.apply()
        // Read once here and then passed to each profile's ConsentDataMigrator call.
        val mOTFormattedDataToReturn = nonCmpDefaultUserPref.getString("OTT_FORMATTED_DATA_TO_RETURN", "")
        for (i in 0 until profileIdMapArray.length()) {
            try {
                val profileId = profileIdMapArray.getString(i)
                val profileIdHelper = ProfileIdHelper(context)
                // Each profile's non-CMP data lives in a file named OTT_USER_ plus the profile's
                // file id, or plus the default file id when the helper has no id for this profile.
                val profilePref = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OTT_USER_" + (
                            profileIdHelper.getProfileFileId(profileId) ?: profileIdHelper.getDefaultProfileFileId()),
                    Context.MODE_PRIVATE
                )
                val commonPref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)

                var isProfile = false

                // isProfile ends up true exactly when the id is non-empty and multiProfileFlowOn
                // is true; isCmpFlow only decides the wrapper type on the next line.
                if (isCmpFlow && !StringUtils.isEmpty(profileId) && multiProfileFlowOn(context)) {
                    isProfile = true
                } else if (!StringUtils.isEmpty(profileId) && multiProfileFlowOn(context)) {
                    isProfile = true
                }
                // Target store: DualSharedPreferences over the CMP base file in CMP flow,
                // ProfilePreferences outside it, or the base file itself when no profile applies.
                val resolvedPref = if (isCmpFlow && isProfile) DualSharedPreferences(context, commonPref, profileId) else if (isProfile) ProfilePreferences(context, commonPref, profileId) else commonPref
                // Only profiles whose OTT_LAST_GIVEN_CONSENT parses to a positive number are
                // migrated. A missing key reads as "0" and is skipped. Non-numeric text throws
                // NumberFormatException, which the catch below handles, so only this profile is
                // lost.
                val mOTLastGivenConsent = profilePref.getString("OTT_LAST_GIVEN_CONSENT", "0")

                if (!StringUtils.isEmpty(mOTLastGivenConsent) && mOTLastGivenConsent != null && mOTLastGivenConsent.toLong() > 0) {
                    val resolvedEditor = resolvedPref.edit()
                    val otPublishersHeadlessSDK =
                        StringUtils.saveAndGetSDKParams(profilePref, resolvedEditor, mOTRegion, mOTCountryCode, mOTSDKAPIVersion)
                    val givenConsentInMillis = mOTLastGivenConsent.toLong()
                    val mOTOTConsent = ConsentDataMigrator.migrateConsentData(
                        context,
                        profilePref,
                        profileId,
                        mOTBloblocation,
                        mOTDomain,
                        mOTFormattedDataToReturn,
                        otPublishersHeadlessSDK,
                        givenConsentInMillis
                    )
                    // The migrated consent string is staged on the same editor as the IAB strings,
                    // and all of them are applied together at the end.
                    resolvedEditor.putString("OT_CMP_OT_CONSENT_STR", mOTOTConsent)
                    // The active profile's IAB strings are read from the app's default
                    // SharedPreferences, and every other profile's come from its own OTT_USER_
                    // file. The id comparison ignores case.
                    if (profileId.equals(mActiveProfileId, ignoreCase = true)) {
                        val nonCmpPref = PreferenceManager.getDefaultSharedPreferences(context)
                        copyStringPref(nonCmpPref, resolvedEditor, "IABTCF_TCString")
                        copyStringPref(nonCmpPref, resolvedEditor, "IABGPP_2_String")
                        copyStringPref(nonCmpPref, resolvedEditor, "IABTCF_AddtlConsent")
                        copyStringPref(nonCmpPref, resolvedEditor, "IABGPP_HDR_GppString")
                    } else {
                        copyStringPref(profilePref, resolvedEditor, "IABTCF_TCString")
                        copyStringPref(profilePref, resolvedEditor, "IABGPP_2_String")
                        copyStringPref(profilePref, resolvedEditor, "IABTCF_AddtlConsent")
                        copyStringPref(profilePref, resolvedEditor, "IABGPP_HDR_GppString")
                    }
                    resolvedEditor.apply()
                }
            } catch (e: Exception) {
                // Logging and continuing stops one bad profile from blocking the rest; the status
                // check after the loop then sets the final number.
                ErrorLogHelper.logError(e, StringBuilder("Error on cmp migration profile flow : "), "OTCMP", Log.ERROR)
            }
        }
        // The status is raised to 5 only when no profile set 3 during the loop, so a failed run
        // keeps 3 and can be retried.
        if(getMigrationStatus(context) < 3){
            setMigrationStatus(5, context)
        }
    }

    @JvmStatic
    fun copyStringPref(
        pref: SharedPreferences,
        editor: SharedPreferences.Editor,
        key: String?
    ) {
        // Copies one string key only when it has a non-empty value, so an empty source never
        // overwrites an existing target value. The editor is not applied here; the caller applies
        // it.
        val value = pref.getString(key, "")
        if (!value.isNullOrEmpty()) {
            editor.putString(key, value)
        }
    }

    /**
     * Builds the JSON body for a consent interaction and returns it as a string. The body holds
     * interactionType, a UserAgent string, an optional consent block read from the active
     * profile's store, and an optional customDataElements object.
     */
    @JvmStatic
    fun buildConsentApiInput(context: Context, interactionType: String, includeProfileData: Boolean): String {
        // Maps a UI action label to its API name, and an unmapped label gives an empty string. The
        // preference center close and continue-without-accepting labels reuse the banner names.
        // Example: "VendorList - Allow All" gives VENDOR_LIST_ALLOW_ALL.
        val mobileType = when (interactionType) {
            "SDKList - Reject All" -> "SDK_LIST_REJECT_ALL"
            "Google Ads - Confirm" -> "GOOGLE_ADS_CONFIRM"
            "PREFERENCE_CENTER_CLOSE" -> "BANNER_CLOSE"
            "Google Ads - OptOut" -> "GOOGLE_ADS_OPTOUT"
            "Banner - Continue Without Accepting" -> "BANNER_CONTINUE_WITHOUT_ACCEPTING"
            "Preference Center - Reject All" -> "PREFERENCE_CENTER_REJECT_ALL"
            "VendorList - Confirm" -> "VENDOR_LIST_CONFIRM"
            "VendorList - Allow All" -> "VENDOR_LIST_ALLOW_ALL"
            "Banner - Close" -> "BANNER_CLOSE"
            "VendorList - Reject All" -> "VENDOR_LIST_REJECT_ALL"
            "PREFERENCE_CENTER_CONTINUE_WITHOUT_ACCEPTING" -> "BANNER_CONTINUE_WITHOUT_ACCEPTING"
            "SDKList - Allow All" -> "SDK_LIST_ALLOW_ALL"
            "SYNC_PROFILE" -> "SYNC_PROFILE"
            "Banner - Reject All" -> "BANNER_REJECT_ALL"
            "Preference Center - Confirm" -> "PREFERENCE_CENTER_CONFIRM"
            "Banner - Allow All" -> "BANNER_ALLOW_ALL"
            "Preference Center - Allow All" -> "PREFERENCE_CENTER_ALLOW_ALL"
            "SDKList - Confirm" -> "SDK_LIST_CONFIRM"
            else -> ""
        }

        val rootJsonObj = JSONObject()
        rootJsonObj.put("interactionType", mobileType)

        // App label and versionName come from the package manager. On any failure the error is
        // logged and fixed text is used instead.
        val appNameAndVersion = try {
            "${context.applicationInfo.loadLabel(context.packageManager)}/${context.packageManager.getPackageInfo(context.packageName, 0).versionName}"
        } catch (e: Exception) {
            ErrorLogHelper.logError(e, StringBuilder("Error getting app name and version: "), "OTCMP", Log.ERROR)
            "Unknown App/1.0.0"
        }

        val deviceType = if (isTvMode(context)) {
            "Android TV"
        } else {
            "Android"
        }
        val osVersion = Build.VERSION.SDK_INT.toString()
        // Keeps only the first space-separated token of the http.agent system property, or Unknown
        // when the property is unset.
        val defaultUserAgent = System.getProperty("http.agent")?.split(" ")?.firstOrNull() ?: "Unknown"

        // Example: an app labelled News with version 2.3, a stored TV mode and API level 33 gives
        // "News/2.3 Android TV/33 " followed by that token.
        rootJsonObj.put("UserAgent",
            "$appNameAndVersion $deviceType/$osVersion $defaultUserAgent")

        // When includeProfileData is false the consent block is left out entirely; the custom data
        // elements below are added either way.
        if (includeProfileData) {
            val commonPref = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE,
            )
            var isProfile = false

            // Same resolution as getPrefsInstance; the custom data section further down resolves
            // the store again in the same way.
            val pref = if (isCmpFlow && isMultiProfileEnabled(context)) {
                isProfile = true
                val activeProfile = commonPref.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.a("OTCMP", Log.DEBUG, "activeprofileId = $activeProfile")
                DualSharedPreferences(context, commonPref, activeProfile)
            } else if (isMultiProfileEnabled(context)) {
                isProfile = true
                ProfilePreferences(context, commonPref, commonPref.getString("OT_ACTIVE_PROFILE_ID", ""))
            } else {
                commonPref
            }

            val resolvedPref = if (isCmpFlow && isProfile) pref else if (isProfile) pref else commonPref

            val consent = JSONObject()
            var statusJson = JSONArray()

            // Purpose Status
            val consentStatusMapStr = resolvedPref.getString("OT_CMP_CONSENT_STATUS_MAP", "")
            val liStatusMapStr = resolvedPref.getString("OT_CMP_LI_STATUS_MAP", "")
            val consentStatusObj = if (consentStatusMapStr.isNullOrEmpty()) JSONObject() else JSONObject(consentStatusMapStr)
            val liStatusObj = if (liStatusMapStr.isNullOrEmpty()) JSONObject() else JSONObject(liStatusMapStr)


            // Each consent-map entry becomes {groupId, status}, where status is true only for the
            // value 1. liStatus is added when the LI map has the same key.
            for (i in 0 until consentStatusObj.length()) {
                val purpose = JSONObject()
                val key = consentStatusObj.names()?.get(i)
                val status = consentStatusObj.optInt(key.toString()) == 1
                JSONObject().put("groupId", key.toString())
                purpose.put("groupId", key)
                purpose.put("status", status)
                if (liStatusObj.has(key.toString())) {
                    purpose.put("liStatus", liStatusObj.optInt(key.toString()) == 1)
                }
                if(purpose.length() > 0) {
                    statusJson.put(purpose)
                }
            }
            // LI-only keys are then added as {groupId, liStatus}. Keys present in both maps leave
            // obj empty and are skipped, so no group appears twice. Example: consent {C1:1, C2:0}
            // and LI {C2:1, C3:0} give [{C1,true}, {C2,false,liStatus true}, {C3,liStatus false}].
            for (i in 0 until liStatusObj.length()) {
                val key = liStatusObj.names()?.get(i)?.toString()
                val obj = JSONObject()
                if(!consentStatusObj.has(key)){
                    val liStatus = liStatusObj.optInt(key) == 1
                    obj.put("groupId", key)
                    obj.put("liStatus", liStatus)
                }

                if(obj.length() > 0) {
                    statusJson.put(obj)
                }
            }

            // purposesStatus is always present, even as an empty array; each section below is
            // added only when it has entries.
            consent.put("purposesStatus", statusJson)

            // SDK Status
            val sdkIdsStr = resolvedPref.getString("OT_CMP_SDK_IDS", "")
            val sdkIdsObj = if (sdkIdsStr.isNullOrEmpty()) JSONObject() else JSONObject(sdkIdsStr)
            statusJson = JSONArray()
            // In SDK entries the value 1 means granted, and any other value gives false.
            for (i in 0 until sdkIdsObj.length()) {
                val sdk = JSONObject()
                val key = sdkIdsObj.names()?.get(i)
                val status = sdkIdsObj.optInt(key?.toString()) == 1
                sdk.put("sdkId", key)
                sdk.put("status", status)
                statusJson.put(sdk)
            }
            if (statusJson.length() > 0) {
                consent.put("sdkStatus", statusJson)
            }

            // IAB Vendors Status
            val iabVendorsStr = resolvedPref.getString("OT_CMP_ACTIVE_VL", "")
            val iabVendorsObj = if (iabVendorsStr.isNullOrEmpty()) JSONObject() else JSONObject(iabVendorsStr)
            statusJson = JSONArray()
            // Each IAB vendor entry must be an object with integer consentStatus and legIntStatus
            // fields. A missing field makes getJSONObject or getInt throw JSONException out of the
            // method.
            for (i in 0 until iabVendorsObj.length()) {
                val vendorId = iabVendorsObj.names()?.get(i)
                val vendorObj = iabVendorsObj.getJSONObject(vendorId.toString())
                val consentStatus = JSONObject().apply {
                    put("vId", vendorId)
                    put("status", vendorObj.getInt("consentStatus") == 1)
                    put("liStatus", vendorObj.getInt("legIntStatus") == 1)
                }
                statusJson.put(consentStatus)
            }
            if (statusJson.length() > 0) {
                consent.put("iabVendorsStatus", statusJson)
            }

            // Google Vendors Status
            val googleVendorsStr = resolvedPref.getString("OT_CMP_ACTIVE_GOOGLE_VL", "")
            val googleVendorsObj = if (googleVendorsStr.isNullOrEmpty()) JSONObject() else JSONObject(googleVendorsStr)
            statusJson = JSONArray()
            // Google vendor entries carry only consentStatus, so liStatus is always sent as false.
            for (i in 0 until googleVendorsObj.length()) {
                val vendorId = googleVendorsObj.names()?.get(i)
                val vendorObj = googleVendorsObj.getJSONObject(vendorId.toString())
                val consentStatus = JSONObject().apply {
                    put("vId", vendorId)
                    put("status", vendorObj.getInt("consentStatus") == 1)
                    put("liStatus", false)
                }
                statusJson.put(consentStatus)
            }
            if (statusJson.length() > 0) {
                consent.put("googleVendorsStatus", statusJson)
            }

            // General Vendors Status
            val generalVendorsStr = resolvedPref.getString("OT_CMP_ACTIVE_GENERAL_VL", "")
            val generalVendorsObj = if (generalVendorsStr.isNullOrEmpty()) JSONObject() else JSONObject(generalVendorsStr)
            statusJson = JSONArray()
            // General vendors use toggleStatus, and any value of 1 or more counts as granted;
            // liStatus is always false.
            for (i in 0 until generalVendorsObj.length()) {
                val vendorId = generalVendorsObj.names()?.get(i)
                val vendorObj = generalVendorsObj.getJSONObject(vendorId.toString())
                val consentStatus = JSONObject().apply {
                    put("vId", vendorId)
                    put("status", vendorObj.getInt("toggleStatus") >= 1)
                    put("liStatus", false)
                }
                statusJson.put(consentStatus)
            }
            if (statusJson.length() > 0) {
                consent.put("generalVendorsStatus", statusJson)
            }

            rootJsonObj.put("consent", consent)
        }

        // Custom Data Elements
        val commonPref = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            Context.MODE_PRIVATE,
        )
        var isProfile = false

        val pref = if (isCmpFlow && isMultiProfileEnabled(context)) {
            isProfile = true
            val activeProfile = commonPref.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.a("OTCMP", Log.DEBUG, "activeprofileId = $activeProfile")
            DualSharedPreferences(context, commonPref, activeProfile)
        } else if (isMultiProfileEnabled(context)) {
            isProfile = true
            ProfilePreferences(context, commonPref, commonPref.getString("OT_ACTIVE_PROFILE_ID", ""))
        } else {
            commonPref
        }

        val resolvedPref = if (isCmpFlow && isProfile) pref else if (isProfile) pref else commonPref

        // OT_DS_DATA_ELEMENT_OBJECT comes from the resolved store. InteractionType and Country are
        // removed from it before it is sent.
        val otPublishersHeadlessCustomDataElementsObject = resolvedPref.getString("OT_DS_DATA_ELEMENT_OBJECT", "")
        var customDataElementsObject: JSONObject? = null

        // A parse failure is logged and the section is left out, but the method still returns the
        // rest of the body.
        if (!otPublishersHeadlessCustomDataElementsObject.isNullOrEmpty()) {
            try {
                customDataElementsObject = JSONObject(otPublishersHeadlessCustomDataElementsObject)
                customDataElementsObject.remove("InteractionType")
                customDataElementsObject.remove("Country")
            } catch (e: JSONException) {
                ErrorLogger.logError(e, StringBuilder("Error parsing customDataElements JSON: "), "OTCMP", Log.ERROR)
            }
        }

        // Added only when at least one key remains after the two removals.
        if (customDataElementsObject != null && customDataElementsObject.length() > 0) {
            rootJsonObj.put("customDataElements", customDataElementsObject)
        }

        OTLogger.a("OTCMP", Log.DEBUG, "getConsentApiInputData: $rootJsonObj")
        return rootJsonObj.toString()
    }

    // Multi-profile flag as read during migration of each profile.
    private fun multiProfileFlowOn(context: Context): Boolean {
        // Unlike isMultiProfileEnabled, this reads the flag as a string and parses it with
        // ConsentUtils.parseBoolean, with "false" as the default. migrateNonCmpDataToCmp stores
        // the flag as the string "true" before its loop, which matches this reader.
        val cmpFactory = if (isCmpMode()) {
            CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER", 0)
        } else {
            CmpPreferenceFactory(context, "OTT_DEFAULT_USER", 0)
        }
        return ConsentUtils.parseBoolean(cmpFactory.sharedPreferences.getString("OT_ENABLE_MULTI_PROFILE", false.toString()))
    }

    @JvmStatic
    fun logFetchTime(endTime: Long, startTime: Long, moduleType: Int) {
        // Example: start 1000 and end 3234 give 2234 ms, which is 2 seconds and 234 ms, logged as
        // the label followed by 2.234 s. Module type 10, 11 or 12 picks the banner, PC or vendor
        // label, and any other value picks the all-calls label.
        val timeDiff = endTime - startTime
        val seconds = TimeUnit.MILLISECONDS.toSeconds(timeDiff)
        // %03d pads the remainder, so 45 ms prints as .045.
        val milliseconds = timeDiff % 1000
        val logMessage = String.format("%s %d.%03d s", when (moduleType) {
            10 -> "Time taken for Banner data fetch: "
            11 -> "Time taken for PC data fetch: "
            12 -> "Time taken for Vendor data fetch: "
            else -> {
                "Time taken for OT SDK CMP all network calls: "
            }
        }, seconds, milliseconds)
        OTLogger.a("OTCMP", Log.DEBUG, logMessage)
    }

    @JvmStatic
    fun showNoDataDialog(context: Context, preferenceCenterFragment: BottomSheetDialogFragment?) {
        // Cancelable, so a back press closes only the alert. The Dismiss button closes the alert
        // and also dismisses the given bottom sheet through dismissDialog.
        val builder = AlertDialog.Builder(context).setTitle("No Data Found")
            .setMessage("Unable to render UI as data was not fetched successfully. Please try after some time.")
            .setCancelable(true).setPositiveButton(
                "Dismiss",
            ) { dialog, which -> dismissDialog(preferenceCenterFragment, dialog, which) }
        builder.show()
    }

    @JvmStatic
    fun dismissDialog(
        bottomSheetFragment: BottomSheetDialogFragment?,
        dialog: DialogInterface?,
        @Suppress("UNUSED_PARAMETER") which: Int
    ) {
        // With a null fragment, only the alert itself closes.
        bottomSheetFragment?.dismiss()
    }





    /**
     * The input is split as seconds: months of 2629746 and days of 86400, so the leftover always
     * comes to 0 to 30 days. The result is monthStr and dayStr joined by one space, and either
     * part may be empty. Example: 5270000 is 2 months with 10508 left, which is 0 days, so the
     * result is the months text followed by a space.
     */
    @JvmStatic
    fun formatRetentionPeriod(
        retentionDays: Long,
        vendorDetailData: VendorDetailData
    ): String {
        // Zero or negative input returns 0 with the days text and skips the split.
        if (retentionDays <= 0) return "0 ${vendorDetailData.daysText}"

        val monthInSeconds = 2629746L

        val months = (retentionDays / monthInSeconds).toInt()
        val days = (retentionDays % monthInSeconds).toInt() / 86400

        var monthStr = when {
            months == 0 -> ""
            months == 1 -> "$months ${vendorDetailData.monthText}"
            else -> "$months ${vendorDetailData.monthsText}"
        }

        var dayStr = ""
        when {
            // Zero days gives "0" with the days text only when there are no months either; when
            // months exist, dayStr stays empty.
            days == 0 -> if (monthStr.isEmpty()) dayStr = "0 ${vendorDetailData.daysText}"
            days == 1 -> dayStr = "$days ${vendorDetailData.dayText}"
            days < 30 -> dayStr = "$days ${vendorDetailData.daysText}"
            // Example: 5221746 is one month plus 2592000, exactly 30 days, so the month count
            // becomes 2 and dayStr stays empty.
            days == 30 -> {
                // A full 30-day remainder rolls over into the next month
                val nextMonths = months + 1
                monthStr = if (nextMonths == 1) {
                    "$nextMonths ${vendorDetailData.monthText}"
                } else {
                    "$nextMonths ${vendorDetailData.monthsText}"
                }
            }
        }

        // Example: 2716146 is one month plus 86400, which gives "1" with monthText, a space, then
        // "1" with dayText.
        return "$monthStr $dayStr"
    }

    // The names the mobile preference center reads.

    /** The platform environment of the data requests (dev, qa or production when empty). */
    @JvmStatic
    val environment: String get() = fallbackValue

    /**
     * Whether the preference center must fetch its data before it shows: until a fetch of its own
     * succeeded (OT_CMP_PC_DATA_FETCH_REQUIRED, true while unset) or while no data is stored.
     */
    @JvmStatic
    fun isPcDataFetchRequired(context: Context): Boolean {
        val prefs = getPrefsInstance(context)
        // Example: a false flag with stored data gives false; a false flag with empty
        // OT_CMP_PC_DATA gives true, and so does an unset flag.
        return prefs.getBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", true) || prefs.getString("OT_CMP_PC_DATA", "").isNullOrEmpty()
    }

    /**
     * Failure path: shows the No Data Found dialog, whose Dismiss button also closes the given
     * preference center sheet.
     */
    @JvmStatic
    fun onPcDataFetchFailed(context: Context, preferenceCenterFragment: BottomSheetDialogFragment?) = showNoDataDialog(context, preferenceCenterFragment)

    /**
     * Alias of isOfflineDataLoadEnabled that reads the same resolved key.
     */
    @JvmStatic
    fun shouldLoadOfflineData(context: Context): Boolean = isOfflineDataLoadEnabled(context)

    // The entries

    /**
     * Reads general.useRTL from the banner data, false when absent, and saves it in the store resolved
     * for the active profile: under key OT_CMP_USE_RTL when isCmpFlow is true, else under OT_USE_RTL.
     * isRtlEnabled reads the same keys from the same resolution, so a change to either side must be
     * mirrored in the other.
     */
    @JvmStatic
    fun saveUseRtlFlag(ctx: Context, bannerData: JSONObject?) {
        // Work happens only when g.u0 is false for the banner data and it has a "general" key; a
        // "general" value for which g.u0 is true returns without writing.
        if (!com.lansano.otpublishers.headless.Internal.Helper.g.u0(bannerData) && bannerData!!.has("general")) {
            // optJSONObject gives null when general is not a JSON object.
            val generalObject = bannerData.optJSONObject("general")
            if (com.lansano.otpublishers.headless.Internal.Helper.g.u0(generalObject)) {
                return
            }
            // optBoolean gives false when useRTL is absent.
            val isRtlEnabled = generalObject.optBoolean("useRTL")
            // Starts true and is cleared only when the multi-profile flag is off, which leaves the
            // base file as the target.
            var isMultiProfile = true
            var profilePref: SharedPreferences? = null
            if (isCmpFlow) {
                var pref: SharedPreferences = ctx.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                    0
                )
                var cmpProfilePref: SharedPreferences? = null
                // With multi-profile on, the store from createProfilePreferences (built with byte 0)
                // replaces the shared OT_CMP_DEFAULT_USER file; the byte-1 branch below needs the same
                // flag that already made this branch win, so under isCmpFlow it is never taken.
                if (isCmpFlow && isMultiProfileEnabled(ctx)) {
                    val profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "")
                    cmpProfilePref = ActiveProfileHelper.createProfilePreferences("activeprofileId = ", profileId, ctx, pref, profileId)
                } else if (isMultiProfileEnabled(ctx)) {
                    val profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "")
                    profilePref = DualSharedPreferences(
                        ctx, pref, profileId, 1.toByte()
                    )
                } else {
                    isMultiProfile = false
                }
                // With isCmpFlow true here, the first branch wins whenever isMultiProfile is true
                // and takes the createProfilePreferences store; otherwise pref stays the base
                // file.
                if (isCmpFlow && isMultiProfile) {
                    pref = cmpProfilePref!!
                } else if (isMultiProfile) {
                    pref = profilePref!!
                }
                // The edit is applied asynchronously, so an isRtlEnabled call right after may run
                // before the write has reached disk.
                pref.edit().putBoolean("OT_CMP_USE_RTL", isRtlEnabled)
                    .apply()
                OTLogger.d("OTCMP", 3, "setRTLFlag: $isRtlEnabled")
            } else {
                // Outside CMP flow the base file is the one named with preferenceOTT_DEFAULT_USER,
                // and the key written is OT_USE_RTL rather than OT_CMP_USE_RTL.
                var pref: SharedPreferences = ctx.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                    0
                )
                OTLogger.d("OTCMP", 6, "OTT_DEFAULT_USER called with cmp flow, check the flow")
                var cmpProfilePref: SharedPreferences? = null
                // isCmpFlow is false in this branch, so only the byte-1 profile store or the shared
                // OTT_DEFAULT_USER file can be chosen.
                if (isCmpFlow && PreferenceFlagHelper.isFlagEnabled(
                        false,
                        (if (isCmpFlow) CmpPreferenceFactory(ctx, ".OT_CMP_DEFAULT_USER", 0)
                        else CmpPreferenceFactory(ctx, "OTT_DEFAULT_USER", 0)).getPreferences(),
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.d("OTCMP", 3, "activeprofileId = $profileId")
                    cmpProfilePref = DualSharedPreferences(
                        ctx, pref, profileId, 0.toByte()
                    )
                } else if (PreferenceFlagHelper.isFlagEnabled(
                        false,
                        (if (isCmpFlow) CmpPreferenceFactory(ctx, ".OT_CMP_DEFAULT_USER", 0)
                        else CmpPreferenceFactory(ctx, "OTT_DEFAULT_USER", 0)).getPreferences(),
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "")
                    profilePref = DualSharedPreferences(
                        ctx, pref, profileId, 1.toByte()
                    )
                } else {
                    isMultiProfile = false
                }
                // Only the profilePref branch can apply here. A multi-profile flag that is on
                // selects the byte-1 DualSharedPreferences over the active id; otherwise the base
                // file is used.
                if (isCmpFlow && isMultiProfile) {
                    pref = cmpProfilePref!!
                } else if (isMultiProfile) {
                    pref = profilePref!!
                }
                pref.edit().putBoolean("OT_USE_RTL", isRtlEnabled)
                    .apply()
            }

            BooleanLogHelper.log("saveUseRTLFlag: ", isRtlEnabled, "OTTemplateUtils", 3)
        }
    }

    /**
     * Reader for saveUseRtlFlag: resolves the store the same way and returns OT_CMP_USE_RTL when
     * isCmpFlow is true, else OT_USE_RTL, false when never saved.
     */
    @JvmStatic
    fun isRtlEnabled(context: Context): Boolean {
        // Stays true unless the multi-profile flag is off, in which case the base file is read.
        var isMultiProfile = true
        var profilePrefs: SharedPreferences? = null
        if (isCmpFlow) {
            var prefToUse: SharedPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                0
            )
            var cmpProfilePrefs: SharedPreferences? = null
            // Mirrors the CMP branch of saveUseRtlFlag: the createProfilePreferences store when
            // multi-profile is on, else the base file.
            if (isCmpFlow && isMultiProfileEnabled(context)) {
                val activeProfileId = prefToUse.getString("OT_ACTIVE_PROFILE_ID", "")
                cmpProfilePrefs = ActiveProfileHelper.createProfilePreferences("activeprofileId = ", activeProfileId, context, prefToUse, activeProfileId)
            } else if (isMultiProfileEnabled(context)) {
                val activeProfileId = prefToUse.getString("OT_ACTIVE_PROFILE_ID", "")
                profilePrefs = DualSharedPreferences(
                    context, prefToUse, activeProfileId, 1.toByte()
                )
            } else {
                isMultiProfile = false
            }
            if (isCmpFlow && isMultiProfile) {
                prefToUse = cmpProfilePrefs!!
            } else if (isMultiProfile) {
                prefToUse = profilePrefs!!
            }
            // False when the key was never written to the resolved store, including after a switch
            // to a profile that has no saved value.
            return prefToUse.getBoolean("OT_CMP_USE_RTL", false)
        }

        // isCmpFlow is false past the early return, so only the byte-1 profile store or the shared
        // OTT_DEFAULT_USER file can be chosen.
        var prefToUse: SharedPreferences = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
            0
        )
        OTLogger.d("OTCMP", 6, "OTT_DEFAULT_USER called with cmp flow, check the flow")
        var cmpProfilePrefs: SharedPreferences? = null
        if (isCmpFlow && PreferenceFlagHelper.isFlagEnabled(
                false,
                (if (isCmpFlow) CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER", 0)
                else CmpPreferenceFactory(context, "OTT_DEFAULT_USER", 0)).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        ) {
            val activeProfileId = prefToUse.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.d("OTCMP", 3, "activeprofileId = $activeProfileId")
            cmpProfilePrefs = DualSharedPreferences(
                context, prefToUse, activeProfileId, 0.toByte()
            )
        } else if (PreferenceFlagHelper.isFlagEnabled(
                false,
                (if (isCmpFlow) CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER", 0)
                else CmpPreferenceFactory(context, "OTT_DEFAULT_USER", 0)).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        ) {
            val activeProfileId = prefToUse.getString("OT_ACTIVE_PROFILE_ID", "")
            profilePrefs = DualSharedPreferences(
                context, prefToUse, activeProfileId, 1.toByte()
            )
        } else {
            isMultiProfile = false
        }
        if (isCmpFlow && isMultiProfile) {
            prefToUse = cmpProfilePrefs!!
        } else if (isMultiProfile) {
            prefToUse = profilePrefs!!
        }
        // OT_USE_RTL also defaults to false when it was never saved to the resolved store.
        return prefToUse.getBoolean("OT_USE_RTL", false)
    }
}
