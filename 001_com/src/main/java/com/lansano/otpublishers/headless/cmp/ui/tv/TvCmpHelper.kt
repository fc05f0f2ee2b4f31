/*
 * Reads the stored preference-center payload under the key OT_CMP_PC_DATA and returns it either as
 * raw JSON or parsed into PCData. Both lookups choose the store the same way. They read the
 * OT_ENABLE_MULTI_PROFILE flag from a store picked by CmpPrefsHelper.isCmpFlow. When the flag is
 * set, they wrap the default-user preferences in DualSharedPreferences (CMP flow) or
 * ProfilePreferences (otherwise), keyed by the stored active profile id. The group overload goes
 * through getPcDataJson, so it shares that selection.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv

import android.content.Context
import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.OTSharedPreference
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import com.lansano.otpublishers.headless.cmp.CmpUiDataParser
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCData
import org.json.JSONObject

object TvCmpHelper {
    @JvmStatic
    fun getPcDataModel(
        context: Context,
    ): PCData? {
        // The default-user preferences file is the fallback store, and it is also where the active
        // profile id is read from.
        val sharedPreferences = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            0,
        )
        // The multi-profile flag is read from a store chosen by the CMP flow, not from
        // sharedPreferences above; an absent flag counts as false.
        val otSharedPreferenceUtils = if (CmpPrefsHelper.isCmpFlow) {
            OTSharedPreference(context, ".OT_CMP_DEFAULT_USER", 0).sharedPreferences
        } else {
            OTSharedPreference(context, "OTT_DEFAULT_USER", 0).sharedPreferences
        }
        val isProfileSyncEnabled = PreferenceFlagHelper.readFlag(
            false,
            otSharedPreferenceUtils,
            "OT_ENABLE_MULTI_PROFILE",
        )
        var pcInfo: SharedPreferences? = null
        var adidPreference: SharedPreferences? = null
        // At most one of pcInfo and adidPreference gets set, so the elvis chain below picks the
        // profile-aware store when the flag is on and the plain default-user store otherwise.
        if (CmpPrefsHelper.isCmpFlow && isProfileSyncEnabled) {
            // A missing id is read as the empty string and is still passed to the wrapper.
            val activeProfileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.log("OTCMP", 3, "activeprofileId = $activeProfileId")
            adidPreference = DualSharedPreferences(context, sharedPreferences, activeProfileId)
        } else if (isProfileSyncEnabled) {
            val activeProfileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            pcInfo = ProfilePreferences(context, sharedPreferences, activeProfileId)
        }
        // For example, with the flag off both wrappers stay null and the payload comes straight
        // from sharedPreferences.
        val userPreference = pcInfo ?: (adidPreference ?: sharedPreferences)
        val preferenceJsonObject = userPreference.getString("OT_CMP_PC_DATA", "")

        // A missing or empty payload yields null; a non-empty string that is not valid JSON makes
        // the JSONObject constructor throw JSONException, which is not caught here.
        return if (preferenceJsonObject.isNullOrEmpty()) {
            null
        } else {
            CmpUiDataParser(22, context).parsePcUiData(JSONObject(preferenceJsonObject), false)
        }
    }

    /**
     * Uses the same store selection as getPcDataModel but returns the stored JSON unparsed.
     */
    @JvmStatic
    fun getPcDataJson(context: Context): JSONObject? {
        val sharedPreferences = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            0,
        )

        val otSharedPreferenceUtils = if (CmpPrefsHelper.isCmpFlow) {
            OTSharedPreference(context, ".OT_CMP_DEFAULT_USER", 0).sharedPreferences
        } else {
            OTSharedPreference(context, "OTT_DEFAULT_USER", 0).sharedPreferences
        }
        val isProfileSyncEnabled = PreferenceFlagHelper.readFlag(
            false,
            otSharedPreferenceUtils,
            "OT_ENABLE_MULTI_PROFILE",
        )
        var pcInfo: SharedPreferences? = null
        var adidPreference: SharedPreferences? = null
        if (CmpPrefsHelper.isCmpFlow && isProfileSyncEnabled) {
            val activeProfileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.log("OTCMP", 3, "activeprofileId = $activeProfileId")
            adidPreference = DualSharedPreferences(context, sharedPreferences, activeProfileId)
        } else if (isProfileSyncEnabled) {
            val activeProfileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            pcInfo = ProfilePreferences(context, sharedPreferences, activeProfileId)
        }
        val userPreference = pcInfo ?: (adidPreference ?: sharedPreferences)
        val preferenceJsonObject = userPreference.getString("OT_CMP_PC_DATA", "")

        return if (preferenceJsonObject.isNullOrEmpty()) {
            null
        } else {
            JSONObject(preferenceJsonObject)
        }
    }

    /** The preference center's data with [group]'s own styling and texts (the TV group detail's sub-groups). */
    @JvmStatic
    fun getPcDataModel(context: Context, group: JSONObject): PCData? {
        // The stored JSON is parsed twice: once into the generic UI data, then again together with
        // group.
        val json = getPcDataJson(context) ?: return null
        val parser = CmpUiDataParser(22, context)
        return parser.parsePcData(json, group, parser.parsePcUiData(json, false), false)
    }
}
