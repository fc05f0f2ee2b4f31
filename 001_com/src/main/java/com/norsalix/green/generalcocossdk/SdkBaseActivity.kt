/*
 * Provides a Cocos2d-x activity base that builds SDK wrappers on demand and passes Android
 * lifecycle callbacks on to them. Each init method gives a factory to registerWrapper, which
 * creates the wrapper only when its holder is empty, stores it on that holder and appends it to
 * wrappers. Callbacks therefore reach modules in the order they were initialised. The companion
 * keeps the current instance from onCreate until onDestroy and offers static logging helpers that
 * build JSON for Logger. Shared preferences carry an ANR report across launches and a flag that
 * limits the new-install events to one send.
 */
package com.norsalix.green.generalcocossdk

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MotionEvent
import androidx.preference.PreferenceManager
import appsflyer.AppsFlyerBridge
import appsflyer.SessionApi
import analytics.GameSession
import analytics.SessionTracker
import app.device.PlatformApi
import app.device.PlatformBridge
import app.gdpr.GdprHandle
import app.gdpr.GdprModule
import app.notifications.LocalNotificationScheduler
import app.notifications.NotificationHandler
import app.store.StoreHandle
import app.store.StoreModule
import app.watchdog.AnrWatchdogRestarter
import com.norsalix.green.generalcocossdk.firebase.FireBaseHandle
import com.norsalix.green.generalcocossdk.firebase.FireBaseWrapper
import com.norsalix.green.generalcocossdk.google.GoogleHandle
import com.norsalix.green.generalcocossdk.google.GoogleWrapper
import com.norsalix.green.generalcocossdk.jsb.nativecall.AppsFlyer
import com.norsalix.green.generalcocossdk.jsb.nativecall.Cmp
import com.norsalix.green.generalcocossdk.jsb.nativecall.FaceBook
import com.norsalix.green.generalcocossdk.jsb.nativecall.FireBase
import com.norsalix.green.generalcocossdk.jsb.nativecall.Gdpr
import com.norsalix.green.generalcocossdk.jsb.nativecall.Google
import com.norsalix.green.generalcocossdk.jsb.nativecall.IronSource
import com.norsalix.green.generalcocossdk.jsb.nativecall.Logger
import com.norsalix.green.generalcocossdk.jsb.nativecall.Notifications
import com.norsalix.green.generalcocossdk.jsb.nativecall.Store
import com.norsalix.green.generalcocossdk.jsb.nativecall.Utils
import com.norsalix.green.generalcocossdk.jsb.nativecall.Watchdog
import com.norsalix.green.generalcocossdk.jsb.nativecall.WrapperHolder
import com.safedk.android.analytics.brandsafety.DetectTouchUtils
import facebook.bridge.FacebookBridge
import facebook.bridge.FacebookHandler
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Locale
import org.cocos2dx.lib.Cocos2dxActivity
import org.json.JSONObject
import rewardedads.IronSourceHandle
import rewardedads.IronSourceModule
import unnamed.CmpWrapper
import unnamed.OneTrustCmpController

abstract class SdkBaseActivity : Cocos2dxActivity() {
    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, so activity is null before creation and after
         * destruction; the lint suppression covers holding an Activity in a static field.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: SdkBaseActivity? = null
        val activity: SdkBaseActivity? get() { return SdkBaseActivity.instance }

        private fun createFireBaseWrapper(activity: SdkBaseActivity): FireBaseHandle {
            return FireBaseWrapper(activity)
        }

        /**
         * saveAnrReport writes the report under this key and initWatchDog reads and removes it;
         * initWatchDog also uses the key as the event name when it logs the report.
         */
        private const val ANR_STORAGE_KEY = "ANR_DETECTED"
        /**
         * Boolean flag written once the new-install events have gone out, so they are sent at most
         * once per preference store.
         */
        private const val NEW_INSTALL_STORAGE_KEY = "NEW_INSTALL_LOGGED"

        // Persists the ANR report so it can be logged on the next launch.
        private fun saveAnrReport(sp: SharedPreferences, e: Error) {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            // The report has two fields: msg holds the full stack trace text and anr_time holds
            // epoch milliseconds; initWatchDog later parses this string back into a JSONObject.
            val data = JSONObject()
            data.put("msg", sw.toString())
            data.put("anr_time", System.currentTimeMillis())

            val editor = sp.edit()
            editor.putString(ANR_STORAGE_KEY, data.toString())
            // commit writes synchronously, unlike the apply calls elsewhere, so the report is
            // stored before this callback returns.
            editor.commit()
        }

        /**
         * Passes both timing values straight to the restarter and routes its ANR callback to
         * saveAnrReport on the given preferences.
         */
        private fun createWatchdogWrapper(activity: SdkBaseActivity, params: InitWatchDogParams, sp: SharedPreferences): AnrWatchdogRestarter {
            return AnrWatchdogRestarter(
                activity,
                params.timeOutInterval,
                params.anrTimeOut
            ) { anrError -> saveAnrReport(sp, anrError) }
        }
        private fun createUtilsWrapper(activity: SdkBaseActivity): PlatformApi {
            return PlatformBridge(activity)
        }

        private fun createNotificationsWrapper(activity: SdkBaseActivity, params: NotificationsInitParams): NotificationHandler {
            // The scheduler receives the launching intent and then name, description, id, small
            // icon and large icon, which is not the field order of NotificationsInitParams.
            return LocalNotificationScheduler(
                activity,
                activity.intent,
                params.channelName,
                params.channelDesc,
                params.channelId,
                params.smallIconName,
                params.largeIconId
            )
        }

        private fun createStoreWrapper(activity: SdkBaseActivity): StoreHandle {
            return StoreModule(activity)
        }

        private fun createLoggerWrapper(activity: SdkBaseActivity, loggerParams: LoggerInitParams): GameSession {
            return SessionTracker(activity, loggerParams)
        }

        private fun createGoogleWrapper(activity: SdkBaseActivity, googleClientId: String): GoogleHandle {
            return GoogleWrapper(activity, googleClientId)
        }

        private fun createFaceBookWrapper(activity: SdkBaseActivity): FacebookHandler {
            return FacebookBridge(activity)
        }

        private fun createCmpWrapper(activity: SdkBaseActivity, params: OneTrustInitParams): CmpWrapper {
            return OneTrustCmpController(activity, params)
        }

        private fun createAppsFlyerWrapper(activity: SdkBaseActivity, params: AppsFlyerInitParams): SessionApi {
            return AppsFlyerBridge(activity, params)
        }

        private fun createIronSourceWrapper(activity: SdkBaseActivity, appKey: String): IronSourceHandle {
            return IronSourceModule(activity, appKey)
        }

        private fun createGdprWrapper(activity: SdkBaseActivity, gdprCallback: Runnable): GdprHandle {
            return GdprModule(activity, gdprCallback)
        }

        /**
         * Builds {event, params?}. The name is lowercased with the root locale, so NEW_INSTALL is
         * sent as new_install whatever the device language, and params is added only when extra is
         * non-null.
         */
        fun logAnalyticsEvent(event: String, extra: JSONObject?) {
            val data = JSONObject()
                .put("event", event.lowercase(Locale.ROOT))
                .let {
                    if (extra != null) {
                        it.put("params", extra)
                    }
                    else {
                        it
                    }
                }
            Logger.logAnalytics(data)
        }

        /**
         * Unlike logAnalyticsEvent, keeps the name's case and adds type native plus the current
         * time in milliseconds as a string; extraParams is nested under params only when given.
         */
        fun logCustomEvent2(eventName: String, extraParams: JSONObject? = null) {
            val data = JSONObject()
                .put("event", eventName)
                .put("type", "native")
                .put("client_time", System.currentTimeMillis().toString())
                .let {
                    if (extraParams != null) {
                        it.put("params", extraParams)
                    }
                    else {
                        it
                    }
                }

            Logger.logCustomEvent(data)
        }


        /**
         * Sends {severity, timestamp, category, text}, with severity as the numeric level, so
         * Warning goes out as 4, and timestamp as a number rather than a string.
         */
        fun logEventWithSeverity(event: String, severity: Severity, params: JSONObject? = null) {
            val data = JSONObject()
            data.put("severity", severity.level)
            data.put("timestamp", System.currentTimeMillis())
            data.put("category", "native")

            val customParams = JSONObject()
                .put("event", event)

            // Top-level keys of params are merged flat next to event, so a params key named event
            // replaces the event name.
            if (params != null) {
                for (key in params.keys()) {
                    customParams.put(key, params.get(key))
                }
            }

            data.put(PRAMS_KEY, customParams)

            Logger.logEvent(data)
        }

        fun logMetric(name: String) {
            Logger.logMetric(name)
        }

        const val PRAMS_KEY = "text"

    }

    /**
     * Registration order is the dispatch order for every lifecycle callback below; onDestroy
     * empties the list.
     */
    protected val wrappers: MutableList<BaseSdkModule> = mutableListOf()

    // Creates the wrapper only once per native-call holder and keeps it for lifecycle dispatch.
    private fun <T> registerWrapper(getter: WrapperHolder<T>, creator: () -> T) {
        // If the holder already has a wrapper, nothing is created or added, so a second init call
        // with different params is ignored.
        if (getter.wrapper != null) {
            return
        }

        val wrapper = creator()
        // The cast throws if creator returns something that is not a BaseSdkModule, and in that
        // case the holder stays empty.
        wrappers.add(wrapper as BaseSdkModule)
        getter.wrapper = wrapper
    }

    /**
     * Levels run from Debug at 1 to Critical at 6.
     */
    enum class Severity(val level: Int) {
        Debug(0x001),
        Verbose(0x002),
        Info(0x003),
        Warning(0x004),
        Error(0x005),
        Critical(0x006)
    }


    /**
     * Sends NEW_INSTALL through all three logging paths only when Logger reports session count 1
     * and the flag is unset. The flag is saved afterwards, so a later session count of 1 does not
     * send the events again.
     */
    private fun logNewInstall() {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        val alreadyLogged = sp.getBoolean(NEW_INSTALL_STORAGE_KEY, false)
        if (Logger.getSessionCount() == 1 && !alreadyLogged)  {
            logAnalytics("NEW_INSTALL")
            logEvent("NEW_INSTALL", Severity.Info)
            logCustomEvent("NEW_INSTALL")
            val edit = sp.edit()
            edit.putBoolean(NEW_INSTALL_STORAGE_KEY, true)
            edit.apply()
        }
    }

    /**
     * Open, unlike the other init methods, so a subclass can change how AppsFlyer is set up.
     */
    protected open fun initAppsFlyer(params: AppsFlyerInitParams) {
        registerWrapper(AppsFlyer) { createAppsFlyerWrapper(this, params) }
    }

    protected fun initCmp(params: OneTrustInitParams) {
        registerWrapper(Cmp) { createCmpWrapper(this, params) }
    }

    protected fun initFaceBook() {
        registerWrapper(FaceBook) { createFaceBookWrapper(this) }
    }

    protected fun initFireBase() {
        registerWrapper(FireBase) { createFireBaseWrapper(this) }
    }

    /**
     * cb reaches the GDPR module only when this call is the one that creates it.
     */
    protected fun initGdpr(cb : Runnable) {
        registerWrapper(Gdpr) { createGdprWrapper(this, cb) }
    }

    protected fun initGoogle(clientId: String) {
        registerWrapper(Google) { createGoogleWrapper(this, clientId) }
    }

    protected fun initIronSource(key: String) {
        registerWrapper(IronSource) { createIronSourceWrapper(this, key) }
    }

    protected fun initLogger(params: LoggerInitParams) {
        registerWrapper(Logger) { createLoggerWrapper(this, params) }
    }

    protected fun initNotifications(params: NotificationsInitParams) {
        registerWrapper(Notifications) { createNotificationsWrapper(this, params) }
    }

    protected fun initStore() {
        registerWrapper(Store) { createStoreWrapper(this) }
    }

    protected fun initUtils() {
        registerWrapper(Utils) { createUtilsWrapper(this) }
    }

    /**
     * A report saved by an earlier run is removed first and then sent as an event, a custom event
     * and a metric. After that the watchdog is registered with the same preferences.
     */
    protected fun initWatchDog(params: InitWatchDogParams) {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        val previousAnr = sp.getString(ANR_STORAGE_KEY, null)
        if (previousAnr != null) {
            // Removal comes before parsing, so a report that fails to parse as JSON is dropped and
            // is not retried on the next launch.
            val edit = sp.edit()
            edit.remove(ANR_STORAGE_KEY)
            edit.apply()
            // Here msg and anr_time land next to event under text, while the next call nests them
            // under params.
            logEventWithSeverity(ANR_STORAGE_KEY, Severity.Info, JSONObject(previousAnr))
            logCustomEvent2(ANR_STORAGE_KEY, JSONObject(previousAnr))
            logMetric("anr_detected")
        }

        registerWrapper(Watchdog) { createWatchdogWrapper(this, params, sp) }
    }



    protected fun logAnalytics(event: String) {
        logAnalyticsEvent(event, null)
    }

    protected fun logCustomEvent(eventName: String) {
        logCustomEvent2(eventName)
    }

    protected fun logEvent(eventName: String, severity: Severity) {
        logEventWithSeverity(eventName, severity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every wrapper receives every result; nothing here filters by request code.
        for (wrapper in wrappers) {
            wrapper.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The superclass back handling is not invoked; back presses go only to the wrappers.
     */
    override fun onBackPressed() {
        for (wrapper in wrappers) {
            wrapper.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance is published after the superclass setup and before the new-install check.
        SdkBaseActivity.instance = this
        logNewInstall()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The static reference is dropped first, then each wrapper is told, then the list is
        // emptied so this activity keeps none of them.
        SdkBaseActivity.instance = null
        for (wrapper in wrappers) {
            wrapper.onDestroy()
        }
        wrappers.clear()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Wrappers are told first, then the warning is sent as lowercased analytics, as a
        // Warning-level event and as a custom event.
        for (wrapper in wrappers) {
            wrapper.onLowMemory()
        }
        logAnalytics("LOW_MEMORY_WARNING")
        logEvent("LOW_MEMORY_WARNING", Severity.Warning)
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

    protected fun requestLaunchId(url: String) {
        Logger.requestLaunchId(url)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Reports each touch, with a fixed tag, to the SafeDK touch detector before normal
        // dispatch; the result from super is returned unchanged.
        DetectTouchUtils.activityOnTouch(this, "org.coco2dx", ev)
        return super.dispatchTouchEvent(ev)
    }
}
