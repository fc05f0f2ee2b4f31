/*
 * Holds the last deep link the SDK reported, as a string, until clearDeepLink runs.
 * AppsFlyerBridge exposes it through getDeviceKey and clears it in stop.
 */
package appsflyer

import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.norsalix.green.generalcocossdk.SdkBaseActivity
import org.json.JSONObject

class DeepLinkHandler : DeepLinkListener {

    var deepLink: String? = null
        private set

    fun clearDeepLink() {
        deepLink = null
    }

    override fun onDeepLinking(deepLinkResult: DeepLinkResult) {
        // A result with any status other than FOUND leaves the stored value unchanged, so an
        // earlier link survives a later miss or error.
        if (deepLinkResult.status != DeepLinkResult.Status.FOUND) return
        deepLink = deepLinkResult.deepLink.toString()
        SdkBaseActivity.logEventWithSeverity("RESOLVE_DEEP_LINK", SdkBaseActivity.Severity.Info, JSONObject().put("msg", deepLink))
        SdkBaseActivity.logCustomEvent2("RESOLVE_DEEP_LINK", JSONObject().put("msg", deepLink))
    }
}
