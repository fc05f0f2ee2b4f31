/*
 * Static entry point for analytics events: each logEvent overload funnels into logEventInternal,
 * which forwards the name and details to two SdkBaseActivity reporting calls.
 */
package appsflyer;

import com.norsalix.green.generalcocossdk.SdkBaseActivity;

import org.json.JSONObject;

public abstract class AnalyticsLogger {
    public static final void logEvent(String eventName, SdkBaseActivity.Severity severity) {
        // The two-argument form sends null details, so both reporting calls must accept a null
        // JSONObject.
        logEventInternal(eventName, severity, null);
    }

    public static final void logEvent(String eventName, SdkBaseActivity.Severity severity, JSONObject details) {
        logEventInternal(eventName, severity, details);
    }

    static final void logEventInternal(String eventName, SdkBaseActivity.Severity severity, JSONObject details) {
        SdkBaseActivity.Companion.logAnalyticsEvent(eventName, details);
        SdkBaseActivity.Companion.logEventWithSeverity(eventName, severity, details);
    }
}
