/*
 * Serializable parameter holder whose single timeout is optional and null when absent.
 */
package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.norsalix.green.generalcocossdk.utils.CheckAgeParams")
data class CheckAgeParams(
    val timeout: Long? = null
)
