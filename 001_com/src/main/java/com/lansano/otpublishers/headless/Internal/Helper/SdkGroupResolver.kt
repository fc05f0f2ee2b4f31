package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import org.json.JSONArray
import org.json.JSONObject

class SdkGroupResolver(private val context: Context) {
    /** The SDK ids of [groupId] from the stored group map, empty when unknown. */
    fun getSdkIdsForGroup(groupId: String): JSONArray {
        val map = CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").preferences
            .getString("OT_CMP_INTERNAL_SDK_GROUP_MAP", null)
        return runCatching { JSONObject(map ?: "{}").optJSONArray(groupId) }.getOrNull() ?: JSONArray()
    }
}
