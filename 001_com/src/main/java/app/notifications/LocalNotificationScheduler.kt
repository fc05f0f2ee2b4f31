/*
 * Schedules and cancels local notifications as AlarmManager broadcasts to NotificationPublisher.
 * It also handles the notification permission, launch-intent payloads and FCM token retrieval for
 * a JSB module. Construction clears shown notifications, creates the channel, saves the channel
 * and icon settings to preferences, and keeps any "notification_data" extra from the launching
 * intent. rescheduleFromData decodes a JSON list of NotificationData and sets one alarm per entry
 * from a shared base time, while restoreSchedule decodes a JSON list of ids and cancels those
 * alarms. Decoding and alarm calls run on a private single-thread dispatcher that onDestroy
 * closes.
 */
package app.notifications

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
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.norsalix.green.generalcocossdk.BaseJsbModule
import com.norsalix.green.generalcocossdk.jsb.nativecall.Notifications
import com.norsalix.green.generalcocossdk.notifications.NotificationPublisher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import messaging.NotificationStore
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class LocalNotificationScheduler(
    act: Activity,
    intent: Intent?,
    channelName: String,
    channelDesc: String,
    private val channelId: String,
    private val smallIconName: String,
    private val largeIconId: Int
) : BaseJsbModule(act), NotificationHandler {
    /**
     * One thread runs all decoding and alarm work, so batches from the two suspend methods run one
     * after another, never interleaved.
     */
    private val coroutineScope =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private val alarmManager =
        activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Set only in init, so after the first consumePendingData call it stays null.
     */
    private var pendingData: String? = null

    private fun cancelScheduledNotification(notificationId: Int) {
        // To find the alarm, this must match the PendingIntent built in scheduleNotification: same
        // request code (the notification id) and same target component. Extras play no part in
        // matching.
        val pendingIntent = PendingIntent.getBroadcast(
            activity,
            notificationId,
            Intent(activity, NotificationPublisher::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        alarmManager.cancel(pendingIntent)
        // Also drops the persisted record, so the stored schedule stays in step with the alarms.
        NotificationScheduler.removeScheduled(activity, notificationId)
    }

    private fun createChannel(channelId: String, channelName: String, channelDesc: String) {
        // Channels exist only from API 26; on older devices this is a no-op.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.enableVibration(true)
        channel.description = channelDesc
        // The pattern is a 0 ms delay, 250 ms vibrate, 250 ms pause, then 250 ms vibrate.
        channel.vibrationPattern = longArrayOf(0, 250, 250, 250)

        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        channel.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes)

        val nm = activity.getSystemService(NotificationManager::class.java)
        // Throws if the service lookup returns null.
        nm!!.createNotificationChannel(channel)
    }

    private fun clearActiveNotifications() {
        try {
            // Any failure is swallowed so construction continues with channel setup.
            NotificationManagerCompat.from(activity).cancelAll()
        } catch (error: Exception) {
        }
    }

    private fun saveConfig() {
        // Uses the same keys as the broadcast extras, and the values outlive this object.
        activity.getSharedPreferences("notification_config", Context.MODE_PRIVATE).edit()
            .putString("channel_id", channelId)
            .putString("small_icon_name", smallIconName)
            .putInt("large_icon_id", largeIconId)
            .apply()
    }

    private fun scheduleNotification(notification: NotificationData, baseTime: Long) {
        val intent = Intent(activity, NotificationPublisher::class.java).apply {
            putExtra("channel_id", channelId)
            putExtra("small_icon_name", smallIconName)
            putExtra("time_left", notification.timeLeft)
            putExtra("large_icon_id", largeIconId)
            putExtra("notification_body", notification.body)
            putExtra("notification_title", notification.title)
            putExtra("notification_id", notification.identifier)
            // userInfo is sent as its toString text, and only when it is non-null.
            notification.userInfo?.let { userInfo ->
                putExtra("user_info", userInfo.toString())
            }
        }

        // The request code is the notification id, so scheduling an id again reuses the
        // PendingIntent and FLAG_UPDATE_CURRENT replaces its extras.
        val pendingIntent = PendingIntent.getBroadcast(
            activity,
            notification.identifier,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // timeLeft is a millisecond offset from baseTime. For example, a baseTime of 1_000_000 and
        // a timeLeft of 60_000 give 1_060_000, and the alarm may fire up to 60_000 ms after that.
        val triggerAt = baseTime + notification.timeLeft
        try {
            alarmManager.setWindow(
                AlarmManager.RTC_WAKEUP,
                triggerAt,
                TimeUnit.MINUTES.toMillis(1),
                pendingIntent
            )
            // The record is stored only once setWindow returns; if setWindow throws, nothing is
            // persisted.
            val scheduled = ScheduledNotification(
                notification.identifier,
                notification.title,
                notification.body,
                notification.timeLeft,
                triggerAt,
                notification.userInfo
            )
            NotificationScheduler.scheduleNotification(activity, scheduled)
        } catch (ignored: Exception) {
            // scheduling failures are ignored
        }
    }

    fun hasNotificationPermission(): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; older versions are treated
        // as granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    override fun areNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled()
    }

    // ---------------- LIFECYCLE ----------------

    init {
        clearActiveNotifications()
        createChannel(channelId, channelName, channelDesc)
        saveConfig()
        pendingData = intent?.extras?.getString("notification_data")
    }


    override fun consumePendingData(): String? {
        val data = pendingData
        pendingData = null
        return data
    }

    /**
     * Null data or JSON that is not a list of ints returns without cancelling anything.
     */
    override suspend fun restoreSchedule(data: String?) {
        // Cancel previously scheduled alarms by id
        data?.let { restoreData ->
            val ids = withContext(coroutineScope){
                runCatching {
                    json.decodeFromString(ListSerializer(Int.serializer()), restoreData)
                }.getOrNull()
            } ?: return
            withContext(coroutineScope) {
                // Ids are cancelled in list order; a repeated id is simply cancelled again.
                ids.forEach { id -> cancelScheduledNotification(id) }
            }

        }
    }

    override fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission()) {
            // The result goes to the activity's permission callback under request code 1001.
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                1001
            )
        }
    }

    override fun onDestroy() {
        Notifications.onDestroy()
        // Closes the executor behind the dispatcher, so later suspend calls cannot run their work.
        coroutineScope.close()
    }

    override suspend fun rescheduleFromData(data: String?) {
        // Without permission, the data is neither decoded nor scheduled.
        if (!hasNotificationPermission()) return
        // Taken before decoding, so every entry in the batch is offset from the same instant and
        // their relative spacing is kept.
        val baseTime = System.currentTimeMillis()
        val scheduled = data?.let { scheduleData ->
            withContext(coroutineScope) {
                runCatching {
                    json.decodeFromString(ListSerializer(NotificationData.serializer()), scheduleData)
                }.getOrNull()
            }
        } ?: return

        withContext(coroutineScope) {
            scheduled.forEach { notification ->
                scheduleNotification(notification, baseTime)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // Payloads from later intents go to NotificationStore, not to pendingData, so
        // consumePendingData never returns them.
        val payload = intent?.extras?.getString("notification_data")
        if (payload != null) {
            NotificationStore.saveIntentData(payload)
        }
    }
    override fun fetchFcmToken() {
        // The result arrives asynchronously in the listener, not on return.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val token = task.result
                    NotificationStore.saveToken(token)
                } else {
                    // Saves the exception text, or "Request cancelled" when the task failed
                    // without an exception.
                    NotificationStore.clearToken(task.exception?.toString() ?: "Request cancelled")
                }
            }
    }

    companion object

}
