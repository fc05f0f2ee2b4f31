package com.norsalix.green.generalcocossdk.jsb.nativecall

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Base class for all native call wrappers.
 *
 * Provides:
 * - [wrapper]: object held for calls back to the script side
 * - [launch]: Coroutine launcher with internal CoroutineScope
 * - [onDestroy]: Cleanup resources
 */
abstract class NativeCallBase() {

    var wrapper: Any? = null

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Launch a coroutine in the internal scope.
     * The coroutine will be cancelled when [onDestroy] is called.
     */
    protected fun launch(block: suspend CoroutineScope.() -> Unit) {
        scope.launch(block = block)
    }

    fun onDestroy() {
        this.wrapper = null
        scope.cancel()
    }

    companion object {
        /**
         * Message used when wrapper is null.
         */
        protected const val EMPTY_WRAPPER =
            "Wrapper is null"
    }
}
