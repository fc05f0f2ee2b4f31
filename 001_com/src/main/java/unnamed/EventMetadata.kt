/*
 * Holds one event's session id, timestamp and extra custom key-value map.
 */
package unnamed

data class EventMetadata(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<*, *>,
)
