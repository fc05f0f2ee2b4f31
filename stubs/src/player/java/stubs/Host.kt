/*
 * The engine's part of the host, and no more: starts AppActivity under Robolectric as Android
 * would (create, start, resume), calls the native-call objects the way the engine's
 * jsb.reflection.callStaticMethod does (class path, method name, JNI signature), drives the
 * activity's lifecycle, and lets the main looper and the app's coroutines settle after each step.
 * Used by the player and by the tests.
 */
package stubs

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowApplication
import puzzle.merge.hotel.empire.AppActivity
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.time.Duration

class Host {
    lateinit var controller: ActivityController<AppActivity>
    val activity: AppActivity get() = controller.get()

    fun launch(intent: Intent? = null): Host {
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
        // One app a process: an activity an earlier run left alive is destroyed first, so that its
        // modules leave the native-call objects, as they would when its process ended.
        live.forEach { runCatching { it.pause().stop().destroy() } }
        live.clear()
        controller = Robolectric.buildActivity(AppActivity::class.java, intent).setup()
        live.add(controller)
        settle()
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
