package com.lansano.otpublishers.headless.Internal.Helper

import org.json.JSONArray
import org.json.JSONObject

/** The SDK list's data (the single-letter code's name). */
object h {
    /**
     * The SDKs (firstPartyCookies) of the stored preference center groups and their sub-groups
     * whose id is in [groupIds] (all groups when it is empty), as SdkId, Name and Description.
     */
    @JvmStatic
    fun a(groups: JSONArray, groupIds: List<*>): JSONArray {
        val sdks = JSONArray()
        fun add(group: JSONObject) {
            if (groupIds.isNotEmpty() && group.optString("groupId") !in groupIds) return
            val cookies = group.optJSONArray("firstPartyCookies") ?: return
            for (n in 0 until cookies.length()) {
                val sdk = cookies.optJSONObject(n) ?: continue
                sdks.put(JSONObject().put("SdkId", sdk.optString("sdkId")).put("Name", sdk.optString("name")).putOpt("Description", sdk.optString("description", null)))
            }
        }
        for (n in 0 until groups.length()) {
            val group = groups.getJSONObject(n)
            add(group)
            val children = group.optJSONArray("children") ?: continue
            for (c in 0 until children.length()) add(children.getJSONObject(c))
        }
        return sdks
    }
}
