/*
 * Turns a click into an event object b for fragment d. Mode 0 builds type 15 from switch A and any
 * other mode builds type 16 from switch B. Each event carries fragment.N in b and the switch state
 * as 1 or 0 in c. The event is handed to fragment.Z through a(). When Z is null, only an error is
 * logged at level 6 and the click produces no event.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.view.View

import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Internal.Log.OTLogger

class c(@JvmField val fragment: VendorDetailFragment, @JvmField val mode: Byte) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0.toByte() -> {
                val event = UIEvent(15)
                val id = fragment.vendorId ?: ""
                // A null fragment.N becomes an empty string, so the event is still built and sent
                // without an id.
                event.id = id
                // The state is read from switch A itself at click time, and the clicked view
                // argument is ignored.
                val state = fragment.vdConsentToggle.isChecked
                event.status = if (state) 1 else 0
                val eventHelper = fragment.eventHelper
                if (eventHelper != null) {
                    eventHelper.onActionEvent(event)
                } else {
                    val text = "Error on sending UI events, listener set was found to be null." +
                            "This could be because the activity has been recreated. \n" +
                            " Please set listener to get UI event callbacks."
                    OTLogger.d("OneTrust", 6, text)
                }
                // e is set only after the first delivery, so in mode 0 Z receives the same object
                // twice, the second time carrying "iab" in e.
                event.listType = "iab"
                val eventHelperIAB = fragment.eventHelper
                if (eventHelperIAB != null) {
                    eventHelperIAB.onActionEvent(event)
                } else {
                    val text = "Error on sending UI events, listener set was found to be null." +
                            "This could be because the activity has been recreated. \n" +
                            " Please set listener to get UI event callbacks."
                    OTLogger.d("OneTrust", 6, text)
                }
            }
            else -> {
                // Mode 16 reads switch B and sends a single event, and e is never set on it.
                val event = UIEvent(16)
                val id = fragment.vendorId ?: ""
                event.id = id
                val state = fragment.vdLIToggle.isChecked
                event.status = if (state) 1 else 0
                val eventHelper = fragment.eventHelper
                if (eventHelper != null) {
                    eventHelper.onActionEvent(event)
                } else {
                    val text = "Error on sending UI events, listener set was found to be null." +
                            "This could be because the activity has been recreated. \n" +
                            " Please set listener to get UI event callbacks."
                    OTLogger.d("OneTrust", 6, text)
                }
            }
        }
    }
}
