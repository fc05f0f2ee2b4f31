package unnamed

/**
 * Posted when the upload work succeeded but the consent-updated broadcast has not come yet: if it
 * still has not come when this runs, the save is released and counts as failed.
 */
class SessionCleanup(
    private val session: SessionState,
    private val callback: ConsentResultCallback,
) : Runnable {
    override fun run() {
        session.unregister?.invoke()
        session.unregister = null
        callback(false)
    }
}
