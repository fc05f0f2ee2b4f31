package unnamed

import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.Response.OTResponse

/**
 * Ends a profile switch made after the SDK start: success activates [profile] with the start's
 * [responseData], failure reports the switch error.
 */
class ProfileSwitchCallback(
    private val controller: OneTrustCmpController,
    private val profile: String,
    private val responseData: String?,
) : OTCallback {
    override fun onSuccess(response: OTResponse) {
        controller.mainHandler.post { controller.handleActivation(profile, responseData, null) }
    }

    override fun onFailure(response: OTResponse) {
        controller.mainHandler.post(SdkCallbackRunnable(controller, profile, response, 2))
    }
}
