/*
 * Forwards activity lifecycle callbacks to logging and media playback, and runs two suspend jobs:
 * an age-signals check and a dynamic shortcut refresh. Construction wires a vibrator, a shortcut
 * helper, a player holder and an age-signals client to the activity. Each job first computes its
 * input on the background dispatcher, then acts on the calling context. The age check then
 * finishes through Play Services task listeners and an optional main-thread timeout.
 * pendingWebView is shared by onNewIntent and onBackPressed, and both clear it after reporting.
 */
package unnamed

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View
import androidx.media3.ui.PlayerView
import com.google.android.gms.internal.playcore_age_signals.zzr
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.norsalix.green.generalcocossdk.jsb.nativecall.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import puzzle.merge.hotel.empire.R

class ActivityEventHandler(
    activity: Activity,
) : ActivityHelper(activity) {
    /**
     * Non-null while a web view result is outstanding; onNewIntent reports on it and resets it,
     * while onBackPressed reports an error and resets it.
     */
    var pendingWebView: AnnotationImageType? = null

    val vibratorHolder =
        VibratorHolder(10.toByte())

    init {
        // On API 31 and above the default vibrator comes from VibratorManager, earlier from the
        // legacy service; the safe casts leave null when neither is available.
        vibratorHolder.vibrator = (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (activity.getSystemService("vibrator_manager") as? VibratorManager)?.defaultVibrator
            } else {
                activity.getSystemService("vibrator") as? Vibrator
            }
            )
    }

    val shortcutHelper = ShortcutHelper(activity)
    val playerHolder = PlayerHolder(activity)
    val ageSignalsHolder = AgeSignalsHolder(AgeSignalsClient(activity), 23.toByte())
    /**
     * The cast is unchecked, so a service of another type makes construction throw
     * ClassCastException.
     */
    val activityManager = activity.getSystemService("activity") as ActivityManager

    override fun onResume() {
        NsdkBridge.logger.log("nsdk.utils.onBackPressed")
    }

    override fun onPause() {
        Utils.onDestroy()
    }

    override fun onStop() {
        NsdkBridge.logger.log("nsdk.utils.onReceiveLowMemoryWarning")
    }

    override fun onNewIntent(intent: Intent?) {
        // Acts only while a web view is pending: an intent with a data URI logs success with that
        // URI as text, and a null intent or missing data logs the closed-by-user error.
        if (pendingWebView != null) {
            if (
                intent == null ||
                (intent.data?.toString()).let { result ->
                    if (result == null) {
                        false
                    } else {
                        NsdkBridge.logger.log("nsdk.utils.onWebViewSuccess", result)
                        true
                    }
                }.not()
            ) {
                NsdkBridge.logger.log("nsdk.utils.onWebViewError", "No result. User closed the web view.")
            }
            pendingWebView = null
        }
    }

    override fun onDestroy() {
        // Both casts assume the holder's concrete types and throw ClassCastException otherwise;
        // each player is paused only if present.
        val container: View? = (playerHolder.mediaController as PlayerContainer).view
        if (container != null) {
            container.findViewById<PlayerView>(R.id.player_view)?.player?.pause()
        }
        (playerHolder.activityHolder as InlinePlayer).playerView?.player?.pause()
    }

    override fun onBackPressed() {
        if (pendingWebView != null) {
            NsdkBridge.logger.log("nsdk.utils.onWebViewError", "No result. User closed the web view.")
        }
        pendingWebView = null
        (playerHolder.activityHolder as InlinePlayer).playerView?.player?.play()
    }

    /**
     * Any failure while building the parameters is logged and ends the call before a timeout is
     * posted or a request is made.
     */
    suspend fun checkAgeStatus(year: String) {
        val params: AgeCheckParams
        try {
            // The task object is a compiled suspend block.
            params =
                withContext(
                    CoroutineDispatchers.background,
                    BackgroundTask(year, null, 14.toByte()) as suspend CoroutineScope.() -> AgeCheckParams,
                )
        } catch (error: Throwable) {
            NsdkBridge.logger.log("nsdk.age.onCheckError", "$error")
            return
        }
        // The same runnable is reached by the optional timeout, by the failure listener and,
        // wrapped, by the success listener, so all paths share this guard.
        val guard = CallGuard(0)
        val handler = Handler(Looper.getMainLooper())
        val runnable = AgeResultCallback(guard, 25.toByte())
        val timeoutMillis = params.timeoutMillis
        // No timeout is posted when the params omit one; a value of 5000 posts the delayed call on
        // the main looper after 5000 ms.
        if (timeoutMillis != null) {
            val delayMillis = timeoutMillis.toLong()
            handler.postDelayed(DelayedCall(runnable, delayMillis, 3.toByte()), delayMillis)
        }
        val request = CheckRequest(23.toByte())
        val client = ageSignalsHolder.client as AgeSignalsClient
        val connection = client.serviceConnection
        // With no service connection the task fails at once with code -2. With a connection it
        // fails with -6 when zzr.zza returns a value below 82380000, and otherwise the request
        // goes through the connection to complete the TaskCompletionSource.
        val task: Task<Any?> =
            if (connection != null) {
                if (zzr.zza(client.context) < 82380000) {
                    AgeSignalsClient.logger.zza("onError(%d)", -6)
                    Tasks.forException(AgeCheckException(-6))
                } else {
                    val source = TaskCompletionSource<Any?>()
                    connection.zzt(AgeSignalsCall(client, source, source, request), source)
                    source.task
                }
            } else {
                AgeSignalsClient.logger.zza("onError(%d)", -2)
                Tasks.forException(AgeCheckException(-2))
            }
        val completedTask = task.addOnCompleteListener(TaskCallback(handler, 20.toByte()))
        val successCallback = AgeResultCallback(runnable, 26.toByte())
        completedTask
            .addOnSuccessListener(TaskCallback(successCallback, 21.toByte()))
            .addOnFailureListener(TaskCallback(runnable, 22.toByte()))
    }

    suspend fun updateShortcuts(year: String) {
        // A failed background task yields null, and the method returns before any existing
        // shortcuts are touched.
        val mathCompoundExpr = runCatching {
            withContext(
                CoroutineDispatchers.background,
                BackgroundTask(year, null, 15.toByte()) as suspend CoroutineScope.() -> List<ShortcutEntry>,
            )
        }.getOrNull()
        mathCompoundExpr ?: return
        val context: Context = shortcutHelper.activity as Activity
        // Every exception inside is swallowed. On API 25 and above, dynamic shortcuts are removed
        // before the saver and listener checks, so an abort there leaves none registered.
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                context.getSystemService(ShortcutManager::class.java)!!.removeAllDynamicShortcuts()
            }
            SupportUtils.shortcutSaver(context)!!
            // Any registered shortcut listener aborts the update.
            val listeners = (SupportUtils.shortcutListeners(context) as ArrayList<*>).iterator()
            if (listeners.hasNext()) {
                if (listeners.next() == null) {
                    throw NullPointerException()
                }
                throw ClassCastException()
            }
            // Entries are mapped in list order and pushed in a single call.
            val diff = mathCompoundExpr.map { entry ->
                shortcutHelper.create(entry)
            }
            SupportUtils.pushShortcuts(context, diff)
        }
    }
}
