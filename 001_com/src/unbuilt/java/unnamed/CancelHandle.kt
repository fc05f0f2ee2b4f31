/*
 * Cancelling detaches the entry from the registry, clearing it as current, then runs onCancel at
 * most once.
 */
package unnamed

class CancelHandle(val registry: TaskRegistry, val entry: TaskEntry) : Cancellable {
    override fun cancel() {
        registry.handlers.remove(entry)
        if (registry.current == entry) {
            registry.current = null
        }
        entry.handles.remove(this)
        entry.onCancel?.invoke()
        entry.onCancel = null
    }
}
