/*
 * Schedules and cancels local notifications as alarms, and passes push tokens and notification
 * payloads to the script side through JsBridge. Construction clears shown notifications, creates
 * the channel, saves channel and icon settings, and keeps the launch intent's payload for getTag.
 * execute decodes a JSON list of NotificationData and request decodes a JSON list of ids. Both
 * work on a single-thread dispatcher, producing broadcast alarms aimed at NotificationPublisher
 * plus NotificationStore records. Each PendingIntent's request code is the notification id, which
 * lets cancellation find the alarm.
 */
package app.notification

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit

import jsbridge.JsBridge

import com.google.firebase.messaging.FirebaseMessaging
import com.norsalix.green.generalcocossdk.BaseSdkModule
import com.norsalix.green.generalcocossdk.NotificationsInitParams
import com.norsalix.green.generalcocossdk.jsb.nativecall.Notifications
import com.norsalix.green.generalcocossdk.notifications.NotificationPublisher

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class NotificationScheduler(
    act: Activity,
    intent: Intent?,
    private val params: NotificationsInitParams
) : BaseSdkModule(act), Transport {

    /**
     * One worker thread runs the decoding and alarm blocks from execute and request, so a
     * scheduling batch and a cancel batch never run at the same time.
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Payload from the launching intent, held until getTag reads it.
     */
    private var pendingData: String? = null

    init {
        cancelAllNotifications()
        createChannel(params.channelId, params.channelName, params.channelDesc)
        saveConfig()
        // Read after setup; later intents are forwarded at once by handleIntent instead.
        pendingData = intent?.extras?.getString("notification_data")
    }

    private fun cancelAllNotifications() {
        try {
            NotificationManagerCompat.from(activity).cancelAll()
        } catch (e: Exception) {
        }
    }

    private fun createChannel(id: String, name: String, desc: String) {
        // Channels exist only from Android O, so earlier versions skip channel creation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT).apply {
            enableVibration(true)
            description = desc
            // The pattern is off/on durations in milliseconds: start at once, vibrate 250, pause
            // 250, vibrate 250.
            vibrationPattern = longArrayOf(0, 250, 250, 250)
            setSound(
                Settings.System.DEFAULT_NOTIFICATION_URI,
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            )
        }
        activity.getSystemService(NotificationManager::class.java)
            .createNotificationChannel(channel)
    }

    private fun saveConfig() {
        // These keys match the extras that scheduleNotification puts into each alarm intent.
        activity.getSharedPreferences("notification_config", Context.MODE_PRIVATE).edit {
            putString("channel_id", params.channelId)
            putString("small_icon_name", params.smallIconName)
            putInt("large_icon_id", params.largeIconId)
        }
    }

    override fun reset() {
        // Fetches the messaging token asynchronously; success hands it to JsBridge, and any
        // failure clears it.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (task.isSuccessful) JsBridge.setToken(task.result)
                else JsBridge.clearToken()
            }
    }

    override fun handleIntent(intent: Intent?) {
        intent?.extras?.getString("notification_data")?.let { JsBridge.onNotificationData(it) }
    }

    /**
     * Below Android 13 the POST_NOTIFICATIONS runtime permission does not exist, so it counts as
     * granted.
     */
    fun hasNotificationPermission(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else true

    override fun close() {
        // Asks only on Android 13+ when not yet granted; the answer arrives through the activity's
        // permission result callback, not here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission()) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                1001
            )
        }
    }

    /**
     * Reflects the user's app-level switch, which is separate from the runtime permission checked
     * by hasNotificationPermission.
     */
    override fun isReady(): Boolean = NotificationManagerCompat.from(activity).areNotificationsEnabled()

    // Hands out the launch notification payload once, then forgets it.
    override fun getTag(): String? {
        // Clearing after the read makes a second call return null, so the launch payload is handed
        // out once.
        val data = pendingData
        pendingData = null
        return data
    }

    override suspend fun execute(tag: String?) {
        // Without permission, nothing is decoded or scheduled.
        if (!hasNotificationPermission()) return

        // Taken once, so every item in a batch shares the same base time.
        val currentTime = System.currentTimeMillis()
        val data = tag?.let {
            withContext(dispatcher) {
                // Malformed JSON yields null, and the elvis return then skips the whole batch; a
                // null tag does the same.
                runCatching {
                    BaseSdkModule.json.decodeFromString<List<NotificationData>>(it)
                }.getOrNull()
            }
        } ?: return

        withContext(dispatcher) {
            data.forEach { scheduleNotification(it, currentTime) }
        }
    }

    override suspend fun request(tag: String?) {
        // The tag is a JSON array of ids, for example "[3,7]" cancels ids 3 and 7; bad JSON or
        // null does nothing.
        val ids = tag?.let {
            withContext(dispatcher) {
                runCatching {
                    BaseSdkModule.json.decodeFromString<List<Int>>(it)
                }.getOrNull()
            }
        } ?: return

        withContext(dispatcher) {
            ids.forEach { cancelNotification(it) }
        }
    }

    private fun cancelNotification(id: Int) {
        // Built with the same request code and target class as in scheduleNotification;
        // PendingIntent matching ignores extras, so this matches the scheduled alarm and cancel
        // can remove it.
        val pendingIntent = PendingIntent.getBroadcast(
            activity,
            id,
            Intent(activity, NotificationPublisher::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
        // Also drops the stored record for that id.
        NotificationStore.cancel(activity, id)
    }

    override fun onDestroy() {
        Notifications.onDestroy()
        // Releases the worker thread; suspend calls made afterwards cannot run on it.
        dispatcher.close()
    }

    private fun scheduleNotification(data: NotificationData, currentTime: Long) {
        // The extras carry the channel, icons, text and id into the broadcast that fires later.
        val intent = Intent(activity, NotificationPublisher::class.java).apply {
            putExtra("channel_id", params.channelId)
            putExtra("small_icon_name", params.smallIconName)
            putExtra("time_left", data.timeLeft)
            putExtra("large_icon_id", params.largeIconId)
            putExtra("notification_body", data.body)
            putExtra("notification_title", data.title)
            putExtra("notification_id", data.id)
            data.userInfo?.let {
                // userInfo is passed in its toString form and left out when null.
                putExtra("user_info", it.toString())
            }
        }

        // The request code is the notification id, so scheduling an existing id again replaces its
        // alarm, and FLAG_UPDATE_CURRENT swaps in the new extras.
        val pendingIntent = PendingIntent.getBroadcast(
            activity,
            data.id,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // timeLeft is a delay in milliseconds from the batch time; with currentTime 1_000_000 and
        // timeLeft 60_000, the target is 1_060_000.
        val triggerTime = currentTime + data.timeLeft
        try {
            // RTC_WAKEUP wakes the device, and setWindow lets the system fire anywhere from
            // triggerTime to one minute later, e.g. 1_060_000 to 1_120_000.
            alarmManager.setWindow(
                AlarmManager.RTC_WAKEUP,
                triggerTime,
                TimeUnit.MINUTES.toMillis(1), // Apply window of 1 minute
                pendingIntent
            )
            // Saved only after setWindow returns, so an alarm that threw leaves no record.
            NotificationStore.save(
                activity, ScheduledNotification(
                    id = data.id,
                    title = data.title,
                    body = data.body,
                    interval = data.timeLeft,
                    triggerTime = triggerTime,
                    userInfo = data.userInfo
                )
            )
        } catch (e: Exception) {
        }
    }

    companion object
}
