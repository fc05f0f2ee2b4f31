package com.lansano.otpublishers.headless.cmp.consent

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import org.json.JSONArray
import org.json.JSONObject

/**
 * The stored vendor lists (IAB, Google, general, keyed by vendor id) with the vendor choices made
 * since the last save: a vendor's consent is its consentStatus (toggleStatus for general vendors),
 * its legitimate interest its legIntStatus, 1 on and 0 off, as the consent upload reads them.
 */
class VendorConsentStore(context: Context) {
    private val prefs = CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").preferences
    /** Per list type, vendor id to the changed fields. */
    private val pending = HashMap<String, JSONObject>()

    /** The list of [type] with the pending choices in it, null when none is stored. */
    fun getVendorList(type: String): JSONObject? {
        val stored = prefs.getString(key(type), "").takeUnless { it.isNullOrEmpty() } ?: return null
        val list = JSONObject(stored)
        pending[type]?.let { changes ->
            for (id in changes.keys()) {
                val vendor = list.optJSONObject(id) ?: continue
                val fields = changes.getJSONObject(id)
                for (field in fields.keys()) vendor.put(field, fields.get(field))
            }
        }
        return list
    }

    /**
     * One vendor of [type]'s list. For IAB vendors the purpose, feature and data category ids are
     * given as objects with their id and name, from the vendor data's lists.
     */
    fun getVendor(type: String, id: String): JSONObject? {
        val vendor = getVendorList(type)?.optJSONObject(id) ?: return null
        if (type == "iab") {
            val names = JSONObject(prefs.getString("OT_CMP_PURPOSE_LIST_FOR_VENDOR_DETAILS", "").takeUnless { it.isNullOrEmpty() } ?: "{}")
            val categories = JSONObject(prefs.getString("OT_CMP_DATA_DECLARATION_CATEGORIES", "").takeUnless { it.isNullOrEmpty() } ?: "{}")
            for ((field, list) in NAMED_FIELDS) {
                vendor.optJSONArray(field)?.let { vendor.put(field, named(it, names.optJSONObject(list))) }
            }
            vendor.optJSONArray("dataDeclaration")?.let { vendor.put("dataDeclaration", named(it, categories)) }
        }
        return vendor
    }

    fun update(type: String, id: String, legitInterest: Boolean, on: Boolean) {
        val field = if (legitInterest) "legIntStatus" else if (type == "general") "toggleStatus" else "consentStatus"
        val changes = pending.getOrPut(type) { JSONObject() }
        (changes.optJSONObject(id) ?: JSONObject().also { changes.put(id, it) }).put(field, if (on) 1 else 0)
    }

    fun reset() = pending.clear()

    /** Stores the pending choices, or with [allStatus] 1 or 0 every vendor's consent so; the choices made go. */
    fun save(allStatus: Int?) {
        val editor = prefs.edit()
        for (type in TYPES) {
            val list = getVendorList(type) ?: continue
            if (allStatus != null) {
                for (id in list.keys()) {
                    val vendor = list.getJSONObject(id)
                    // An always active general vendor (2) stays so.
                    if (type == "general") { if (vendor.optInt("toggleStatus") != 2) vendor.put("toggleStatus", allStatus) } else vendor.put("consentStatus", allStatus)
                }
            }
            editor.putString(key(type), list.toString())
        }
        editor.apply()
        pending.clear()
    }

    private fun named(ids: JSONArray, names: JSONObject?): JSONArray {
        val items = JSONArray()
        for (n in 0 until ids.length()) {
            val id = ids.get(n).toString()
            items.put(JSONObject().put("id", id).put("name", names?.optJSONObject(id)?.optString("name") ?: id))
        }
        return items
    }

    private fun key(type: String) = when (type) {
        "general" -> "OT_CMP_ACTIVE_GENERAL_VL"
        "google" -> "OT_CMP_ACTIVE_GOOGLE_VL"
        else -> "OT_CMP_ACTIVE_VL"
    }

    private companion object {
        val TYPES = listOf("iab", "google", "general")
        val NAMED_FIELDS = listOf("purposes" to "purposes", "legIntPurposes" to "purposes", "features" to "features",
            "specialFeatures" to "specialFeatures", "specialPurposes" to "specialPurposes")
    }
}
