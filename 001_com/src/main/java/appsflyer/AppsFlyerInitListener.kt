/*
 * Reports the outcome of the SDK start request. On error it logs ERROR_INIT_APPS_FLYER with the
 * message through both AnalyticsLogger and logCustomEvent2, and the numeric code is not recorded.
 * On success it logs an activation event, a custom event and a metric.
 */
package appsflyer

import com.appsflyer.attribution.AppsFlyerRequestListener
import com.norsalix.green.generalcocossdk.SdkBaseActivity
import org.json.JSONObject

class AppsFlyerInitListener : AppsFlyerRequestListener {

    override fun onError(code: Int, message: String) {
        AnalyticsLogger.logEvent("ERROR_INIT_APPS_FLYER", SdkBaseActivity.Severity.Error, JSONObject().put("msg", message))
        SdkBaseActivity.logCustomEvent2("ERROR_INIT_APPS_FLYER", JSONObject().put("msg", message))
    }

    override fun onSuccess() {
        AnalyticsLogger.logEvent("appsflyer_sdk_activated", SdkBaseActivity.Severity.Info)
        SdkBaseActivity.logCustomEvent2("INIT_APPS_FLYER")
        SdkBaseActivity.logMetric("init_apps_flyer")
    }
}
