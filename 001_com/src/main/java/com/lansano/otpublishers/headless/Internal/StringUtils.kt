package com.lansano.otpublishers.headless.Internal

import android.content.Context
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
}
