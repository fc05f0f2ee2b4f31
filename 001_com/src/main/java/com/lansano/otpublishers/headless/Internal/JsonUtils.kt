package com.lansano.otpublishers.headless.Internal

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    /** True for null or an object with no keys. */
    @JvmStatic
    fun isEmptyObject(json: JSONObject?) = json == null || json.length() == 0

    /** True for null or an array with no items. */
    @JvmStatic
    fun isEmptyArray(json: JSONArray?) = json == null || json.length() == 0

    @JvmStatic
    fun isEmpty(json: JSONObject?) = isEmptyObject(json)

    @JvmStatic
    fun isNullOrEmpty(json: JSONArray?) = isEmptyArray(json)

    /** Preference center data is usable when it holds its UI data. */
    @JvmStatic
    fun isValidPreferenceData(pcData: JSONObject?) = !isEmptyObject(pcData?.optJSONObject("pcUIData"))

    @JvmStatic
    fun isNullOrEmpty(json: JSONObject?) = isEmptyObject(json)

    /** Data is usable when it holds anything (the mobile banner's preference center check). */
    @JvmStatic
    fun isValid(json: JSONObject?) = !isEmptyObject(json)
}
