package com.lansano.otpublishers.headless.Internal

import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Public.DataModel.OTProfileSyncParams
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams

object StringUtils {
    @JvmStatic
    fun isNullOrEmpty(value: String?) = value.isNullOrEmpty()

    @JvmStatic
    fun isEmpty(value: String?) = value.isNullOrEmpty()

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
}
