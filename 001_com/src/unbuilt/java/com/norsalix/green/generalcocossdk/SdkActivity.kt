/*
 * Base Cocos2d-x activity that hosts native SDK modules for the game and forwards Android
 * lifecycle events to them. Subclasses call the init methods, and each one passes a factory to
 * registerModule. That factory builds a module only if its native-call bridge has no wrapper yet,
 * then records the module in wrappers and the bridge in bridges. Each lifecycle override walks
 * wrappers in registration order, and onDestroy detaches the bridges again. The companion holds
 * the current activity and builds the JSON payloads for Logger, while ANR reports are saved to
 * preferences and replayed by the next initWatchDog call.
 */
package com.norsalix.green.generalcocossdk

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MotionEvent

import androidx.preference.PreferenceManager

import app.attribution.AppsFlyerAnalytics
import app.attribution.AppsFlyerHandle
import app.device.PlatformApi
import app.device.PlatformBridge
import app.notifications.LocalNotificationScheduler
import app.notifications.NotificationHandler
import app.session.LoggerHandle
import app.session.SessionLogger
import app.watchdog.AnrWatchdogRestarter
import cmp.CmpHandle
import cmp.CmpModule
import com.norsalix.green.generalcocossdk.jsb.nativecall.AppsFlyer
import com.norsalix.green.generalcocossdk.jsb.nativecall.Cmp
import com.norsalix.green.generalcocossdk.jsb.nativecall.FaceBook
import com.norsalix.green.generalcocossdk.jsb.nativecall.FireBase
import com.norsalix.green.generalcocossdk.jsb.nativecall.Gdpr
import com.norsalix.green.generalcocossdk.jsb.nativecall.Google
import com.norsalix.green.generalcocossdk.jsb.nativecall.IronSource
import com.norsalix.green.generalcocossdk.jsb.nativecall.Logger
import com.norsalix.green.generalcocossdk.jsb.nativecall.NativeCallBase
import com.norsalix.green.generalcocossdk.jsb.nativecall.Notifications
import com.norsalix.green.generalcocossdk.jsb.nativecall.Store
import com.norsalix.green.generalcocossdk.jsb.nativecall.Utils
import com.norsalix.green.generalcocossdk.jsb.nativecall.Watchdog
import com.safedk.android.analytics.brandsafety.DetectTouchUtils
import facebook.bridge.FaceBookHandle
import facebook.bridge.FacebookBridge
import firebase.FireBaseHandle
import firebase.FireBaseModule
import gdpr.GdprHandle
import gdpr.GdprModule
import google.GoogleHandle
import google.GoogleModule
import java.io.PrintWriter
import java.io.StringWriter
import org.cocos2dx.lib.Cocos2dxActivity
import org.json.JSONObject
import rewardedads.IronSourceHandle
import rewardedads.IronSourceModule
import store.StoreHandle
import store.StoreModule

abstract class SdkActivity : Cocos2dxActivity() {
    /**
     * logEvent2 writes the numeric level into the payload as "severity", so Severity.Warning is
     * sent as 4.
     */
    enum class Severity(val level: Int) {
        Debug(1),
        Verbose(2),
        Info(3),
        Warning(4),
        Error(5),
        Critical(6)
    }

    /**
     * Holds one module per successful registerModule call, in registration order, which is also
     * the order every forwarded callback reaches them.
     */
    protected val wrappers: MutableList<BaseJsbModule> = mutableListOf()

    /**
     * Holds the native-call objects whose wrapper field this activity set, so onDestroy can reset
     * exactly those.
     */
    private val bridges: MutableList<NativeCallBase<*>> = mutableListOf()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (wrapper in wrappers) {
            wrapper.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * super is never called, so the activity itself takes no default back action here and only the
     * wrappers react to the key.
     */
    public override fun onBackPressed() {
        for (wrapper in wrappers) {
            wrapper.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before logNewInstall runs, so static callers see this activity from now until
        // onDestroy clears it.
        instance = this
        logNewInstall()
    }

    override fun onDestroy() {
        // Clears the static instance before tearing down wrappers, so getInstance returns null
        // from this point on. Wrappers are cleared and bridges still holding them are reset, so a
        // later registration in a new activity starts empty.
        super.onDestroy()
        instance = null
        for (wrapper in wrappers) {
            wrapper.onDestroy()
        }
        for (bridge in bridges) {
            // Compared by reference, so a bridge is reset only while it still points at one of
            // this activity's own wrappers.
            if (wrappers.any { it === bridge.wrapper }) {
                bridge.wrapper = null
            }
        }
        bridges.clear()
        wrappers.clear()
    }

    public override fun onLowMemory() {
        super.onLowMemory()
        for (wrapper in wrappers) {
            wrapper.onLowMemory()
        }
        // The event is logged after every wrapper has handled the warning.
        logCustomEvent("LOW_MEMORY_WARNING")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        for (wrapper in wrappers) {
            wrapper.onNewIntent(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        for (wrapper in wrappers) {
            wrapper.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        for (wrapper in wrappers) {
            wrapper.onResume()
        }
    }

    /**
     * Open, unlike the other init methods, so a subclass can replace how AppsFlyer is set up.
     */
    protected open fun initAppsFlyer(key: String, oneLink: String) {
        // The lambda runs only if AppsFlyer has no wrapper yet, so calling init again on a live
        // bridge does nothing.
        registerModule(AppsFlyer) {
            newAppsFlyer(key, oneLink, this)
        }
    }

    protected fun requestLaunchId(url: String) {
        // Delegates straight to Logger and registers no module.
        Logger.requestLaunchId(url)
    }

    protected fun initCmp(domainId: String, domainUrl: String) {
        registerModule(Cmp) {
            newCmp(this, domainId, domainUrl)
        }
    }

    protected fun initFaceBook() {
        registerModule(FaceBook) {
            newFaceBook(this)
        }
    }

    protected fun initFireBase() {
        registerModule(FireBase) {
            newFireBase(this)
        }
    }

    /**
     * The callback is handed to the GDPR module unchanged; this class never invokes it.
     */
    protected fun initGdpr(cb: Runnable) {
        registerModule(Gdpr) {
            newGdpr(this, cb)
        }
    }

    protected fun initGoogle(clientId: String) {
        registerModule(Google) {
            newGoogle(this, clientId)
        }
    }

    protected fun initIronSource(key: String) {
        registerModule(IronSource) {
            newIronSource(this, key)
        }
    }

    protected fun initLogger(logs: String, metrics: String, sessionsCount: Int, clientActivity: String, applicationName: String) {
        registerModule(Logger) {
            // Arguments are reordered to match newLogger, which takes applicationName before
            // clientActivity.
            newLogger(logs, metrics, sessionsCount, this, applicationName, clientActivity)
        }
    }

    protected fun initNotifications(channelId: String, channelName: String, channelDesc: String, smallIconName: String) {
        registerModule(Notifications) {
            // channelId moves behind name and description to match newNotifications' parameter
            // order.
            newNotifications(this, channelName, channelDesc, channelId, smallIconName)
        }
    }

    protected fun initStore() {
        registerModule(Store) {
            newStore(this)
        }
    }

    protected fun initUtils() {
        registerModule(Utils) {
            newUtils(this)
        }
    }

    protected fun initWatchDog(scanIntervalMs: Int, reportISpamMs: Int) {
        // A report saved by storeAnrReport in an earlier run is removed before it is logged, so it
        // is sent at most once. JSONObject throws if the stored text is not valid JSON.
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val obj: String? = prefs.getString(ANR_STORAGE_KEY, null)

        if (obj != null) {
            val editor = prefs.edit()
            editor.remove(ANR_STORAGE_KEY)
            editor.apply()
            logCustomEvent2(ANR_STORAGE_KEY, JSONObject(obj))
        }

        // The stored report is replayed before the new watchdog is registered, so a new report
        // cannot be replayed in the same call.
        registerModule(Watchdog) {
            newWatchdog(this, scanIntervalMs, reportISpamMs, prefs)
        }
    }

    protected fun logCustomEvent(eventName: String) {
        logCustomEvent2(eventName, null)
    }

    protected fun logEvent(eventName: String, severity: Severity) {
        logEvent2(eventName, severity, null)
    }

    private fun logNewInstall() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)

        val alreadyLogged = prefs.getBoolean(NEW_INSTALL_STORAGE_KEY, false)
        // Both conditions must hold: a first session that has not logged yet. If the activity is
        // recreated while the count is still 1, the stored flag stops a second NEW_INSTALL event.
        if (Logger.getSessionCount() == 1 && !alreadyLogged) {
            logCustomEvent("NEW_INSTALL")

            val editor = prefs.edit()
            editor.putBoolean(NEW_INSTALL_STORAGE_KEY, true)
            editor.apply()
        }
    }

    private fun newAppsFlyer(key: String, oneLink: String, activity: SdkActivity): AppsFlyerHandle {
        return AppsFlyerAnalytics(key, oneLink, activity)
    }

    private fun newCmp(activity: SdkActivity, domainId: String, domainUrl: String): CmpHandle {
        return CmpModule(activity, domainId, domainUrl)
    }

    private fun newFaceBook(activity: SdkActivity): FaceBookHandle {
        return FacebookBridge(activity)
    }

    private fun newFireBase(activity: SdkActivity): FireBaseHandle {
        return FireBaseModule(activity)
    }

    private fun newGdpr(activity: SdkActivity, cb: Runnable): GdprHandle {
        return GdprModule(activity, cb)
    }

    private fun newGoogle(activity: SdkActivity, clientId: String): GoogleHandle {
        return GoogleModule(activity, clientId)
    }

    private fun newIronSource(activity: SdkActivity, key: String): IronSourceHandle {
        return IronSourceModule(activity, key)
    }

    private fun newLogger(logs: String, metrics: String, sessionsCount: Int, activity: SdkActivity, applicationName: String, clientActivity: String): LoggerHandle {
        // The platform argument is always the fixed string "android".
        return SessionLogger(logs, metrics, sessionsCount, activity, "android", applicationName, clientActivity)
    }

    private fun newNotifications(activity: SdkActivity, channelName: String, channelDesc: String, channelId: String, smallIconName: String): NotificationHandler {
        // The module receives the intent that started this activity and a fixed final argument of
        // -1.
        return LocalNotificationScheduler(activity, activity.intent, channelName, channelDesc, channelId, smallIconName, -1)
    }

    private fun newStore(activity: SdkActivity): StoreHandle {
        return StoreModule(activity)
    }

    private fun newUtils(activity: SdkActivity): PlatformApi {
        return PlatformBridge(activity)
    }

    private fun newWatchdog(activity: SdkActivity, scanIntervalMs: Int, reportISpamMs: Int, prefs: SharedPreferences): AnrWatchdogRestarter {
        // When the watchdog reports an Error, the lambda saves it through storeAnrReport into the
        // same preferences that initWatchDog reads.
        return AnrWatchdogRestarter(activity, scanIntervalMs, reportISpamMs) { error: Error ->
            storeAnrReport(prefs, error)
        }
    }

    // Creates the wrapper only once per native-call bridge and keeps it for lifecycle forwarding.
    private fun registerModule(jsbModule: NativeCallBase, factory: () -> Any?) {
        // The factory is skipped entirely when the bridge already holds a wrapper.
        if (jsbModule.wrapper == null) {
            val wrapper = factory()
            // The factory result must be a BaseJsbModule, otherwise the cast throws. The bridge is
            // assigned only after the module joins wrappers.
            wrappers.add(wrapper as BaseJsbModule)
            jsbModule.wrapper = wrapper
            bridges.add(jsbModule)
        }
    }

    private fun storeAnrReport(prefs: SharedPreferences, error: Error) {
        val out: StringWriter = StringWriter()
        // Turns the full stack trace into text so it can be stored as a JSON string.
        error.printStackTrace(PrintWriter(out))

        val obj: JSONObject = JSONObject().apply {
            put("msg", out.toString())
            put("anr_time", System.currentTimeMillis())
        }

        val editor = prefs.edit()
        editor.putString(ANR_STORAGE_KEY, obj.toString())
        // commit writes to disk before returning, unlike apply in the other preference writes
        // here.
        editor.commit()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every touch is first reported to DetectTouchUtils with a fixed tag, and normal dispatch
        // and its result are left unchanged.
        DetectTouchUtils.activityOnTouch(this@SdkActivity, "org.coco2dx", ev)
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        private const val ANR_STORAGE_KEY: String = "ANR_DETECTED"
        private const val NEW_INSTALL_STORAGE_KEY: String = "NEW_INSTALL_LOGGED"
        /**
         * Key of the nested object that logEvent2 builds for the event name and parameters.
         */
        public const val PRAMS_KEY: String = "text"

        @SuppressLint("StaticFieldLeak")
        private var instance: SdkActivity? = null

        fun getInstance(): SdkActivity? {
            return this.instance
        }

        fun logAnalytics(
            event: String,
            parameters: JSONObject? = null
        ) {
            // Example: logAnalytics("x") sends {"event":"x"}, and "params" appears only when
            // parameters is non-null.
            val json: JSONObject = JSONObject().apply{
                put("event", event)
                if (parameters != null) {
                    put("params", parameters)
                }
            }

            Logger.logAnalytics(json)
        }

        fun logCustomEvent2(
            eventName: String,
            parameters: JSONObject? = null
        ) {
            val json: JSONObject = JSONObject().apply {
                put("event", eventName)
                put("type", "native")
                // client_time is sent as a string of milliseconds, while logEvent2 sends its
                // timestamp as a number.
                put("client_time", System.currentTimeMillis().toString())
                if (parameters != null) {
                    put("params", parameters)
                }
            }

            Logger.logCustomEvent(json)
        }

        fun logEvent2(
            eventName: String,
            severity: Severity,
            parameters: JSONObject? = null
        ) {
            // Example: logEvent2("boot", Severity.Info, {"a":1}) sends
            // {"severity":3,"timestamp":ms,"category":"native","text":{"event":"boot","a":1}}.
            val params: JSONObject = JSONObject().apply {
                put("severity", severity.level)
                put("timestamp", System.currentTimeMillis())
                put("category", "native")

                put(PRAMS_KEY, JSONObject().apply {
                    put("event", eventName)

                    if (parameters != null) {
                        // Parameters are flattened into the nested object. A parameter named
                        // "event" replaces the event name, because put overwrites existing keys.
                        parameters.keys()?.forEach { key ->
                            put(key, parameters.get(key))
                        }
                    }
                })
            }

            Logger.logEvent(params)
        }
    }
}
