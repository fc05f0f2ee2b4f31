/*
 * The engine's and the device's part of the host, and no more: starts AppActivity under Robolectric as Android
 * would (create, start, resume), calls the native-call objects the way the engine's
 * jsb.reflection.callStaticMethod does (class path, method name, JNI signature), drives the
 * activity's lifecycle, and lets the main looper and the app's coroutines settle after each step.
 * The device's part, for the player: permission answers, the clock moving on with the alarms due,
 * links, push messages, a restart, and pictures of the screen. Used by the player and by the tests.
 */
package stubs

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import android.os.SystemClock
import android.view.Gravity
import android.view.WindowManager
import android.view.WindowManagerGlobal
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import puzzle.merge.hotel.empire.AppActivity
import java.io.File
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.time.Duration

class Host {
    lateinit var controller: ActivityController<AppActivity>
    val activity: AppActivity get() = controller.get()

    fun launch(intent: Intent? = null): Host {
        startProcess()
        // One app a process: an activity an earlier run left alive is destroyed first, so that its
        // modules leave the native-call objects, as they would when its process ended.
        live.forEach { runCatching { it.pause().stop().destroy() } }
        live.clear()
        controller = Robolectric.buildActivity(AppActivity::class.java, intent).setup()
        live.add(controller)
        settle()
        return this
    }

    /** The app's process without its activity: the stand-in servers, the manifest's services and providers. */
    fun startProcess(): Host {
        // Before Crashlytics wraps it: an exception on a background thread is printed and the JVM
        // goes on, as a JVM's own handler does (the SDKs' dex class loading fails on a JVM).
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                System.err.println("Exception in thread \"${thread.name}\"")
                e.printStackTrace()
            }
        }
        // The ANR watchdog ends the process when the main looper goes unserved past its threshold,
        // as it does while a busy machine starts the app (the looper runs only when the host
        // idles it): the host refuses that exit and keeps the JVM.
        @Suppress("DEPRECATION")
        if (System.getSecurityManager() == null) System.setSecurityManager(KeepJvm)
        // INTERNET is a normal permission: Android grants it at install; the SDKs check it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        StandInServer.start()
        startProviders()
        return this
    }

    /**
     * As Android does at process start: the manifest's services, so that binding to one reaches
     * it, and its content providers, highest initOrder first.
     */
    private fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        if (!providersStarted.add(app)) return
        newProcess(app)
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_SERVICES
        val info = app.packageManager.getPackageInfo(app.packageName, flags)
        info.services.orEmpty().forEach {
            val component = ComponentName(it.packageName, it.name)
            @Suppress("UNCHECKED_CAST")
            val binder = runCatching {
                Robolectric.buildService(Class.forName(it.name) as Class<Service>).create().get().onBind(Intent().setComponent(component))
            }.getOrNull()
            if (binder != null) shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        }
        info.providers.orEmpty().sortedByDescending { it.initOrder }.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    /**
     * Each test's app is a new process, the app's default one (named as the app's process, as
     * Android names it): WorkManager, and the app-start initializer that remembers making it, are
     * made anew by this app's providers instead of serving the last app's.
     */
    private fun newProcess(app: Application) {
        ShadowApplication.setProcessName(app.applicationInfo.processName)
        listOf(WorkManagerImpl::class.java to "sDelegatedInstance", WorkManagerImpl::class.java to "sDefaultInstance", AppInitializer::class.java to "sInstance")
            .forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
    }

    /** Ends the activity (pause, stop, destroy), as its process's end would; its modules leave the native-call objects. */
    fun finish() {
        live.remove(controller)
        controller.pause().stop().destroy()
    }

    /** A screen of the app's own that it started and [open] brought up over the activity; null when none is up. */
    var screen: ActivityController<out Activity>? = null
    private var screenIntent: Intent? = null

    /** The user sees the screen [intent] starts: the activity pauses, the screen is created, started and resumed. */
    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent) {
        controller.pause()
        screenIntent = intent
        screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        settle()
    }

    /**
     * Once the screen has finished, as on a device: it pauses, its result reaches the activity
     * that started it, which resumes, and the screen ends. Returns the finished screen, or null.
     */
    fun closeFinished(): Activity? {
        val finished = screen?.takeIf { it.get().isFinishing } ?: return null
        val shadow = shadowOf(finished.get())
        finished.pause()
        shadowOf(activity).receiveResult(screenIntent, shadow.resultCode, shadow.resultIntent)
        controller.resume()
        finished.stop().destroy()
        screen = null
        settle()
        return finished.get()
    }

    fun restart(): Host {
        finish()
        settle()
        return launch()
    }

    /** Runs what the main looper holds and gives the app's background work time to post back. */
    fun settle(millis: Long = 300) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + millis
        do {
            looper.idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        looper.idle()
    }

    /** Lets [millis] pass on the main looper's clock and in real time. */
    fun passTime(millis: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        var left = millis
        while (left > 0) {
            val step = minOf(left, 100)
            looper.idleFor(Duration.ofMillis(step))
            Thread.sleep(step)
            left -= step
        }
        settle()
    }

    /**
     * Lets time pass in [step]s, up to [millis], until [probe] gives a value; returns it, or null
     * when the time ran out.
     */
    fun <T : Any> await(millis: Long = 10_000, step: Long = 100, probe: () -> T?): T? {
        var left = millis
        while (true) {
            probe()?.let { return it }
            if (left <= 0) return null
            passTime(step)
            left -= step
        }
    }

    /**
     * Starts the consent SDK [sdk] against the stand-in's test domain, as a caller of the library
     * does, and waits for its answer: true on success, false on failure, null when none came. The
     * stand-in's record of requests starts empty after it.
     */
    fun startConsent(sdk: OTPublishersHeadlessSDK, context: Context): Boolean? {
        var started: Boolean? = null
        sdk.startSDK(context.getString(puzzle.merge.hotel.empire.R.string.consent_domain_url), "test-domain", "en", null, object : OTCallback {
            override fun onSuccess(response: OTResponse) { started = true }
            override fun onFailure(response: OTResponse) { started = false }
        })
        return await { started }.also { StandInServer.take() }
    }

    /** One script call: `classPath method signature jsonArgs`. Returns the method's value. */
    fun call(classPath: String, name: String, signature: String, args: JSONArray): Any? {
        val type = Class.forName(classPath.replace('/', '.'))
        val method = type.methods.firstOrNull {
            it.name == name && Modifier.isStatic(it.modifiers) && descriptor(it) == signature
        } ?: error("no static $name$signature in $classPath")
        val values = method.parameterTypes.mapIndexed { i, p -> convert(args.opt(i), p) }
        val result = method.invoke(null, *values.toTypedArray())
        settle()
        return result
    }

    fun call(line: String): Any? {
        val parts = line.trim().split(Regex("\\s+"), limit = 4)
        return call(parts[0], parts[1], parts[2], JSONArray(parts.getOrElse(3) { "[]" }))
    }

    fun newIntent(extras: JSONObject) {
        val intent = Intent(activity, AppActivity::class.java)
        extras.keys().forEach { intent.putExtra(it, extras.get(it).toString()) }
        controller.newIntent(intent)
        settle()
    }

    fun scripts(): List<String> = Cocos2dxJavascriptJavaBridge.takeScripts()

    private val app get() = RuntimeEnvironment.getApplication()
    val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /** How far the device's clock is ahead of the wall clock the app reads; [moveClock] moves it on. */
    private var clockAhead = 0L

    /** Milliseconds from the device's now until [alarm] is due. */
    fun dueIn(alarm: ScheduledAlarm) = alarm.triggerAtTime -
        if (alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP) System.currentTimeMillis() + clockAhead else SystemClock.elapsedRealtime()

    /** The user allows [permission]; the app's request for it, if it made one, gets its result. */
    fun grant(permission: String) {
        shadowOf(app).grantPermissions(permission)
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (permission !in request.requestedPermissions) return
        val results = request.requestedPermissions.map { activity.checkSelfPermission(it) }.toIntArray()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        settle()
    }

    /**
     * The device's clock moves on [millis], the main looper's with it; the alarms due in that span
     * fire in turn, each when its time comes, and their receivers run. Returns the alarms fired.
     */
    fun moveClock(millis: Long): List<ScheduledAlarm> {
        val fired = mutableListOf<ScheduledAlarm>()
        var left = millis
        while (true) {
            val next = alarms.scheduledAlarms.minByOrNull { dueIn(it) }?.takeIf { dueIn(it) <= left } ?: break
            val step = maxOf(dueIn(next), 0)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            clockAhead += step
            left -= step
            alarms.fireAlarm(next)
            fired.add(next)
            settle()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left))
        clockAhead += left
        settle()
        return fired
    }

    /**
     * The app is opened with [uri], as a link tapped in another app opens it: the game goes to the
     * background, comes back to the front and gets the link's intent before it resumes.
     */
    fun link(uri: String) {
        controller.pause().stop()
        passTime(2000)
        controller.restart().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri), app, AppActivity::class.java)).resume()
        settle()
    }

    /** A push message with [data] arrives: the messaging service the manifest declares receives it. */
    fun push(data: JSONObject) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val name = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(name) as Class<FirebaseMessagingService>).create().get()
        val values = data.keys().asSequence().associateWith { data.get(it).toString() }
        service.onMessageReceived(RemoteMessage.Builder("${app.packageName}@fcm.googleapis.com").setData(values).build())
        settle()
    }

    /** The device powers off: the app's process ends, and its alarms and posted notifications are gone. */
    fun powerOff() {
        finish()
        settle()
        val manager = app.getSystemService(AlarmManager::class.java)!!
        alarms.scheduledAlarms.forEach { alarm -> alarm.operation?.let { manager.cancel(it) } ?: manager.cancel(alarm.onAlarmListener!!) }
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
    }

    /** The device starts again: the boot broadcast reaches the app's receivers (stored state kept), then the app starts. */
    fun boot(): Host {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        settle()
        return launch()
    }

    /**
     * Saves a picture of the screen as the device shows it: each window, the activity's and every
     * dialog, sheet or overlay above it, drawn in turn where it stands, over the dim a window asks
     * for behind it (Robolectric's own UiAutomation.takeScreenshot needs Java 21).
     */
    fun shot(file: File): File {
        val display = (RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point().also { display.getRealSize(it) }
        val screen = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screen)
        for (window in WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }) {
            val params = window.layoutParams as WindowManager.LayoutParams
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            // Where the window manager puts it: by its gravity and offsets, within the screen.
            val at = Rect().also { Gravity.apply(params.gravity, window.width, window.height, Rect(0, 0, size.x, size.y), params.x, params.y, it) }
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun convert(value: Any?, type: Class<*>): Any? = when {
        value == null || value == JSONObject.NULL -> null
        type == String::class.java -> value.toString()
        type == Int::class.javaPrimitiveType -> (value as Number).toInt()
        type == Long::class.javaPrimitiveType -> (value as Number).toLong()
        type == Float::class.javaPrimitiveType -> (value as Number).toFloat()
        type == Double::class.javaPrimitiveType -> (value as Number).toDouble()
        type == Boolean::class.javaPrimitiveType -> value as Boolean
        else -> value
    }

    private object KeepJvm : SecurityManager() {
        override fun checkPermission(perm: java.security.Permission?) {}
        override fun checkExit(status: Int) {
            if (Throwable().stackTrace.any { it.className == "app.watchdog.AnrWatchdogRestarter" }) throw SecurityException("exit refused by the host")
        }
    }

    companion object {
        private val live = mutableListOf<ActivityController<AppActivity>>()
        private val providersStarted = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Any, Boolean>())

        fun descriptor(method: Method) =
            method.parameterTypes.joinToString("", "(", ")") { descriptor(it) } + descriptor(method.returnType)

        private fun descriptor(type: Class<*>): String = when {
            type.isArray -> "[" + descriptor(type.componentType)
            type == Void.TYPE -> "V"
            type == Boolean::class.javaPrimitiveType -> "Z"
            type == Int::class.javaPrimitiveType -> "I"
            type == Long::class.javaPrimitiveType -> "J"
            type == Float::class.javaPrimitiveType -> "F"
            type == Double::class.javaPrimitiveType -> "D"
            type == Byte::class.javaPrimitiveType -> "B"
            type == Char::class.javaPrimitiveType -> "C"
            type == Short::class.javaPrimitiveType -> "S"
            else -> "L" + type.name.replace('.', '/') + ";"
        }
    }
}
