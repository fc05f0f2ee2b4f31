/*
 * Stores the response data from a successful OneTrust call until ConsentBridge.getData collects
 * it. A failure only logs the message and leaves any earlier stored data in place.
 */
package app.consent

import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.norsalix.green.generalcocossdk.SdkBaseActivity
import org.json.JSONObject

internal class ResponseHolder : OTCallback {

    var data: String? = null

    override fun onSuccess(response: OTResponse) {
        data = response.responseData
    }

    override fun onFailure(response: OTResponse) {
        LogHelper.log(
            "OT_FAILURE",
            SdkBaseActivity.Severity.Error,
            JSONObject().put("msg", response.responseMessage)
        )
    }
}
