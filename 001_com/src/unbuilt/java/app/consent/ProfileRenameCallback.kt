/*
 * Reacts to a profile rename by starting the SDK under the new identifier, whether the rename
 * succeeded or failed. The start result is logged as an analytics event whose msg is "true" or
 * "false", then forwarded to the shared ResponseHolder. Only a successful start goes on to apply
 * the stored allow or reject preference through CmpModule.
 */
package app.consent

import com.lansano.otpublishers.headless.Public.DataModel.OTProfileSyncParams
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.norsalix.green.generalcocossdk.SdkActivity

import java.util.Locale

import org.json.JSONObject

internal class ProfileRenameCallback(
    private val allowAll: Boolean,
    private val domainId: String,
    private val domainUrl: String,
    private val identifier: String,
    private val wrapper: CmpModule,
    private val delegate: ResponseHolder,
    private val sdk: OTPublishersHeadlessSDK,
) : OTCallback {
    /**
     * Wraps the identifier in profile sync params inside SDK params, and starts with the default
     * locale's language code, for example "en" for an English locale.
     */
    private fun startSdk() {
        sdk.run {
            val profileSyncParams = OTProfileSyncParams.OTProfileSyncParamsBuilder.newInstance()
                .setIdentifier(identifier)
                .build()
            val settings = OTSdkParams.SdkParamsBuilder.newInstance()
                .setProfileSyncParams(profileSyncParams)
                .build()
            sdk.startSDK(
                domainUrl,
                domainId,
                Locale.getDefault().language,
                settings,
                object : OTCallback {
                    override fun onFailure(response: OTResponse) {
                        logActivation(false)
                        delegate.onFailure(response)
                    }

                    override fun onSuccess(response: OTResponse) {
                        logActivation(true)
                        delegate.onSuccess(response)
                        // Consent is saved only after the SDK has started, so a failed start
                        // leaves the preference unapplied.
                        wrapper.applyConsentPreference(allowAll)
                    }

                    private fun logActivation(status: Boolean) =
                        SdkActivity.logAnalytics(
                            "one_trust_sdk_activated",
                            JSONObject().put("msg", status.toString())
                        )
                },
            )
        }
    }

    /**
     * A failed rename still starts the SDK, but without logging the rename success event.
     */
    override fun onFailure(response: OTResponse) {
        startSdk()
    }

    override fun onSuccess(response: OTResponse) {
        SdkActivity.logAnalytics("ot_rename_profile_success")
        startSdk()
    }
}
