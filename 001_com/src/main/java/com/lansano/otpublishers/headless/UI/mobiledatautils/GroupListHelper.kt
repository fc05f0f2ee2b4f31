package com.lansano.otpublishers.headless.UI.mobiledatautils

import org.json.JSONArray

object GroupListHelper {
    /** The groupId of each stored preference center group, in order. */
    @JvmStatic
    fun getGroupIds(groups: JSONArray): List<String> = (0 until groups.length()).map { groups.getJSONObject(it).optString("groupId") }
}
