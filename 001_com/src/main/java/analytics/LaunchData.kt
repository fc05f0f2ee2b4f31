/*
 * Holds a launch id, remote address and server time in milliseconds, serialized under a fixed
 * name.
 */
package analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.norsalix.green.generalcocossdk.logger.LaunchData")
internal data class LaunchData(
    val launchId: Int,
    val remoteAddress: String,
    val serverTimeMillis: Long
)
