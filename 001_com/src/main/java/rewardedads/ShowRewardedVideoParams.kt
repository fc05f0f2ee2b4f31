/*
 * Holds the optional placement and custom data that RewardedAdManager passes to the show call.
 */
package rewardedads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so keys missing from the input decode to null.
 */
@Serializable
@SerialName("com.norsalix.green.generalcocossdk.ironsource.ShowRewardedVideoParams")
data class ShowRewardedVideoParams(
    val placement: String? = null,
    val customData: String? = null,
)
