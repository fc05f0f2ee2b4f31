/*
 * Holds saved state for a handles holder: performRestore merges the state the registry kept under
 * SAVED_STATE_KEY into restoredState once, and saveState writes that state plus each handle's
 * non-empty bundle back out.
 */
package unnamed

import android.os.Bundle

class SavedStateRegistryImpl(val registry: SavedStateRegistry, impl: Delegate) : SavedStateHandlesProvider {
    val handlesProvider: Lazy<SavedStateHandlesHolder> = lazy {
        impl.proxy()
    }
    var restored = false
    var restoredState: Bundle? = null

    fun performRestore() {
        if (restored) return
        val consumed = registry.consumeRestoredStateForKey(SAVED_STATE_KEY)
        val bundle = Bundle().apply {
            restoredState?.let { putAll(it) }
            // Consumed registry state is added last, so on a duplicate key it replaces what
            // restoredState held.
            consumed?.let { putAll(it) }
        }
        restoredState = bundle
        restored = true
        // Forces creation of the handles holder
        handlesProvider.value
    }

    override fun saveState(): Bundle = Bundle().apply {
        restoredState?.let { putAll(it) }
        for ((key, handle) in handlesProvider.value.handles.entries) {
            val providerState = handle.impl.saveState()
            if (providerState != Bundle.EMPTY) {
                putBundle(key, providerState)
            }
        }
        // Clearing restored lets the next performRestore merge registry state again.
        restored = false
    }

    companion object {
        const val SAVED_STATE_KEY = "androidx.lifecycle.internal.SavedStateHandlesProvider"
    }
}
