package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import org.json.JSONObject

object TabletHelper {
    /** Keeps the banner's UI data from the domain data for the consent screens. */
    @JvmStatic
    fun saveBannerUi(context: Context?, bannerUiData: JSONObject) {
        context ?: return
        CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").preferences.edit()
            .putString("OT_CMP_BANNER_UI_DATA", bannerUiData.toString()).apply()
    }

    /** A screen of at least 600dp on its shorter side. */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
