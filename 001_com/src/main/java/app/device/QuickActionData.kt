/*
 * Serializable record for one quick action; ShortcutPublisher uses type as shortcut id, body and
 * title as labels.
 */
package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.norsalix.green.generalcocossdk.utils.QuickActionData")
data class QuickActionData(
    val icon: Int?,
    val url: String?,
    val type: String,
    val body: String,
    val title: String,
)
