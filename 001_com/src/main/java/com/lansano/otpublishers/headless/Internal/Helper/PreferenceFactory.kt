package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import android.content.SharedPreferences

/** The preference center's name for opening a profile's own file (ProfilePreferenceHelper). */
object PreferenceFactory {
    @JvmStatic
    fun getProfilePreferences(context: Context, profileId: String?, prefix: StringBuilder, mode: Int): SharedPreferences =
        ProfilePreferenceHelper.getPreferences(context, profileId, prefix, mode)
}
