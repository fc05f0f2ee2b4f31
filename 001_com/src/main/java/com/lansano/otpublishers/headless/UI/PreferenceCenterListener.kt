package com.lansano.otpublishers.headless.UI

/** A consent sheet that its rows may ask to close (source 1). */
interface PreferenceCenterListener {
    fun onDismissSignal(source: Int)
}
