package messaging

import app.jsbridge.JsBridgeBase

/**
 * Sends the notifications module's answers to the script (nsdk.notifications.*) and keeps the
 * last push token.
 */
object NotificationStore : JsBridgeBase() {
    var token: String? = null
        private set

    fun saveIntentData(data: String) {
        callJs("nsdk.notifications.onNotificationClicked", data)
    }

    fun saveToken(token: String) {
        this.token = token
        callJs("nsdk.notifications.didRegisterPushNotifications", token)
    }

    fun clearToken(message: String) {
        token = null
        callJs("nsdk.notifications.didFailRegisterPushNotifications", message)
    }

    fun areNotificationsEnabledResult(enabled: Boolean) {
        callJs("nsdk.notifications.areNotificationsEnabledResult", enabled)
    }
}
