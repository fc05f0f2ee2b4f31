package com.lansano.otpublishers.headless.Internal.Event

/** The app's listener for the consent screens' events; the library's own instance only takes them. */
open class ActionEventListener {
    open fun onActionEvent(event: UIEvent) {}
}
