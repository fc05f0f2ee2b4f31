/*
 * Forwards the result of an invite-link request to InviteCallbacks: the link on success, or a
 * logged error event followed by the failure callback.
 */
package app.attribution

import com.appsflyer.share.LinkGenerator
import com.norsalix.green.generalcocossdk.SdkActivity
import org.json.JSONObject

/** Listener to receive generated link details.*/
class InviteLinkListener : LinkGenerator.ResponseListener {
    override fun onResponse(s: String) {
        InviteCallbacks.instance.onLinkReady(s)
    }

    override fun onResponseError(s: String) {
        SdkActivity.logCustomEvent("APPSFLYER_GENERATE_LINK_ERROR", JSONObject().put("msg", s))
        InviteCallbacks.instance.onLinkFailed()
    }
}
