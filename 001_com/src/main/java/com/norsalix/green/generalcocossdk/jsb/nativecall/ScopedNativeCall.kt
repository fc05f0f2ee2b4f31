package com.norsalix.green.generalcocossdk.jsb.nativecall

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Holds the module behind one native-call object and the scope its commands run on (Main).
 * The objects live as long as the process, so [onDestroy] drops the module and starts a new
 * scope: commands sent after the activity is created again still run.
 */
abstract class ScopedNativeCall<T> {
    private var scope = newScope()

    var wrapper: T? = null
        @JvmName("peekWrapper") get
        @JvmName("putWrapper") set

    fun getWrapper(): T? = wrapper

    protected fun launch(block: suspend CoroutineScope.() -> Unit) {
        scope.launch(block = block)
    }

    fun onDestroy() {
        wrapper = null
        scope.cancel()
        scope = newScope()
    }

    private fun newScope() = CoroutineScope(Dispatchers.Main + SupervisorJob())
}

/** The holder under the name [com.norsalix.green.generalcocossdk.SdkBaseActivity] registers into. */
typealias WrapperHolder<T> = ScopedNativeCall<T>
