package unnamed

/** Follows the state of one piece of background work ([ResultPayload]), on the main thread. */
interface ComponentListener {
    fun onResult(result: Any?)
}
