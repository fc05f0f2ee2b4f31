// TEMPORARY SCAFFOLD, replaced by the first-commit SdkBaseActivity.kt (001_com/src/unbuilt) once every
// module compiles. It only gives the modules the companion members and Severity they call.
package com.norsalix.green.generalcocossdk

import android.annotation.SuppressLint
import org.cocos2dx.lib.Cocos2dxActivity
import org.json.JSONObject

abstract class SdkBaseActivity : Cocos2dxActivity() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: SdkBaseActivity? = null
        val activity: SdkBaseActivity? get() { return SdkBaseActivity.instance }
        fun logAnalyticsEvent(event: String, extra: JSONObject?) {}
        fun logCustomEvent2(eventName: String, extraParams: JSONObject? = null) {}
        fun logEventWithSeverity(event: String, severity: Severity, params: JSONObject? = null) {}
        fun logMetric(name: String) {}
        const val PRAMS_KEY = "text"
    }

    enum class Severity(val level: Int) {
        Debug(0x001),
        Verbose(0x002),
        Info(0x003),
        Warning(0x004),
        Error(0x005),
        Critical(0x006)
    }
}
