package unnamed

/** Stops [observer] from following the upload work of a consent save. */
class WorkerCancelTask(
    private val handle: WorkHandle,
    private val observer: ComponentListener,
) : () -> Unit {
    override fun invoke() {
        handle.removeObserver(observer)
    }
}
