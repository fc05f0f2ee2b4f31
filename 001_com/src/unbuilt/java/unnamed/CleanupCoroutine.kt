/*
 * Runs one suspend step on a held object chosen by the handler byte: 0 calls runCleanup, 1 calls
 * cleanUp, and any other value invokes p as a SuspendAction.
 */
package unnamed

class CleanupCoroutine(private val p: Any, private val handler: Byte) {
    public final suspend fun run(): Any? {
        // Each branch casts p unchecked, so a handler that does not match p's type throws
        // ClassCastException.
        return when (handler) {
            CLEANUP_TYPE_SUSPENDABLE -> {
                (p as Cleanable).runCleanup()
                Unit
            }
            CLEANUP_TYPE_CLEANABLE -> {
                (p as CleanUpHandler).cleanUp()
                Unit
            }
            else -> (p as SuspendAction).invoke()
        }
    }

    companion object {
        private const val CLEANUP_TYPE_SUSPENDABLE = 0.toByte()
        private const val CLEANUP_TYPE_CLEANABLE = 1.toByte()
    }
}
