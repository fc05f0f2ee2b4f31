/*
 * Bridges local and push notification features to the notifications wrapper. Scheduling,
 * permission and registration calls are launched on it, while getStartNotification reads the
 * scheduler directly.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import unnamed.NotificationScheduler
import unnamed.NotificationsWrapper

object Notifications : ScopedNativeCall<NotificationsWrapper>() {
    @JvmStatic
    fun scheduleLocalNotifications(data: String) {
        launch { getWrapper()?.scheduleLocalNotifications(data) }
    }

    @JvmStatic
    fun unscheduleLocalNotifications(ids: String) {
        launch { getWrapper()?.unscheduleLocalNotifications(ids) }
    }

    // hands out the notification the app was started from once and clears it
    @JvmStatic
    fun getStartNotification(): String? = getWrapper()?.let {
        // The wrapper must be a NotificationScheduler. After one call returns the value, later
        // calls return null until startNotification is set again.
        val scheduler = it as NotificationScheduler
        val startNotification = scheduler.startNotification
        scheduler.startNotification = null
        startNotification
    }

    @JvmStatic
    fun areNotificationsEnabled() {
        launch { getWrapper()?.areNotificationsEnabled() }
    }

    @JvmStatic
    fun requestNotificationPermission() {
        launch { getWrapper()?.requestNotificationPermission() }
    }

    @JvmStatic
    fun registerForPushNotifications() {
        launch { getWrapper()?.registerForPushNotifications() }
    }
}
