/*
 * Forwards the result of invite link generation to the JS side. A success passes the link to
 * onLinkGenerated, and an error is logged twice and then reported through onLinkFailed.
 */
package appsflyer

import app.jsbridge.JsBridge
import com.appsflyer.share.LinkGenerator
import com.norsalix.green.generalcocossdk.SdkBaseActivity
import org.json.JSONObject

class LinkGenerationListener : LinkGenerator.ResponseListener {

    override fun onResponse(link: String) {
        JsBridge.onLinkGenerated(link)
    }

    override fun onResponseError(error: String) {
        SdkBaseActivity.logEventWithSeverity("APPSFLYER_GENERATE_LINK_ERROR", SdkBaseActivity.Severity.Error, JSONObject().put("msg", error))
        SdkBaseActivity.logCustomEvent2("APPSFLYER_GENERATE_LINK_ERROR", JSONObject().put("msg", error))
        JsBridge.onLinkFailed()
    }
}
