/*
 * Groups the channel and icon settings that initNotifications passes, in a different order, to the
 * local notification scheduler; toString labels them InitNotificationsParams.
 */
package com.norsalix.green.generalcocossdk

data class NotificationsInitParams(
    val largeIconId: Int,
    val channelId: String,
    val channelName: String,
    val channelDesc: String,
    val smallIconName: String
) {
    override fun toString(): String =
        "InitNotificationsParams(largeIconId=$largeIconId, channelId=$channelId, channelName=$channelName, channelDesc=$channelDesc, smallIconName=$smallIconName)"
}
