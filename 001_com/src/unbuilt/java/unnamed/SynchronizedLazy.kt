/*
 * Lazy value computed at most once, using double-checked locking on a caller-given lock or on the
 * instance itself.
 */
package unnamed

import java.io.Serializable

class SynchronizedLazy<out T>(
    initializer: () -> T,
    initialLock: Any? = null
) : LazyValue<T>, Serializable {
    var initializer: (() -> T)? = initializer

    @Volatile
    var _value: Any? = UninitializedValue
    val lock = initialLock ?: this

    override val value: T
        get() {
            // Fast path: the volatile read lets an already computed value be returned without
            // taking the lock.
            val current = _value
            if (current !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return current as T
            }
            return synchronized(lock) {
                // Checked again under the lock, because another thread may have finished
                // initializing while this one waited.
                val locked = _value
                if (locked !== UninitializedValue) {
                    @Suppress("UNCHECKED_CAST")
                    locked as T
                } else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    // The initializer is dropped once it has been used; the !! above relies on it
                    // being non-null only while the value is uninitialized.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UninitializedValue

    /**
     * Does not force initialization, so printing a lazy value never runs the initializer.
     */
    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
