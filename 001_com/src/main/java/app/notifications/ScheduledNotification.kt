package app.notifications

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One stored alarm: endTimestamp is the wall-clock millis it fires at, so BootReceiver can
 * re-arm it after a reboot.
 */
@Serializable
data class ScheduledNotification(
    val identifier: Int,
    val title: String,
    val body: String,
    val timeLeft: Long,
    val endTimestamp: Long,
    val userInfo: JsonObject? = null
)
