/*
 * Sets up Android notifications for the activity. Construction clears shown notifications, creates
 * a channel with sound and vibration on API 26+, stores channel and icon settings in preferences
 * and keeps notification data from the launch intent. Fetch and schedule each run a request on the
 * shared dispatcher, then pass the returned list to a follow-up task there; scheduling also
 * requires notification permission on API 33+.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.norsalix.green.generalcocossdk.jsb.nativecall.Notifications
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

class NotificationScheduler(
    activity: Activity,
    intent: Intent?,
    val config: NotificationConfig
) : ActivityHelper(activity), NotificationsWrapper {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    /**
     * One worker thread, so requests and follow-ups run one at a time.
     */
    val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Set at the end of init; null when the launch intent had no notification_data.
     */
    var pendingNotificationData: String? = null

    override fun onPause() {
        Notifications.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        // Only intents carrying a notification_data string dispatch a click event; others are
        // ignored.
        intent?.extras?.getString("notification_data")?.let {
            NotificationEvents.bridge.dispatch("nsdk.notifications.onNotificationClicked", it)
        }
    }

    suspend fun fetchNotifications(category: String?) {
        // A thrown error or a non-list result makes the call return without running the follow-up
        // task.
        val notifications = runCatching {
            withContext(dispatcher, NotificationRequest(category, null, 9)) as List<*>
        }.getOrNull() ?: return
        withContext(dispatcher, SuspendTask(notifications, this, null, 4))
    }

    suspend fun scheduleNotifications(category: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Without the granted permission on API 33+, nothing is requested or scheduled.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) return
        }

        // Taken before the request so the scheduling step uses the time the call began.
        val now = System.currentTimeMillis()
        val notifications = runCatching {
            withContext(dispatcher, NotificationRequest(category, null, 10)) as List<*>
        }.getOrNull() ?: return

        withContext(dispatcher, ScheduleBlock(notifications, this, now, null))
    }

    init {
        // A failure here is ignored so channel setup and preference writes still happen.
        try {
            NotificationManagerCompat.from(activity).cancelAll()
        } catch (ignored: Exception) {
        }

        val channelId = config.channelId
        val channelName = config.channelName
        val channelDescription = config.channelDescription

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT).apply {
                enableVibration(true)
                description = channelDescription
                // Vibrates 250 ms, pauses 250 ms, vibrates 250 ms again, with no initial delay.
                vibrationPattern = longArrayOf(0, 250, 250, 250)
                setSound(
                    Settings.System.DEFAULT_NOTIFICATION_URI,
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
                activity.getSystemService(NotificationManager::class.java)
                    .createNotificationChannel(this)
            }
        }

        activity.getSharedPreferences("notification_config", Context.MODE_PRIVATE).edit()
            .putString("channel_id", config.channelId)
            .putString("small_icon_name", config.smallIconName)
            .putInt("large_icon_id", -1)
            .apply()

        pendingNotificationData = intent?.extras?.getString("notification_data")
    }
}
