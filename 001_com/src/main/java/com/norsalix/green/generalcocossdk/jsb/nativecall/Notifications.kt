/*
 * Bridges local and push notification features to the notifications wrapper. Scheduling,
 * permission and registration calls are launched on it, while getStartNotification takes the
 * start notification from it at once.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import app.notifications.NotificationHandler
import messaging.NotificationStore

object Notifications : ScopedNativeCall<NotificationHandler>() {
    @JvmStatic
    fun scheduleLocalNotifications(data: String) {
        launch { getWrapper()?.rescheduleFromData(data) }
    }

    @JvmStatic
    fun unscheduleLocalNotifications(ids: String) {
        launch { getWrapper()?.restoreSchedule(ids) }
    }

    // hands out the notification the app was started from once and clears it
    @JvmStatic
    fun getStartNotification(): String? = getWrapper()?.let {
        // After one call returns the value, later calls return null.
        it.consumePendingData()
    }

    @JvmStatic
    fun areNotificationsEnabled() {
        launch { NotificationStore.areNotificationsEnabledResult(getWrapper()?.areNotificationsEnabled() ?: false) }
    }

    @JvmStatic
    fun requestNotificationPermission() {
        launch { getWrapper()?.requestNotificationPermission() }
    }

    @JvmStatic
    fun registerForPushNotifications() {
        launch { getWrapper()?.fetchFcmToken() }
    }
}
