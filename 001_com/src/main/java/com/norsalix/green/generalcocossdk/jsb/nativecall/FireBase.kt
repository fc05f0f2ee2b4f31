/*
 * Forwards crash reports, events and user ids to the Firebase wrapper inside launch. The wrapper
 * is fetched when the block runs, and each call is dropped if none exists then.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import com.norsalix.green.generalcocossdk.firebase.FireBaseHandle

object FireBase : ScopedNativeCall<FireBaseHandle>() {
    @JvmStatic
    fun logCrash(message: String, stack: String) {
        launch { getWrapper()?.logFirCrash(message, stack) }
    }

    @JvmStatic
    fun logEvent(name: String, params: String?) {
        launch { getWrapper()?.logFirEvent(name, params) }
    }

    @JvmStatic
    fun setUserId(userId: String) {
        launch { getWrapper()?.setFirUserId(userId) }
    }
}
