package com.lansano.otpublishers.headless.Public.uiutils

import org.json.JSONArray
import org.json.JSONObject

/**
 * The vendor list each list screen shows, by type ("iab", "google", "general"), and the IAB vendors
 * that declare one of the purposes chosen in a filter.
 */
class OTVendorUtils {
    /** A list screen that follows its vendors' states. */
    interface ItemListener {
        fun onItemClick(vendorMode: String, selected: Boolean)
        fun onAdapterReset()
    }

    private val vendorsListObjects = HashMap<String, JSONObject>()

    /** Drops the list shown for the type; the next one is set again. */
    fun refreshList(vendorMode: String) {
        vendorsListObjects.remove(vendorMode)
    }

    /** Keeps [vendors] as the type's shown list; [keepShown] keeps a list already shown. */
    fun setVendorsListObject(vendorMode: String, vendors: JSONObject?, keepShown: Boolean) {
        if (vendors != null && !(keepShown && vendorsListObjects.containsKey(vendorMode))) {
            vendorsListObjects[vendorMode] = vendors
        }
    }

    fun getVendorsListObject(vendorMode: String): JSONObject? = vendorsListObjects[vendorMode]

    /**
     * The vendors of [vendors] whose "purposes" or "legIntPurposes" hold one of the chosen purpose
     * ids (the map's keys whose value is not false).
     */
    fun getVendorsByPurpose(purposes: Map<out Any?, Any?>, vendors: JSONObject?): JSONObject {
        // A key is a purpose id, or an IAB purpose group id ("IAB2V2_3", the TV group detail's partners) that ends in it.
        val chosen = purposes.filterValues { it != false }.keys.map { it.toString().substringAfterLast('_') }
        val result = JSONObject()
        vendors?.keys()?.forEach { id ->
            val vendor = vendors.optJSONObject(id) ?: return@forEach
            val declared = listOf("purposes", "legIntPurposes").flatMap { key ->
                val ids = vendor.optJSONArray(key) ?: JSONArray()
                (0 until ids.length()).map { ids.opt(it).toString() }
            }
            if (declared.any { it in chosen }) {
                result.put(id, vendor)
            }
        }
        return result
    }
}
