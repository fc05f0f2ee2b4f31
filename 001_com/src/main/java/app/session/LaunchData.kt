/*
 * Serializable record of a launch id, remote address and server time in milliseconds.
 */
package app.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.norsalix.green.generalcocossdk.logger.LaunchData")
data class LaunchData(
    val launchId: Int,
    val remoteAddress: String,
    val serverTimeMillis: Long
)
