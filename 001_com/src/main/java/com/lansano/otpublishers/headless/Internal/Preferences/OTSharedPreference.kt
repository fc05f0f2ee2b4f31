package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.Context

/** The same preference file as CmpPreferenceFactory opens, under the name some readers use. */
class OTSharedPreference(context: Context, name: String, mode: Int) : CmpPreferenceFactory(context, name, mode)
