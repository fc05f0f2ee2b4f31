/*
 * Forwards crash reports, events and user ids to the Firebase wrapper inside launch. The wrapper
 * is fetched when the block runs, and each call is dropped if none exists then.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import unnamed.FireBaseWrapper

object FireBase : ScopedNativeCall<FireBaseWrapper>() {
    @JvmStatic
    fun logCrash(message: String, stack: String) {
        launch { getWrapper()?.logCrash(message, stack) }
    }

    @JvmStatic
    fun logEvent(name: String, params: String?) {
        launch { getWrapper()?.logEvent(name, params) }
    }

    @JvmStatic
    fun setUserId(userId: String) {
        launch { getWrapper()?.setUserId(userId) }
    }
}
