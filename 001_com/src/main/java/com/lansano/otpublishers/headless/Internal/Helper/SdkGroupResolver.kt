package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import org.json.JSONArray
import org.json.JSONObject

class SdkGroupResolver(private val context: Context) {
    /** The SDK ids of [groupId] from the stored group map, empty when unknown. */
    fun getSdkIdsForGroup(groupId: String): JSONArray {
        val map = CmpPrefsHelper.getInternalSdkGroupMap(context).ifEmpty { "{}" }
        return runCatching { JSONObject(map).optJSONArray(groupId) }.getOrNull() ?: JSONArray()
    }

    /** The SDKs of [groupId] follow its consent (TV group detail). */
    fun updateGroupSdks(sdk: OTPublishersHeadlessSDK, groupId: String, consent: Boolean) {
        val sdkIds = getSdkIdsForGroup(groupId)
        for (i in 0 until sdkIds.length()) sdk.updateSDKConsentStatus(sdkIds.optString(i), consent)
    }
}
