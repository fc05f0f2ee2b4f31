/*
 * Listens for AppsFlyer conversion callbacks. A successful result is turned into a JSON string,
 * kept for getConversionData, and reported through AnalyticsLogger, a custom event and a metric. A
 * failure is reported through the same three calls with the error text. The app-open and
 * attribution-failure callbacks do nothing.
 */
package appsflyer;

import com.appsflyer.AppsFlyerConversionListener;
import com.norsalix.green.generalcocossdk.SdkBaseActivity;

import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerConversionHandler implements AppsFlyerConversionListener {
    private String conversionData;

    public AppsFlyerConversionHandler() {
    }

    /**
     * Returns null until a success callback brings a non-null map; the failure callback never
     * clears it.
     */
    public final String getConversionData() {
        return this.conversionData;
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {
    }

    @Override
    public void onAttributionFailure(String message) {
    }

    @Override
    public void onConversionDataFail(String error) {
        try {
            AnalyticsLogger.logEvent("CONVERSION_DATA_FAIL", SdkBaseActivity.Severity.Error, new JSONObject().put("msg", error));
            SdkBaseActivity.Companion.logCustomEvent2("CONVERSION_DATA_FAIL", new JSONObject().put("msg", error));
            SdkBaseActivity.Companion.logMetric("conversion_data_fail");
        } catch (Throwable thrown) {
            // sneakyThrow itself throws, so this throw only marks the path as ending; T is
            // inferred as an unchecked type, so no throws clause is needed.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
        try {
            if (conversionData == null) {
                return;
            }
            // Assigned before any logging, so the stored value survives if a later logging call
            // throws; an empty map is stored as "{}".
            this.conversionData = new JSONObject(conversionData).toString();
            AnalyticsLogger.logEvent("appsflyer_conversion_data_received", SdkBaseActivity.Severity.Info, new JSONObject().put("msg", this.conversionData));
            SdkBaseActivity.Companion.logCustomEvent2("CONVERSION_DATA_SUCCESS", new JSONObject().put("msg", this.conversionData));
            SdkBaseActivity.Companion.logMetric("conversion_data_success");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged, without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
