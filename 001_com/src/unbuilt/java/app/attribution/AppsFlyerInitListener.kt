/*
 * Reports the outcome of starting AppsFlyer as custom analytics events, attaching the SDK's error
 * message under "msg" on failure and dropping the error code.
 */
package app.attribution

import com.appsflyer.attribution.AppsFlyerRequestListener
import com.norsalix.green.generalcocossdk.SdkActivity
import org.json.JSONObject

class AppsFlyerInitListener : AppsFlyerRequestListener {
    override fun onSuccess() {
        SdkActivity.logCustomEvent("INIT_APPS_FLYER")
    }

    override fun onError(i: Int, s: String) {
        SdkActivity.logCustomEvent("ERROR_INIT_APPS_FLYER", JSONObject().put("msg", s))
    }
}
