/*
 * Handles the alarm broadcasts scheduled with these intent extras, such as those BootReceiver
 * sets. It rebuilds a notification from the extras and posts it under notification_id. The small
 * icon name is resolved to a drawable resource id at runtime. A missing required value ends the
 * call before anything else runs. Otherwise the store entry is removed whether or not notification
 * permission allowed posting.
 */
package com.norsalix.green.generalcocossdk.notifications

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.notifications.NotificationScheduler

class NotificationPublisher : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val userInfo = intent.getStringExtra("user_info")
        val channelId = intent.getStringExtra("channel_id")
        val smallIcon = intent.getStringExtra("small_icon_name")
        val message = intent.getStringExtra("notification_body")
        val title = intent.getStringExtra("notification_title")
        val largeIcon = intent.getIntExtra("large_icon_id", -1)
        val id = intent.getIntExtra("notification_id", -1)

        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // getIdentifier returns 0 for an unknown drawable, and a null name also gives 0. Either
        // case fails the check below.
        val smallIcon2 = smallIcon
            ?.let {
                context.resources.getIdentifier(
                    it,
                    "drawable",
                    context.packageName
                )
            } ?: 0

        // Returning here skips the removal at the end, so the entry stays in the store until
        // BootReceiver drops it as expired at the next boot. An id of -1 means the extra was
        // absent.
        if (launch == null || channelId == null || message == null || title == null || smallIcon2 <= 0 || id <= -1) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // The user_info string is passed through unchanged, in the JSON text form BootReceiver
            // wrote.
            userInfo?.let { launch.putExtra("notification_data", it) }

            val pendingIntent = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val notificationManager = NotificationManagerCompat.from(context)
            val notificationBuilder = NotificationCompat.Builder(context, channelId).apply {
                setContentTitle(title)
                setContentText(message)
                setSmallIcon(smallIcon2)
                setDefaults(-1)
                priority = 0
                setContentIntent(pendingIntent)
                setAutoCancel(true)
                // The -1 default matches BootReceiver's preference fallback and means no large
                // icon.
                if (largeIcon > -1) setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIcon))
            }

            val notification = notificationBuilder.build()
            notificationManager.notify(id, notification)
        }

        // Reached after posting and also when permission was denied, so a fired alarm never stays
        // in the store.
        NotificationScheduler.removeScheduled(context, id)
    }
}
