package app.notifications

/**
 * What the Notifications native-call object asks of the notifications module.
 */
interface NotificationHandler {
    suspend fun rescheduleFromData(data: String?)
    suspend fun restoreSchedule(data: String?)
    fun consumePendingData(): String?
    fun areNotificationsEnabled(): Boolean
    fun requestNotificationPermission()
    fun fetchFcmToken()
}
