/*
 * Disposes every held await handle, in array order, when the cancellation it listens to fires.
 */
package unnamed

class DisposeHandlersOnCancel(
    val handles: Array<AwaitNode>
) : CancellationListener {

    override fun onCancel(cause: Throwable?) = dispose()

    fun dispose() {
        for (handle in handles) {
            handle.handle.dispose()
        }
    }

    override fun toString(): String = "DisposeHandlersOnCancel[$handles]"
}
