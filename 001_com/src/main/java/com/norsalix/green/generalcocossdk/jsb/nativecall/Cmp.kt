/*
 * Forwards consent-management calls to the CMP wrapper through launch and looks the wrapper up
 * when each block runs, so nothing happens without one. getData is the only synchronous read, and
 * it returns null both when no wrapper exists and when no data is pending.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import unnamed.CmpWrapper

object Cmp : ScopedNativeCall<CmpWrapper>() {
    @JvmStatic
    fun updateIdentifier(identifier: String, choice: Boolean) {
        launch {
            getWrapper()?.updateIdentifier(identifier, choice)
        }
    }

    @JvmStatic
    fun updateChoice(value: Boolean) {
        launch {
            getWrapper()?.updateChoice(value)
        }
    }

    @JvmStatic
    fun reconcileAdChoice(identifier: String, choice: Boolean) {
        launch {
            getWrapper()?.reconcileAdChoice(identifier, choice)
        }
    }

    // hands out the pending data once and clears it
    @JvmStatic
    fun getData(): String? = getWrapper()?.getData()
}
