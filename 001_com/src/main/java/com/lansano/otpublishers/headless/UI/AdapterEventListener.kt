package com.lansano.otpublishers.headless.UI

/** An adapter told of an event of its screen (4: its data changed). */
interface AdapterEventListener {
    fun onEvent(eventType: Int)
}
