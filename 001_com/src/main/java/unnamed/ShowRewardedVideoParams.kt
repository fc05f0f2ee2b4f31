/*
 * Optional placement and custom data for showing a rewarded video, serializable.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
internal data class ShowRewardedVideoParams(
    val placement: String? = null,
    val customData: String? = null,
)
