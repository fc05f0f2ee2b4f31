/*
 * Starts an ANR watchdog with the given threshold on construction; on each report it passes the
 * report to the optional callback, then relaunches the app's launch activity and exits the
 * process. The interceptor compares elapsed time against anrTimeout, which setAnrThreshold can
 * change at runtime along with the threshold. Pause and resume toggle a flag that skips only the
 * relaunch, and onDestroy interrupts the watchdog.
 */
package app.watchdog

import android.app.Activity
import android.content.Intent
import com.norsalix.green.generalcocossdk.BaseJsbModule
import com.norsalix.green.generalcocossdk.jsb.nativecall.Watchdog
import com.safedk.android.utils.Logger

class AnrWatchdogRestarter(
    activity: Activity,
    threshold: Int,
    anrTimeout: Int,
    private val onAnrIntercepted: ((AnrReport) -> Unit)?
) : BaseJsbModule(activity) {
    private val anrWatchdog: AnrWatchdog
    /**
     * Volatile so a value written by setAnrThreshold is seen by whichever thread runs the
     * interceptor lambda.
     */
    @Volatile
    private var anrTimeout = anrTimeout
    private var relaunchSuppressed = false

    init {
        anrWatchdog = AnrWatchdog(threshold)
            .setANRListener { report ->
                onAnrIntercepted?.invoke(report)
                restartApp()
            }
            // Reports the ANR once the timeout has elapsed since the given time; otherwise postpones it.
            .setANRInterceptor { timeSinceLastAnr ->
                if (System.currentTimeMillis() - timeSinceLastAnr < this.anrTimeout) {
                    return@setANRInterceptor 1L
                }
                return@setANRInterceptor 0L
            }
        anrWatchdog.start()
    }

    fun setAnrThreshold(threshold: Int, anrTimeout: Int) {
        this.anrTimeout = anrTimeout
        anrWatchdog.threshold = threshold
    }

    override fun onDestroy() {
        anrWatchdog.interrupt()
        Watchdog.onDestroy()
    }

    override fun onPause() {
        relaunchSuppressed = true
    }

    override fun onResume() {
        relaunchSuppressed = false
    }

    private fun restartApp() {
        // While paused, no relaunch is attempted, but the exit below still runs.
        if (!relaunchSuppressed) {
            try {
                val launchIntent = activity
                    .packageManager
                    .getLaunchIntentForPackage(activity.packageName)
                if (launchIntent != null) {
                    launchIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                    startActivitySafely(activity, launchIntent)
                }
            } catch (e: Exception) {
            }
        }
        try {
            System.exit(0)
            // If exit ever returns, this throw is caught just below, so the method ends quietly.
            throw RuntimeException(
                "System.exit returned normally, while it was supposed to halt JVM."
            )
        } catch (e: Exception) {
        }
    }

    companion object {
        @JvmStatic
        fun startActivitySafely(activity: Activity, intent: Intent?) {
            Logger.d(
                "SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V"
            )
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
