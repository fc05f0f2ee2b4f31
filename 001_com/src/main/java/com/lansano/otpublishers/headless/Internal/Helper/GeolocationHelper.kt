package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import org.json.JSONObject

/**
 * The user's location as the consent platform reported it, per source: 2 = with the domain data,
 * 3 = when consent was given.
 */
class GeolocationHelper(context: Context) {
    private val prefs = CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").preferences

    class GeoLocation(val country: String, val state: String)

    fun getLocation(source: Int): GeoLocation? = parseLocation(prefs.getString(key(source), null))

    fun saveLocation(country: String, source: Int, state: String) {
        prefs.edit().putString(key(source), JSONObject().put("country", country).put("state", state).toString()).apply()
    }

    private fun key(source: Int) =
        if (source == 3) "OT_CONSENT_GIVEN_GEO_LOCATION" else "OT_DATA_DOWNLOADED_GEO_LOCATION"

    companion object {
        /** Null for missing or malformed text. */
        @JvmStatic
        fun parseLocation(json: String?): GeoLocation? = json?.let {
            runCatching { JSONObject(it) }.getOrNull()?.let { o ->
                GeoLocation(o.optString("country"), o.optString("state"))
            }
        }
    }
}
