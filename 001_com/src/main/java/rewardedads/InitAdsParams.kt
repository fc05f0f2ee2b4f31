/*
 * Carries a userId and the sellAllowed flag as a module-internal data class serialized with
 * kotlinx.serialization under a fixed serial name.
 */
package rewardedads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.norsalix.green.generalcocossdk.ironsource.InitAdsParams")
internal data class InitAdsParams(
    val userId: String,

    val sellAllowed: Boolean,
)
