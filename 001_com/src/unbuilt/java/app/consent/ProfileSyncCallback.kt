/*
 * Continues a profile rename by starting the OneTrust SDK with profile sync for the same
 * identifier, whatever the outcome of the rename. The start result goes to the shared
 * ResponseHolder. Consent is saved through the bridge with the allowAll choice captured at rename
 * time, and only after a successful start. The rename and start outcomes are logged.
 */
package app.consent

import com.lansano.otpublishers.headless.Public.DataModel.OTProfileSyncParams
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.norsalix.green.generalcocossdk.SdkBaseActivity
import org.json.JSONObject
import java.util.Locale

internal class ProfileSyncCallback(
    private val allowAll: Boolean,
    private val domainId: String,
    private val domainUrl: String,
    private val identifier: String,
    private val wrapper: ConsentBridge,
    private val delegate: ResponseHolder,
    private val sdk: OTPublishersHeadlessSDK
) : OTCallback {

    override fun onSuccess(response: OTResponse) {
        LogHelper.log("ot_rename_profile_success", SdkBaseActivity.Severity.Info)
        startSync()
    }

    override fun onFailure(response: OTResponse) {
        // The SDK is started even when renaming the profile failed
        startSync()
        SdkBaseActivity.logMessage(
            "OT_FAILURE",
            JSONObject().put("msg", response.responseMessage)
        )
    }

    /**
     * Builds profile sync parameters from the identifier and wraps them in SDK parameters, so the
     * started SDK syncs the renamed profile.
     */
    private fun startSync() {
        val profileParams = OTProfileSyncParams.OTProfileSyncParamsBuilder
            .newInstance()
            .setIdentifier(identifier)
            .build()

        val otSdkParams = OTSdkParams.SdkParamsBuilder
            .newInstance()
            .setProfileSyncParams(profileParams)
            .build()

        sdk.startSDK(
            domainUrl,
            domainId,
            Locale.getDefault().language,
            otSdkParams,
            object : OTCallback {
                override fun onSuccess(response: OTResponse) {
                    logSdkActivated(true)
                    delegate.onSuccess(response)
                    // Saving waits for a successful start, so when the start fails no consent is
                    // saved at all.
                    wrapper.saveConsent(allowAll)
                }

                override fun onFailure(response: OTResponse) {
                    logSdkActivated(false)
                    delegate.onFailure(response)
                }
            }
        )
    }

    private fun logSdkActivated(success: Boolean) {
        LogHelper.log(
            "one_trust_sdk_activated",
            SdkBaseActivity.Severity.Info,
            JSONObject().put("msg", success.toString())
        )
    }
}
