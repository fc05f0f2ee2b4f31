/*
 * Offers a static logEvent entry point that ignores its name and params.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

object FaceBook {

    @JvmStatic
    fun logEvent(name: String, params: String?) {
    }
}
