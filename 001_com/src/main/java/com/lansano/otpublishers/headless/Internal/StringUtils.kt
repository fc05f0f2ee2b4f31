package com.lansano.otpublishers.headless.Internal

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Public.DataModel.OTProfileSyncParams
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object StringUtils {
    @JvmStatic
    fun isNullOrEmpty(value: String?) = value.isNullOrEmpty()

    @JvmStatic
    fun isEmpty(value: String?) = value.isNullOrEmpty()

    /** Whether the consent screens need their own AppCompat theme: the context's theme is not one. */
    @JvmStatic
    fun isThemeEnabled(context: Context): Boolean {
        val attrs = context.obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.colorPrimary))
        return try {
            !attrs.hasValue(0)
        } finally {
            attrs.recycle()
        }
    }

    /** A consent time (epoch ms) as a date, with hours and minutes when [shouldAppendMinutes], in [timezone]. */
    @JvmStatic
    fun formatTimestamp(time: Long, shouldAppendMinutes: Boolean, timezone: TimeZone): String {
        val format = SimpleDateFormat(if (shouldAppendMinutes) "MM/dd/yyyy, HH:mm" else "MM/dd/yyyy", Locale.US)
        format.timeZone = timezone
        return format.format(Date(time))
    }

    /**
     * Copies the domain's region, country and API version into [editor] and returns the SDK
     * params of the profile whose preferences are [profilePrefs]: its data subject identifier, when
     * it has one, becomes the profile sync identifier.
     */
    @JvmStatic
    fun saveAndGetSDKParams(
        profilePrefs: SharedPreferences,
        editor: SharedPreferences.Editor,
        region: String?,
        country: String?,
        apiVersion: String?,
    ): OTSdkParams {
        editor.putString("OTT_REGION_CODE", region)
        editor.putString("OTT_COUNTRY_CODE", country)
        editor.putString("OTT_SDK_API_VERSION", apiVersion)
        val builder = OTSdkParams.SdkParamsBuilder.newInstance()
        val identifier = profilePrefs.getString("OTT_DATA_SUBJECT_IDENTIFIER", "")
        if (!identifier.isNullOrEmpty()) {
            builder.setProfileSyncParams(
                OTProfileSyncParams.OTProfileSyncParamsBuilder.newInstance().setIdentifier(identifier).build()
            )
        }
        return builder.build()
    }

    /** Opens [url] in the browser. */
    @JvmStatic
    fun openUrl(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            OTLogger.log("OTCMP", 6, "cannot open $url: $e")
        }
    }

    /** The SDK's settings as its start stored them: region, country, API version and the profile's identifier. */
    @JvmStatic
    fun getSdkParams(context: Context): OTSdkParams {
        val prefs = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
        val params = saveAndGetSDKParams(prefs, prefs.edit(), null, null, null)
        return OTSdkParams.SdkParamsBuilder.newInstance().setProfileSyncParams(params.profileSyncParams)
            .setOTRegionCode(prefs.getString("OTT_REGION_CODE", null)).setOTCountryCode(prefs.getString("OTT_COUNTRY_CODE", null))
            .setOTSdkAPIVersion(prefs.getString("OTT_SDK_API_VERSION", null)).build()
    }

    // TV screens: whether they inflate with their own theme
    @JvmStatic
    fun useSdkTheme(context: Context) = isThemeEnabled(context)

    @JvmStatic
    fun shouldUseCustomTheme(context: Context) = isThemeEnabled(context)

    @JvmStatic
    fun shouldApplyTheme(context: Context) = isThemeEnabled(context)

    @JvmStatic
    fun needsThemeOverride(context: Context) = isThemeEnabled(context)

    @JvmStatic
    fun useTvTheme(context: Context) = isThemeEnabled(context)

    /** True for null or a text of blanks only (TV sub-groups). */
    @JvmStatic
    fun isNullOrWhitespace(value: String?) = value.isNullOrBlank()
}
