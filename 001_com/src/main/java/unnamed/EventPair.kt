package unnamed

import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.Response.OTResponse

/** Hands the SDK start result for [profile] to [controller] on the main thread. */
class EventPair(
    private val controller: OneTrustCmpController,
    private val profile: String,
) : OTCallback {
    override fun onSuccess(response: OTResponse) {
        controller.mainHandler.post(SdkCallbackRunnable(controller, profile, response, 0))
    }

    override fun onFailure(response: OTResponse) {
        controller.mainHandler.post(SdkCallbackRunnable(controller, profile, response, 1))
    }
}
