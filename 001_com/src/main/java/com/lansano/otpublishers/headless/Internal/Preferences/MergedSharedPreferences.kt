package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.SharedPreferences

/** A common and a profile store read as one (DualSharedPreferences over both). */
class MergedSharedPreferences(commonPrefs: SharedPreferences, userPrefs: SharedPreferences) :
    SharedPreferences by DualSharedPreferences(commonPrefs, userPrefs)
