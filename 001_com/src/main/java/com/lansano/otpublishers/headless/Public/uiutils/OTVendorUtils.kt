package com.lansano.otpublishers.headless.Public.uiutils

import org.json.JSONObject

/** The vendor lists as the vendor list screen narrows them (by purpose, by search). */
class OTVendorUtils {
    private val filteredLists = HashMap<String, JSONObject>()

    /** The vendors of [vendors] that use one of [purposes] (purpose id to name). */
    fun getVendorsByPurpose(purposes: Map<String, String>, vendors: JSONObject?): JSONObject = filterByPurpose(purposes, vendors)

    /** Keeps the list of [type] ("iab", "general", "google") as the screen shows it now. */
    fun setFilteredList(type: String, vendors: JSONObject, shown: Boolean) {
        filteredLists[type] = vendors
    }

    companion object {
        @JvmStatic
        fun filterByPurpose(purposes: Map<String, String>, vendors: JSONObject?): JSONObject {
            val filtered = JSONObject()
            vendors ?: return filtered
            for (id in vendors.keys()) {
                val vendor = vendors.getJSONObject(id)
                val used = listOf("purposes", "legIntPurposes").mapNotNull { vendor.optJSONArray(it) }
                    .any { ids -> (0 until ids.length()).any { ids.get(it).toString() in purposes.keys } }
                if (used) filtered.put(id, vendor)
            }
            return filtered
        }
    }
}
