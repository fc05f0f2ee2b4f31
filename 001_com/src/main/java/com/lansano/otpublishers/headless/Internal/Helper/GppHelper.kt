package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import androidx.preference.PreferenceManager

/** The GPP strings the consent platform last stored in the app's default preferences. */
class GppHelper private constructor() {
    companion object {
        private var instance = GppHelper()

        /** With [reset], a fresh helper replaces the current one. */
        @JvmStatic
        fun getInstance(reset: Boolean): GppHelper {
            if (reset) instance = GppHelper()
            return instance
        }

        /** Removes every IABGPP_ key from the default preferences. */
        @JvmStatic
        fun clearData(context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            prefs.all.keys.filter { it.startsWith("IABGPP_") }.forEach { editor.remove(it) }
            editor.apply()
        }
    }
}
