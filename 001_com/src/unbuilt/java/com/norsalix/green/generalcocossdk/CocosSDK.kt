/*
 * Passes one callback to the e method of six a_2.b objects in initSdk, and runs Runnables on
 * Dispatchers.Default through a new CoroutineScope on each call.
 */
package com.norsalix.green.generalcocossdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class CocosSDK : Wrapper() {

    protected fun initSdk(cb: com.norsalix.green.generalcocossdk.a_2) {

        p7.a_2.b.e(cb)
        q7.a_2.b.e(cb)
        m7.a_2.b.e(cb)
        l7.a_2.b.e(cb)
        n7.a_2.b.e(cb)
        o7.a_2.b.e(cb)
    }

    protected fun runInDefaultScope(cb: Runnable) {
        CoroutineScope(Dispatchers.Default).launch { cb.run() }
    }
}
