package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.Context

/** The limit-ad-tracking state last reported to the consent platform. */
class AdConsentPreferences(context: Context) {
    private val prefs = CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").preferences

    /** Stores [limitAdTracking] and tells whether it differs from the stored state (none counts as different). */
    fun updateIfChanged(limitAdTracking: Boolean): Boolean {
        val changed = !prefs.contains(KEY) || prefs.getBoolean(KEY, false) != limitAdTracking
        if (changed) {
            prefs.edit().putBoolean(KEY, limitAdTracking).apply()
        }
        return changed
    }

    private companion object {
        const val KEY = "OT_GOOGLE_AD_LAT_STATE"
    }
}
