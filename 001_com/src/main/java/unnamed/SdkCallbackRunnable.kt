package unnamed

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse

/**
 * Finishes an SDK callback for one requested profile, with the type byte choosing the outcome. On
 * a successful start (0) nothing happens once the controller is destroyed; otherwise, if the
 * controller still wants this profile and the SDK's active profile differs from it ignoring case,
 * it switches profiles, hands the response data to ProfileSwitchCallback and returns. Every other
 * success case, including a callback for a profile the controller no longer requests, reports
 * activation with the response data and no error. A start failure (1) or any other type reports
 * activation with the response message or a fixed fallback text.
 */
class SdkCallbackRunnable(
    val controller: OneTrustCmpController,
    val requestedProfile: String,
    val response: OTResponse,
    val type: Byte,
) : Runnable {

    override fun run() {
        when (type) {
            TYPE_SDK_START_SUCCESS -> {
                val ocb: OTPublishersHeadlessSDK = controller.otSdk
                if (!controller.isDestroyed) {
                    if (controller.requestedProfile == this.requestedProfile
                        && !this.requestedProfile.equals(
                            ocb.getCurrentActiveProfile(),
                            true
                        )
                    ) {
                        val responseData = this@SdkCallbackRunnable.response.getResponseData()
                        ocb.switchUserProfile(
                            this.requestedProfile,
                            ProfileSwitchCallback(
                                controller,
                                this.requestedProfile,
                                responseData
                            )
                        )
                        return
                    }
                    controller.handleActivation(
                        this.requestedProfile,
                        this@SdkCallbackRunnable.response.getResponseData(),
                        null
                    )
                }
            }

            TYPE_SDK_START_FAIL -> controller.handleActivation(
                this.requestedProfile,
                null,
                this@SdkCallbackRunnable.response.getResponseMessage()
                    ?: "OneTrust SDK start failed"
            )

            else -> controller.handleActivation(
                this.requestedProfile,
                null,
                this@SdkCallbackRunnable.response.getResponseMessage()
                    ?: "OneTrust profile switch failed"
            )
        }
    }

    private companion object {
        const val TYPE_SDK_START_SUCCESS: Byte = 0
        const val TYPE_SDK_START_FAIL: Byte = 1
    }
}
