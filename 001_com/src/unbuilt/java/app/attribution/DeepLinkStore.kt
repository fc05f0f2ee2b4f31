/*
 * Keeps the most recent deep link AppsFlyer resolves, as a string, until clear resets it. Results
 * whose status is not FOUND leave the stored value untouched, and each stored link is logged.
 */
package app.attribution

import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.norsalix.green.generalcocossdk.SdkActivity
import org.json.JSONObject

class DeepLinkStore : DeepLinkListener {
    private var deepLink: String? = null

    fun getDeepLink(): String? {
        return deepLink
    }

    fun clear() {
        deepLink = null
    }

    override fun onDeepLinking(deepLinkResult: DeepLinkResult) {
        if (deepLinkResult.status != DeepLinkResult.Status.FOUND) return

        deepLink = deepLinkResult.deepLink.toString()

        SdkActivity.logCustomEvent("RESOLVE_DEEP_LINK", JSONObject().put("msg", this.deepLink))
    }
}
