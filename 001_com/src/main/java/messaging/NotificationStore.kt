/*
 * Forwards the notifications module's events to the script, one nsdk.notifications function per
 * method: a clicked notification's data, the push token after registration, a registration failure
 * message and whether notifications are enabled.
 */
package messaging

import app.jsbridge.JsBridgeBase

/**
 * Sends the notifications module's answers to the script (nsdk.notifications.*).
 */
object NotificationStore : JsBridgeBase() {
    fun saveIntentData(data: String) {
        callJs("nsdk.notifications.onNotificationClicked", data)
    }

    fun saveToken(token: String) {
        callJs("nsdk.notifications.didRegisterPushNotifications", token)
    }

    fun clearToken(message: String) {
        callJs("nsdk.notifications.didFailRegisterPushNotifications", message)
    }

    fun areNotificationsEnabledResult(enabled: Boolean) {
        callJs("nsdk.notifications.areNotificationsEnabledResult", enabled)
    }
}
