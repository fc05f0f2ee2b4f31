/*
 * Sets each purpose's pending consent from the local statuses of its SDKs, through
 * updatePurposeConsent.
 */
package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import org.json.JSONObject

/** Carries the SDK list's choices to the purposes: a purpose is consented while one of its SDKs is. */
class SdkConsentHelper(private val context: Context) {
    fun saveConsents(purposes: List<Any>?, sdk: OTPublishersHeadlessSDK) {
        // A null list does nothing, and entries that are not JSONObjects are skipped.
        purposes?.filterIsInstance<JSONObject>()?.forEach { purpose ->
            val sdks = purpose.optJSONArray("firstPartyCookies") ?: return@forEach
            // Purposes with no SDKs, or with consentToggleStatus 2, keep their consent.
            if (sdks.length() == 0 || purpose.optInt("consentToggleStatus") == 2) return@forEach
            // True as soon as one listed SDK has local status 1; for example, statuses [0, 1] give
            // true and [0, 0] give false.
            val consent = (0 until sdks.length()).any { sdk.getSDKConsentStatusLocal(sdks.optJSONObject(it)?.optString("sdkId")) == 1 }
            OTLogger.log("SdkConsentHelper", 3, "${purpose.optString("groupId")} follows its SDKs: $consent")
            sdk.updatePurposeConsent(purpose.optString("groupId"), consent)
        }
    }
}
