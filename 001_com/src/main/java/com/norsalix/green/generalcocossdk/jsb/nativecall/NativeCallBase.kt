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
 *
 * The objects live as long as the process, so [onDestroy] also starts a new scope: commands sent
 * after the activity is created again still run.
 */
abstract class NativeCallBase<T>() {

    var wrapper: T? = null
        @JvmName("peekWrapper") get
        @JvmName("putWrapper") set

    private var scope = newScope()

    fun getWrapper(): T? = wrapper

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
        scope = newScope()
    }

    private fun newScope() = CoroutineScope(Dispatchers.Main + SupervisorJob())

    companion object {
        /**
         * Message used when wrapper is null.
         */
        protected const val EMPTY_WRAPPER =
            "Wrapper is null"
    }
}

/** The names the native-call objects and [com.norsalix.green.generalcocossdk.SdkBaseActivity] use. */
typealias ScopedNativeCall<T> = NativeCallBase<T>
typealias WrapperHolder<T> = NativeCallBase<T>
