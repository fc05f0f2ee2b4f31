/*
 * Exposes device and platform services to the script layer through PlatformApi, handing most calls
 * to helpers created once per instance: vibration, shortcut publishing, ads, consent and the
 * activity manager. Methods that take JSON decode it on Dispatchers.Default and return quietly
 * when the input is null or malformed. A WebViewHelper is kept from openUrlInWebView until the
 * next onResume releases it, and onNewIntent forwards intents to it in between. Lifecycle hooks
 * forward to the ad controller, Logger2 and Utils.
 */
package app.device

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.app.ShareCompat
import androidx.core.content.pm.PackageInfoCompat
import app.ads.AdController
import com.norsalix.green.generalcocossdk.BaseJsbModule
import com.norsalix.green.generalcocossdk.jsb.nativecall.Utils
import com.safedk.android.utils.Logger
import consent.ConsentManager
import consent.ConsentManagerFactory
import consent.ConsentRequestBuilder
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlin.jvm.internal.Ref
import logging.Logger2
import org.json.JSONObject

class PlatformBridge(activity: Activity) : BaseJsbModule(activity), PlatformApi {

    /**
     * Null until openUrlInWebView runs and cleared again by onResume, so onNewIntent reaches a
     * helper only in that window.
     */
    private var webView: WebViewHelper? = null
    private val vibrationHelper = VibrationHelper(activity)
    private val resultSink = ShortcutPublisher(activity)
    private val adController = AdController(activity)
    private val consentManager: ConsentManager = ConsentManagerFactory.create(activity)
    private val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    override suspend fun fetchItems(json: String?) {
        val dispatcher = Dispatchers.Default
        // A null input and a decode failure both give null, because runCatching turns any parse
        // exception into null, and the elvis return then skips publishing.
        val data = json?.let { raw ->
            withContext(dispatcher) {
                runCatching {
                    BaseJsbModule.json.decodeFromString<List<QuickActionData>>(raw)
                }.getOrNull()
            }
        } ?: return


        resultSink.publish(data)
    }

    override suspend fun requestWithTimeout(paramsJson: String?) {
        val dispatcher = Dispatchers.Default
        val parsed = paramsJson?.let { raw ->
            withContext(dispatcher) {
                runCatching {
                    BaseJsbModule.json.decodeFromString<CheckAgeParams>(raw)
                }.getOrNull()
            }
        }
        // Only a missing or unparsable parameter string ends here; a parsed object with no timeout
        // goes on without scheduling one.
        if (parsed == null) {
            Logger2.log("Failed to parse json")
            return
        }

        // Invokes `block` on the first call only and ignores every later call,
        // so only one of timeout, success or failure is reported.
        val consentDispatched = Ref.BooleanRef()
        // This Handler belongs to this call alone, so the removeCallbacksAndMessages(null) below
        // cancels only this call's pending timeout.
        val handler = Handler(Looper.getMainLooper())
        val runOnce: (() -> Unit) -> Unit = { block ->
            if (!consentDispatched.element) {
                consentDispatched.element = true
                block()
            }
        }

        // The timeout is in milliseconds; for example, 3000 posts the timeout log three seconds
        // later unless another outcome has already claimed runOnce.
        parsed.timeout?.let { ms ->
            handler.postDelayed({
                runOnce {
                    Logger2.log("Timeout after $ms ms")
                }
            }, ms.toLong())
        }

        val params = ConsentRequestBuilder.create().build()
        // The completion listener clears the pending timeout whether the request succeeds or
        // fails; if the timeout already fired, runOnce still suppresses the later result.
        consentManager.requestConsentInfo(params)
            .addOnCompleteListener { handler.removeCallbacksAndMessages(null) }
            .addOnSuccessListener { info ->
                val json = JSONObject()
                    .put("ageLower", info.ageLower)
                    .put("ageUpper", info.ageUpper)
                    .put("status", info.status)
                    .put("installId", info.installId)
                    .apply { put("date", info.date?.toString()) }
                // The date is added through put with a possibly null string, and JSONObject.put
                // with null removes the key, so a missing date leaves no date field.
                runOnce {
                    Logger2.logJson(json)
                }
            }
            .addOnFailureListener { error ->
                runOnce {
                    Logger2.log(error.toString())
                }
            }
    }

    /**
     * Reads this package's version code as a long and renders it as a decimal string; any lookup
     * failure yields null.
     */
    override fun getVersionCode(): String? {
        return try {
            PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(activity.packageName, 0)).toString()
        } catch (_: Exception) {
            null
        }
    }

    override fun refreshConsent() {
        val formLoader = ReviewManagerFactory.create(activity)
        // The review flow is launched only when its request succeeds; a failure is silently dropped.
        formLoader.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                formLoader.launchReviewFlow(activity, task.result)
            }
        }
    }

    override fun destroyAds() = adController.destroy()

    override fun openUrlInWebView(url: String) {
        webView = WebViewHelper(activity).also { it.load(url) }
    }

    override fun getTotalMemoryMb(): Int {
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        // Integer division by 1,048,576 truncates to whole megabytes, so 4,294,967,296 bytes gives
        // 4096.
        return (memInfo.totalMem / (1024 * 1024)).toInt()
    }

    override fun vibrate(ms: Long) = vibrationHelper.vibrate(ms)

    override fun shareText(text: String, url: String) {
        // The text is the subject and, joined to the url by one space, the body; text Hi and url x
        // give the body "Hi x".
        ShareCompat.IntentBuilder(activity)
            .setType("text/plain")
            .setSubject(text)
            .setText("$text $url")
            .startChooser()
    }

    override fun copyToClipboard(text: String) {
        val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip has a null label, and the copied text replaces whatever primary clip was there
        // before.
        cm.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    override fun getAndroidId(): String? {
        return try {
            Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (_: Exception) {
            null
        }
    }

    override fun goToHome() {
        try {
            val homeIntent = Intent().apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_HOME)
                // NEW_TASK lets the home screen start as its own task; any exception from building
                // or starting the intent is swallowed below.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            activity.startActivitySafely(homeIntent)
        } catch (_: Exception) {
            // ignored
        }
    }

    override fun openAppSettings() {
        val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package URI points the settings screen at this app's own details page.
            data = android.net.Uri.fromParts("package", activity.packageName, null)
        }
        activity.startActivitySafely(settingsIntent)
    }

    override fun openAdUrl(url: String, isDeeplink: Boolean) = adController.openUrl(url, isDeeplink)

    override fun onBackPressed() = Logger2.start()

    override fun onDestroy() = Utils.onDestroy()

    override fun onLowMemory() = Logger2.stop()

    override fun onNewIntent(intent: Intent?) {
        webView?.handleIntent(intent)
    }

    override fun onPause() = adController.pause()

    /**
     * The web view is released and dropped before the ads resume, so it lives only until the next
     * resume.
     */
    override fun onResume() {
        webView?.release()
        webView = null
        adController.resume()
    }

}

/**
 * Logs the call through SafeDK and starts the activity; a null [Intent] is ignored.
 */
fun Activity.startActivitySafely(intent: Intent?) {
    // The log line is written before the null check, so it appears even when no activity is
    // started.
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
    intent ?: return
    startActivity(intent)
}
