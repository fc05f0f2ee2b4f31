/*
 * Holds one key with an optional (nullable) string value, serializable through
 * kotlinx.serialization under the fixed serial name given below.
 */
package rewardedads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.norsalix.green.generalcocossdk.ironsource.AdvertisementExtraParameter")
data class AdvertisementExtraParameter(
    val key: String,
    val value: String?,
)
