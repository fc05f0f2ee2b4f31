package com.lansano.otpublishers.headless.Internal.Event

import com.lansano.otpublishers.headless.Internal.Log.OTLogger

/** Receives the consent screens' events; this one only logs them, an app's own listener extends it. */
open class ActionEventListener {
    open fun onEvent(event: UIEvent) {
        OTLogger.log("OTCMP", 3, "UI event ${event.type}" + (event.data?.let { ": $it" } ?: ""))
    }
}
