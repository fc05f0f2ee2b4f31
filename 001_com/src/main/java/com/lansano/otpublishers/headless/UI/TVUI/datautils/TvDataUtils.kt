package com.lansano.otpublishers.headless.UI.TVUI.datautils

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import org.json.JSONArray
import org.json.JSONObject

/** The TV consent screens' shared state: the container's page and the preference center's purposes. */
class TvDataUtils private constructor() {
    /** Texts the TV screens announce (the QR code sheet) or show (the SDK filter's empty row), set as the preference center's data is parsed. */
    class TvUiProperties {
        var qrCodeAnnouncement: String? = null
        var purposeNoData: String? = null
    }

    /** The container's page: 0 while the banner is shown, where a closing action saves the consent. */
    var pageState: Int = 0
    var uiProperties = TvUiProperties()

    /** The stored preference center purposes that list SDKs, the SDK list's filter categories. */
    fun getCategories(context: Context?): ArrayList<JSONObject> {
        val categories = ArrayList<JSONObject>()
        context ?: return categories
        val stored = CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").preferences.getString("OT_CMP_PC_GROUPS", "")
        val groups = if (stored.isNullOrEmpty()) JSONArray() else JSONArray(stored)
        for (i in 0 until groups.length()) {
            val group = groups.optJSONObject(i) ?: continue
            if ((group.optJSONArray("firstPartyCookies")?.length() ?: 0) > 0) categories.add(group)
        }
        return categories
    }

    fun getPurposes(context: Context?) = getCategories(context)

    // The entries
    /** The preference center's styling whose button and menu colours the TV menu items take (CmpUtils.applyViewProperties). */
    var pcUiProperty: com.lansano.otpublishers.headless.UI.UIProperty.h? = null

    companion object {
        private val instance = TvDataUtils()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getDefaultTvUiProperties() = instance.uiProperties
    }
}

typealias TvActionDataHolder = TvDataUtils
typealias TvPurposeDataHolder = TvDataUtils
