/*
 * Holds optional link-generation settings; every field defaults to null, so callers pass only the
 * ones they need.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class GenerateLinkParams(
    /**
     * Link domain.
     */
    val domain: String? = null,

    /**
     * Channel name.
     */
    val channel: String? = null,

    /**
     * Campaign name.
     */
    val campaign: String? = null,

    /**
     * Link parameters.
     */
    val params: kotlinx.serialization.json.JsonObject? = null
)
