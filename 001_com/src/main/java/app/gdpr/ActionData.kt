/*
 * Serializable entry for one notice button, holding its caption and the URL it opens.
 */
package app.gdpr

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.norsalix.green.generalcocossdk.gdpr.ActionData")
data class ActionData(
    val url: String,
    val title: String
)
