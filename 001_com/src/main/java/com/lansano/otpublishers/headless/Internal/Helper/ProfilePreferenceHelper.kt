package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Internal.profile.ProfileIdHelper

object ProfilePreferenceHelper {
    /** The preference file [prefix] + the file suffix registered for [profileId] (else the id itself). */
    @JvmStatic
    fun getPreferences(context: Context, profileId: String?, prefix: StringBuilder, mode: Int): SharedPreferences =
        context.getSharedPreferences(
            prefix.append(ProfileIdHelper(context).getProfileFileId(profileId) ?: profileId.orEmpty()).toString(),
            mode,
        )
}
