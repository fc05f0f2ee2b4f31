package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.Context
import android.content.SharedPreferences

/** The CMP (OT_CMP_USER.) profile view of [commonPrefs] for [profileId]. */
class CmpProfilePreferences(context: Context, commonPrefs: SharedPreferences, profileId: String?) :
    SharedPreferences by DualSharedPreferences(context, commonPrefs, profileId)
