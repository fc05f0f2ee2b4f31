package unnamed

/** One state of a piece of background work run by [WorkManagerProvider]. */
class ResultPayload(@JvmField val code: Int) {
    companion object {
        const val ENQUEUED = 1
        const val RUNNING = 2
        const val SUCCEEDED = 3
        const val FAILED = 4

        /** Succeeded and failed are final: the work will not change state again. */
        @JvmStatic
        fun isFinished(code: Int) = code >= SUCCEEDED
    }
}
