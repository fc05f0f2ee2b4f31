package com.lansano.otpublishers.headless.Internal.Network

import android.content.Context
import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams

class ConsentSyncChecker(private val context: Context) {
    /** Consent is anonymous (not synced to a profile) when neither the params nor [prefs] name a data subject. */
    fun isSyncOptedOut(params: OTSdkParams, prefs: SharedPreferences): Boolean =
        params.profileSyncParams?.identifier.isNullOrEmpty() &&
            prefs.getString("OTT_DATA_SUBJECT_IDENTIFIER", "").isNullOrEmpty()
}
