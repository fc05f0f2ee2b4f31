/*
 * Re-arms notification alarms after the device finishes booting. Entries are read from
 * NotificationScheduler and split by trigger time: past ones are deleted from the store, and
 * each future one gets an RTC_WAKEUP alarm whose broadcast reaches NotificationPublisher. Channel
 * and icon settings come from the "notification_config" SharedPreferences, with defaults when a
 * key is absent. NotificationPublisher deletes the store entry once its alarm fires, so the store
 * holds only alarms that have not fired yet.
 */
package com.norsalix.green.generalcocossdk.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.notifications.NotificationScheduler
import app.notifications.ScheduledNotification

/**
 * BootReceiver ensures AlarmManager events are re-seeded after device restart.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            val scheduledNotifications = NotificationScheduler.getScheduled(context)
            val now = System.currentTimeMillis()
            val upcoming = ArrayList<ScheduledNotification>()
            val expired = ArrayList<Int>()
            for (sn in scheduledNotifications) {
                // The comparison is strict, so an entry whose endTimestamp equals now counts as
                // expired and is dropped without being shown.
                if (sn.endTimestamp > now) upcoming.add(sn) else expired.add(sn.identifier)
            }
            // Clean up expired
            for (id in expired) NotificationScheduler.removeScheduled(context, id)
            // When no entry is due later, the preferences and AlarmManager are never touched.
            if (upcoming.isEmpty()) return

            // Load notification config from SharedPreferences
            val prefs = context.getSharedPreferences("notification_config", Context.MODE_PRIVATE)
            // The getString default covers a missing key, and the elvis turns the nullable result
            // into a non-null String.
            val channelId = prefs.getString("channel_id", "default_channel") ?: "default_channel"
            val smallIconName = prefs.getString("small_icon_name", "ic_notification") ?: "ic_notification"
            // A value of -1 means no large icon, and NotificationPublisher decodes the icon only
            // when the value is above -1.
            val largeIconId = prefs.getInt("large_icon_id", -1)

            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Rebuild alarms
            for (notification in upcoming) {
                // A failure for one entry is caught here, so the remaining entries are still
                // scheduled.
                try {
                    val notificationIntent = Intent(context, NotificationPublisher::class.java).apply {
                        putExtra("channel_id", channelId)
                        putExtra("large_icon_id", largeIconId)
                        putExtra("time_left", notification.timeLeft)
                        putExtra("notification_body", notification.body)
                        putExtra("notification_title", notification.title)
                        putExtra("small_icon_name", smallIconName)
                        putExtra("notification_id", notification.identifier)
                        notification.userInfo?.let { putExtra("user_info", it.toString()) }
                    }
                    // Using the entry id as the request code gives each entry its own
                    // PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras if the same id is
                    // scheduled again.
                    val broadcast = PendingIntent.getBroadcast(context, notification.identifier, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    // The alarm may fire anywhere in a 60-second window after endTimestamp, so a
                    // trigger at 10:00:00 is delivered by 10:01:00.
                    am.setWindow(AlarmManager.RTC_WAKEUP, notification.endTimestamp, 60_000L, broadcast)
                } catch (_: Exception) { }
            }
        }
    }
}
