package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.Context
import android.content.SharedPreferences

/** The non-CMP (OTT_USER_) profile view of [commonPrefs] for [profileId]. */
class ProfilePreferences(context: Context, commonPrefs: SharedPreferences, profileId: String?) :
    SharedPreferences by DualSharedPreferences(context, commonPrefs, profileId, 1.toByte())
