/*
 * Reads the multi-profile switch and wraps a preference file in a per-profile view. CMP mode
 * decides which default-user file holds the switch.
 */
package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper

object ActiveProfileHelper {
    /** Reads the multi-profile flag from the CMP or OTT default-user file. */
    @JvmStatic
    fun isMultiProfileEnabled(context: Context): Boolean {
        // With CMP mode on, the CMP default-user file is used, otherwise the OTT one; both names
        // are spelled out in full rather than built from a prefix.
        val prefs = context.getSharedPreferences(
            if (CmpPrefsHelper.isCmpMode()) "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER"
            else "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
            Context.MODE_PRIVATE,
        )
        // A missing flag counts as false, and a flag stored as text is parsed as well.
        return PreferenceFlagHelper.getBoolean(false, prefs, "OT_ENABLE_MULTI_PROFILE")
    }

    /** Logs [message] with [logValue] and returns the CMP profile view of [prefs] for [profileId]. */
    @JvmStatic
    fun createProfilePreferences(
        message: String,
        logValue: String?,
        context: Context,
        prefs: SharedPreferences,
        profileId: String?,
    ): SharedPreferences {
        // Logged at level 3 under the OTCMP tag; logValue is appended as it is, so a null shows as
        // "null".
        OTLogger.log("OTCMP", 3, message + logValue)
        // Each call builds a new DualSharedPreferences, and nothing is cached here.
        return DualSharedPreferences(context, prefs, profileId)
    }

    @JvmStatic
    fun createCmpProfilePreferences(message: String, logValue: String?, context: Context, prefs: SharedPreferences, profileId: String?): SharedPreferences =
        createProfilePreferences(message, logValue, context, prefs, profileId)
}
