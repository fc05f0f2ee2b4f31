/*
 * Keeps a JSON list of pending notifications in shared preferences and re-arms alarms for them.
 * scheduleNotification and removeScheduled read the list via getScheduled, edit it by identifier
 * and write it back whole; rescheduleAll prunes past entries, then sets a broadcast alarm to
 * NotificationPublisher for each remaining one.
 */
package app.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.content.edit

import com.norsalix.green.generalcocossdk.notifications.NotificationPublisher

import java.util.concurrent.TimeUnit

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object NotificationScheduler {
    /**
     * Lets stored entries with extra fields still decode, instead of failing and making
     * getScheduled return an empty list.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    fun removeScheduled(context: Context, notificationId: Int) {
        val prefs = context.getSharedPreferences("notifications_storage", Context.MODE_PRIVATE)
        val list = getScheduled(context).toMutableList()
        list.removeAll { it.identifier == notificationId }
        val encoded = json.encodeToString(list)
        prefs.edit { putString("scheduled_notifications", encoded) }
    }

    fun getScheduled(context: Context): List<ScheduledNotification> {
        val prefs = context.getSharedPreferences("notifications_storage", Context.MODE_PRIVATE)
        // A missing key and a value that fails to decode both give an empty list, which the next
        // write then replaces.
        val stored = prefs.getString("scheduled_notifications", null) ?: return emptyList()
        return try {
            json.decodeFromString<List<ScheduledNotification>>(stored)
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun rescheduleAll(context: Context) {
        val all = getScheduled(context)
        val now = System.currentTimeMillis()
        // An entry ending exactly now counts as expired: with now = 1000, endTimestamp 1000 is
        // removed and 1001 is re-armed.
        val toKeep = all.filter { it.endTimestamp > now }
        val expired = all.filter { it.endTimestamp <= now }.map { it.identifier }
        // Each removal re-reads and rewrites storage, so three expired entries mean three writes.
        for (id in expired) {
            removeScheduled(context, id)
        }
        if (toKeep.isEmpty()) return
        val cfg = context.getSharedPreferences("notification_config", Context.MODE_PRIVATE)
        val channelId = cfg.getString("channel_id", "default_channel") ?: "default_channel"
        val iconName = cfg.getString("small_icon_name", "ic_notification") ?: "ic_notification"
        val iconId = cfg.getInt("large_icon_id", -1)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        for (n in toKeep) {
            try {
                val intent = Intent(context, NotificationPublisher::class.java)
                intent.putExtra("channel_id", channelId)
                intent.putExtra("large_icon_id", iconId)
                intent.putExtra("time_left", n.timeLeft)
                intent.putExtra("notification_body", n.body)
                intent.putExtra("notification_title", n.title)
                intent.putExtra("small_icon_name", iconName)
                intent.putExtra("notification_id", n.identifier)
                n.userInfo?.let { userInfoObj ->
                    intent.putExtra("user_info", userInfoObj.toString())
                }
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                // With the identifier as request code and FLAG_UPDATE_CURRENT, re-arming the same
                // id reuses one PendingIntent and refreshes its extras.
                val pending = PendingIntent.getBroadcast(context, n.identifier, intent, flags)
                // The alarm uses wall-clock time, can wake the device and may fire up to one
                // minute after endTimestamp; an entry that throws is skipped and the loop goes on.
                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, n.endTimestamp, TimeUnit.MINUTES.toMillis(1), pending)
            } catch (e: Exception) {
            }
        }
    }

    fun scheduleNotification(context: Context, notification: ScheduledNotification) {
        val prefs = context.getSharedPreferences("notifications_storage", Context.MODE_PRIVATE)
        val list = getScheduled(context).toMutableList()
        // Removing any entry with the same identifier makes this replace rather than duplicate;
        // only storage changes, no alarm is set here.
        list.removeAll { it.identifier == notification.identifier }
        list.add(notification)
        val encoded = json.encodeToString(list)

        prefs.edit { putString("scheduled_notifications", encoded) }
    }
}
