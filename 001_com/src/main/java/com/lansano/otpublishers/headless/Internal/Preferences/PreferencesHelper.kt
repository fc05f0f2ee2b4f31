package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.Context
import org.json.JSONObject

/** The stored mobile data of the default user's (profile) file. */
class PreferencesHelper(private val context: Context) {
    /** Reads it again; empty when none is stored. */
    fun refresh(): JSONObject {
        val stored = CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").preferences.getString("OT_MOBILE_DATA", "")
        return if (stored.isNullOrEmpty()) JSONObject() else JSONObject(stored)
    }
}
