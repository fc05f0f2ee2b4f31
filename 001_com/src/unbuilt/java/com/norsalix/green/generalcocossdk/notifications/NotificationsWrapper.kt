/*
 * Schedules and cancels local notifications as alarm-clock alarms. Each alarm's PendingIntent is a
 * broadcast to NotificationPublisher that carries the title, body, icons, channel and id as
 * extras. One of the initNotifications overloads must run first: init stores the icons and the
 * channel id, creates the channel and fetches the AlarmManager that scheduling and cancelling go
 * through. The public scheduling calls run inside runInDefaultScope and check exact-alarm access,
 * then a small icon of 0 or more, then a channel id, logging a warning when a check fails. Alarms
 * are keyed by the notification id, used as the request code, and unscheduling finds them by that
 * id.
 */
package com.norsalix.green.generalcocossdk.notifications

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.AudioAttributes
import android.provider.Settings
import android.util.Log

import androidx.core.app.p0_2

import com.google.firebase.messaging.FirebaseMessaging
import com.norsalix.green.generalcocossdk.jsb.nativecall.notifications.Notifications
import com.norsalix.green.generalcocossdk.logger.LoggerWrapper
import com.norsalix.green.generalcocossdk.utils.a_2

import java.util.Calendar

open class NotificationsWrapper : LoggerWrapper() {
    /**
     * Null until init runs. Every alarm call goes through ?., so before init, scheduling and
     * cancelling quietly do nothing.
     */
    private var alarmManager: AlarmManager? = null
    /**
     * -1 means not set. smallIconId must be above -1 before anything is scheduled, while
     * largeIconId is passed on as it is, even when it is -1.
     */
    private var largeIconId: Int = -1
    private var smallIconId: Int = -1
    private var notificationsChannelId: String? = null

    /**
     * Below API 31 (S) the answer is true. From S on, it is true only if alarmManager exists and
     * reports that it has access, so calling before init or hitting an exception gives false.
     */
    private fun canScheduleExactAlarms(): Boolean {
        var canSchedule = true
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            canSchedule = false
            try {
                canSchedule = alarmManager?.canScheduleExactAlarms() == true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return canSchedule
    }

    /**
     * Channels exist only from API 26, so older devices return at once. The pattern alternates off
     * and on times in milliseconds: wait 0, vibrate 250, pause 250, vibrate 250.
     */
    private fun createChannel(channelId: String, channelName: String, channelDesc: String? = null) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            return
        val notificationChannel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            enableVibration(true)
            description = channelDesc
            vibrationPattern = longArrayOf(0, 250, 250, 250)
            setSound(
                Settings.System.DEFAULT_NOTIFICATION_URI,
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            )
        }
        getSystemService(NotificationManager::class.java).createNotificationChannel(notificationChannel)
    }

    /**
     * alarmManager is fetched last, so on API 31 and above the exact-alarm check stays false until
     * the channel has been created.
     */
    private fun init(
        smallIconId: Int,
        notificationsChannelId: String,
        channelName: String,
        largeIconId: Int = -1,
        channelDesc: String? = null
    ) {
        Notifications.init(this)
        this.smallIconId = smallIconId
        this.largeIconId = largeIconId
        this.notificationsChannelId = notificationsChannelId

        createChannel(notificationsChannelId, channelName, channelDesc)
        alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
    }

    fun registerForPushNotifications() {
        runInDefaultScope {
            FirebaseMessaging.l()
                .o().addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        o7.a_2.b.g()
                        return@addOnCompleteListener
                    }
                    o7.a_2.b.h(task.result)
                }
        }
    }

    override fun onDestroy() {
        Notifications.onDestroy()
        super.onDestroy()
    }

    /**
     * removeNotifications runs on every resume, after the superclass, and ignores any exception.
     */
    override fun onResume() {
        super.onResume()
        removeNotifications()
    }

    private fun removeNotifications() {
        try {
            val notificationManagerCompat = p0_2.c(this)
            notificationManagerCompat.b()
        } catch (_: Exception) {
        }
    }

    private fun scheduleNotification(
        timeLeft: Long,
        title: String,
        body: String,
        notificationId: Int,
        smallIconId: Int,
        channelId: String
    ) {
        // smallIconId comes from the argument, while largeIconId is read from the field.
        val intent = Intent(this, NotificationPublisher::class.java).apply {
            putExtra("channel_id", channelId)
            putExtra("notification_body", body)
            putExtra("notification_title", title)
            putExtra("small_icon_id", smallIconId)
            putExtra("large_icon_id", largeIconId)
            putExtra("notification_id", notificationId)
        }
        // The notification id is the request code, so each id has its own PendingIntent. Intent
        // matching ignores extras, which lets unscheduleLocalNotification find it with an Intent
        // that has none.
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            notificationId,
            intent,
            NotificationPublisher.a.a()
        )

        // The trigger is an absolute time in milliseconds: with timeLeft 60000, the alarm fires
        // one minute after this call. The same PendingIntent serves as both the show intent and
        // the operation.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis() + timeLeft
        val alarmClockInfo = AlarmManager.AlarmClockInfo(calendar.time.time, pendingIntent)
        // If the alarm service throws, the stack trace is printed and that notification is not
        // scheduled.
        try {
            alarmManager?.setAlarmClock(alarmClockInfo, pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun unscheduleLocalNotification(notificationId: Int) {
        val intent = Intent(this, NotificationPublisher::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            notificationId,
            intent,
            NotificationPublisher.a.a()
        )
        // Cancelling an id that was never scheduled, or cancelling before init, has no effect.
        alarmManager?.cancel(pendingIntent)
    }

    private fun scheduleLocalNotifications(data: String, smallIconId: Int, channelId: String) {
        try {
            // Nothing is scheduled when a_2.a.c returns null. Each entry needs timeLeft, title,
            // body and identifier, and the outer catch quietly drops any other exception.
            val jsonArray = a_2.a.c(data)
            if (jsonArray != null) {
                // A malformed entry is logged and skipped, so the other entries are still
                // scheduled.
                for (i in 0 until jsonArray.length()) {
                    try {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val timeLeft = jsonObject.getLong("timeLeft")
                        val title = jsonObject.getString("title")
                        val body = jsonObject.getString("body")
                        val identifier = jsonObject.getInt("identifier")

                        scheduleNotification(timeLeft, title, body, identifier, smallIconId, channelId)
                    } catch (e: Exception) {
                        Log.w(javaClass.simpleName, "skipping notification entry at index $i", e)
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    fun scheduleLocalNotification(
        timeLeft: Long,
        title: String,
        body: String,
        notificationId: Int
    ) {
        runInDefaultScope {
            // Only the first failing check is logged.
            if (canScheduleExactAlarms()) {
                if (smallIconId > -1) {
                    notificationsChannelId?.let { channelId ->
                        scheduleNotification(
                            timeLeft,
                            title,
                            body,
                            notificationId,
                            smallIconId,
                            channelId
                        )
                    } ?: run {
                        Log.w(
                            javaClass.simpleName,
                            "notificationsChannelId must be initialized."
                        )
                    }
                } else
                    Log.w(
                        javaClass.simpleName,
                        "small icon must be initialized."
                    )
            } else
                Log.w(
                    javaClass.simpleName,
                    "can not schedule exact alarms."
                )
        }
    }

    /**
     * Applies the same checks as scheduleLocalNotification, then hands the whole data string on to
     * be scheduled entry by entry.
     */
    fun scheduleLocalNotifications(data: String) {
        runInDefaultScope {
            if (canScheduleExactAlarms()) {
                if (smallIconId > -1) {
                    notificationsChannelId?.let { channelId ->
                        scheduleLocalNotifications(
                            data,
                            smallIconId,
                            channelId
                        )
                    } ?: run {
                        Log.w(
                            javaClass.simpleName,
                            "notificationsChannelId must be initialized."
                        )
                    }
                } else
                    Log.w(
                        javaClass.simpleName,
                        "small icon must be initialized."
                    )
            } else
                Log.w(
                    javaClass.simpleName,
                    "can not schedule exact alarms."
                )

        }
    }

    fun unscheduleLocalNotifications(ids: String) {
        runInDefaultScope {
            // Each element is converted with toInt and cancelled by that id, and a null array
            // cancels nothing.
            val array = a_2.a.h(ids)
            array?.forEach {
                unscheduleLocalNotification(it.toInt())
            }
        }
    }

    /**
     * All four overloads reach init. A missing largeIconId becomes -1 and a missing channelDesc
     * becomes null.
     */
    protected fun initNotifications(
        smallIconId: Int,
        notificationsChannelId: String,
        channelName: String,
        largeIconId: Int,
        channelDesc: String
    ) {
        init(
            smallIconId,
            notificationsChannelId,
            channelName,
            largeIconId,
            channelDesc
        )
    }

    protected fun initNotifications(
        smallIconId: Int,
        notificationsChannelId: String,
        channelName: String,
        largeIconId: Int
    ) {
        init(
            smallIconId,
            notificationsChannelId,
            channelName,
            largeIconId
        )
    }

    protected fun initNotifications(
        smallIconId: Int,
        notificationsChannelId: String,
        channelName: String,
        channelDesc: String
    ) {
        // channelDesc is passed by name because largeIconId, which comes before it in init, is
        // skipped.
        init(
            smallIconId,
            notificationsChannelId,
            channelName,
            channelDesc = channelDesc
        )
    }

    protected fun initNotifications(
        smallIconId: Int,
        notificationsChannelId: String,
        channelName: String
    ) {
        init(
            smallIconId,
            notificationsChannelId,
            channelName
        )
    }
}
