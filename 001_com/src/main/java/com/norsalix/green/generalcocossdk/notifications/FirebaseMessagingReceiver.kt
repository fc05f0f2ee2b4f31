/*
 * Turns an incoming push message's data map into a posted notification. JSON strings under
 * "metadata", "text", "media" and "settings" are parsed leniently, so malformed JSON becomes null.
 * An optional large image is downloaded on the calling thread. The whole data map is re-encoded as
 * JSON into the app's launch intent as "notification_data". Nothing is posted when the app has no
 * launch intent or, on Android 13 and later, POST_NOTIFICATIONS is not granted.
 */
package com.norsalix.green.generalcocossdk.notifications

import android.Manifest
import android.app.PendingIntent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class FirebaseMessagingReceiver : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val intent = packageManager.getLaunchIntentForPackage(packageName) ?: return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED) {
            return
        }

        // extract metadata
        val metadata = remoteMessage.data["metadata"]?.let { runCatching { JSONObject(it) }.getOrNull() }
        // The same request_id always hashes to the same id, so a repeated request replaces the
        // earlier notification. Without one, toInt keeps only the low 32 bits of the current
        // millis. The id also serves as the PendingIntent request code.
        val id = metadata?.optString("request_id")?.takeIf { it.isNotEmpty() }?.hashCode()
            ?: System.currentTimeMillis().toInt()

        // extract text
        val text = remoteMessage.data["text"]?.let { runCatching { JSONObject(it) }.getOrNull() }

        // extract media
        val media = remoteMessage.data["media"]?.let { runCatching { JSONObject(it) }.getOrNull() }

        // extract settings
        val settings = remoteMessage.data["settings"]?.let { runCatching { JSONObject(it) }.getOrNull() }

        // Connect and read each allow 10 seconds, so this can block for about 20 seconds. Any
        // failure yields a null bitmap, and the notification is then posted without an image.
        val bitmap: Bitmap? = media?.optString("large_icon")?.takeIf { it.isNotEmpty() }?.let {
            var urlConnection: HttpURLConnection? = null
            try {
                val url = URL(it)
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.connectTimeout = 10_000
                urlConnection.readTimeout = 10_000
                urlConnection.doInput = true
                urlConnection.connect()
                urlConnection.inputStream.use { stream ->
                    BitmapFactory.decodeStream(stream)
                }
            } catch (e: Exception) {
                null
            } finally {
                // Runs after both success and failure, so the connection is always released.
                urlConnection?.disconnect()
            }
        }

        // The colour is expected without a leading '#', so "FF0000" becomes "#FF0000". An
        // unparsable value gives null and no colour is applied.
        val accentColor: Int? = settings?.optString("accent_color")?.takeIf { it.isNotEmpty() }?.let { s ->
            runCatching { Color.parseColor("#$s") }.getOrNull()
        }

        // extract contents
        val title = text?.optString("title")
        // optString returns "" for a missing key, so title and message are null only when "text"
        // itself is missing or not valid JSON.
        val message = text?.optString("message")

        // extract user_info
        val userInfo = JSONObject()
        for ((key, value) in remoteMessage.data) {
            // Each value is tried as a JSON array, then as an object, and otherwise kept as a
            // string. So "[1,2]" nests as an array, while "hello" stays a string, and nested JSON
            // is not double-escaped in the output.
            userInfo.put(key, runCatching { JSONArray(value) }.getOrNull()
                ?: runCatching { JSONObject(value) }.getOrNull()
                ?: value)
        }

        intent.putExtra("notification_data", userInfo.toString())

        // FLAG_UPDATE_CURRENT puts the new notification_data into any existing PendingIntent with
        // the same id.
        val pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notificationManager = NotificationManagerCompat.from(this)

        // A missing or empty manifest value falls back to "channel_id". If the meta-data bundle is
        // null, the exception is caught and the same fallback is used.
        val channelId = try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData.getString("com.google.firebase.messaging.default_notification_channel_id")
                ?.takeIf { it.isNotEmpty() } ?: "channel_id"
        } catch (_: Exception) { "channel_id" }

        val notificationBuilder = NotificationCompat.Builder(this, channelId).apply {
            setContentTitle(title)
            setContentText(message)
            // A manifest resource id of 0 means none is configured, so the application icon is
            // used instead.
            setSmallIcon(try {
                val info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                val resId = info.metaData.getInt("com.google.firebase.messaging.default_notification_icon", 0)
                if (resId != 0) resId else info.icon
            } catch (e: Exception) { applicationInfo.icon })

            setDefaults(-1)
            priority = 0
            setContentIntent(pendingIntent)
            setAutoCancel(true)
            setLargeIcon(bitmap)
            if (bitmap != null) {
                // style showing the downloaded image as the big picture
                val style = NotificationCompat.BigPictureStyle()
                style.bigPicture(bitmap)
                setStyle(style)
            }
        }

        // Applied only when accent_color parsed to a valid colour.
        accentColor?.let { notificationBuilder.color = it }

        val notification = notificationBuilder.build()
        notificationManager.notify(id, notification)
    }
}
