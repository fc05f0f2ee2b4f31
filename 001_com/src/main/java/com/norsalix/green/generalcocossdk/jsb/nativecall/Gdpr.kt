/*
 * Passes the GDPR prompt's show and accept calls to the wrapper inside launch, and does nothing if
 * no wrapper exists at that time.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import app.gdpr.GdprHandle

object Gdpr : ScopedNativeCall<GdprHandle>() {
    @JvmStatic
    fun show(title: String, message: String, info: String?) {
        launch { getWrapper()?.loadAndShow(title, message, info) }
    }

    @JvmStatic
    fun onAccept() {
        launch { getWrapper()?.cancel() }
    }
}
