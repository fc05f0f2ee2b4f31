/*
 * Reads a string from a profile file, with a second file to fall back on.
 */
package com.lansano.otpublishers.headless.Internal

import android.content.SharedPreferences

/**
 * Any value held in prefs wins, even an empty one; defValue applies only when neither file has the
 * key.
 */
object ConsentPrefsReader {
    /** Reads [key] from [prefs], then from [fallback], then gives [defValue]. */
    @JvmStatic
    fun getString(prefs: SharedPreferences, key: String, defValue: String?, fallback: SharedPreferences): String? =
        prefs.getString(key, null) ?: fallback.getString(key, defValue)

    /**
     * The same lookup as getString, under another name.
     */
    @JvmStatic
    fun getStringValue(prefs: SharedPreferences, key: String, defValue: String?, fallback: SharedPreferences) =
        getString(prefs, key, defValue, fallback)
}
