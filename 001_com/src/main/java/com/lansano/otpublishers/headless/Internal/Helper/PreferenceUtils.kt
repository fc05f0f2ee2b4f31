/*
 * Stores one string asynchronously through apply; on Android, a null value removes the key.
 */
package com.lansano.otpublishers.headless.Internal.Helper

import android.content.SharedPreferences

object PreferenceUtils {
    @JvmStatic
    fun putString(prefs: SharedPreferences, key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }
}
