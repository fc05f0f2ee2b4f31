/*
 * Forwards push registration and local notification scheduling from static calls to the inherited
 * NotificationsWrapper. Only registration has a fallback, NotificationsFallback.instance, which is
 * used when no wrapper is set.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall.notifications

import android.util.Log

import androidx.annotation.Keep

import com.norsalix.green.generalcocossdk.jsb.nativecall.NativeCallBase
import com.norsalix.green.generalcocossdk.notifications.NotificationsWrapper

import x5.NotificationsFallback

@Keep
object Notifications : NativeCallBase<NotificationsWrapper>() {
    @JvmStatic
    fun registerForPushNotifications() {
        wrapper?.registerForPushNotifications() ?: NotificationsFallback.instance.registerForPushNotifications()
    }

    @JvmStatic
    fun scheduleLocalNotifications(data: String?) {
        when {
            data != null -> wrapper?.scheduleLocalNotifications(data)
            else -> Log.w(javaClass.simpleName, "scheduleLocalNotifications. data is null.")
        }
    }

    @JvmStatic
    fun unscheduleLocalNotifications(ids: String?) {
        when {
            ids != null -> wrapper?.unscheduleLocalNotifications(ids)
            else -> Log.w(javaClass.simpleName, "unscheduleLocalNotifications. ids is null.")
        }
    }
}
