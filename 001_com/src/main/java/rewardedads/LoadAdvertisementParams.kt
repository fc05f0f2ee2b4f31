/*
 * Decoded payload for loadAdvertisementParams: key becomes the ad unit id, and params may be
 * absent.
 */
package rewardedads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.norsalix.green.generalcocossdk.ironsource.LoadAdvertisementParams")
data class LoadAdvertisementParams(
    val key: String,
    val params: List<AdvertisementExtraParameter>? = null
)
