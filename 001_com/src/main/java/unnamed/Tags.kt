/*
 * Wraps a string-to-string map of tags, with EMPTY as a shared instance holding no entries.
 */
package unnamed

/**
 * A map of tags.
 *
 * @param tags Map of the tags.
 */
data class Tags(
    val tags: Map<String, String>,
) {
    companion object {
        /**
         * Represents an empty set of tags, with no data.
         */
        @JvmField
        val EMPTY = Tags(mapOf())
    }
}
