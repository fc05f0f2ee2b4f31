package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import org.json.JSONArray
import org.json.JSONObject

class SdkGroupResolver(private val context: Context) {
    /** The SDK ids of [groupId] from the stored group map, empty when unknown. */
    fun getSdkIdsForGroup(groupId: String): JSONArray {
        val map = CmpPrefsHelper.getInternalSdkGroupMap(context).ifEmpty { "{}" }
        return runCatching { JSONObject(map).optJSONArray(groupId) }.getOrNull() ?: JSONArray()
    }
}
