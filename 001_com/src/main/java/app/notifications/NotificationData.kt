/*
 * Serializable notification record with delay, title, body, integer identifier and optional JSON
 * extras; SerialName fixes the serialized type name regardless of package.
 */
package app.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
@SerialName("com.norsalix.green.generalcocossdk.notifications.NotificationData")
data class NotificationData(
    val timeLeft: Long,
    val title: String,
    val body: String,
    val identifier: Int,
    val userInfo: JsonObject? = null
)
