/*
 * Reacts to a vendor toggle flip on the vendor details screen b. It reads the vendor id from b.vendorJson
 * and stores the new consent or legitimate interest state through b.otPublishersHeadlessSDK. Then, if b's matching
 * flag allows it, it sends a UI event to b.eventListener. The byte a picks the branch; both branches take the
 * same steps with different update calls, flags and event codes.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.util.Log
import android.widget.CompoundButton
import com.lansano.otpublishers.headless.Internal.Log.OTLogger

/**
 * Listener for consent toggle and legitimate interest consent toggle
 * @property [a] 0 updates consent status, any other value updates legitimate interest status
 * @property [b] vendor details screen that holds the vendor and the SDK instance
 */
class k(
    val b: IabVendorDetailFragment, val a: Byte
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(switchButton: CompoundButton, isChecked: Boolean) {
        when (a.toInt()) {
            0 -> {
                // The id is trimmed of spaces and control characters (every char up to ' '). A
                // blank or missing id skips both the update and the event.
                val vendorId = b.vendorJson?.optString("id")?.trim { it <= ' ' }
                if (!vendorId.isNullOrEmpty()) {
                    b.otPublishersHeadlessSDK?.updateVendorConsent(vendorId, isChecked)
                    // The consent change is already stored at this point; consentChanged only decides whether
                    // the event is sent.
                    if (!b.consentChanged) return
                    val otUiEvent =
                        com.lansano.otpublishers.headless.Internal.Event.UIEvent(15).apply {
                            id = vendorId
                            // The event carries the vendor id and the new state, 1 for on and 0
                            // for off.
                            status = if (isChecked) 1 else 0
                        }
                    val listener = b.eventListener
                    if (listener != null) {
                        listener.onActionEvent(otUiEvent)
                    } else {
                        OTLogger.d(
                            "OneTrust", Log.ERROR,
                            "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
                        )
                    }
                }
            }

            else -> {
                val vendorId = b.vendorJson?.optString("id")?.trim { it <= ' ' }
                // As in the consent branch, a blank or missing id skips both the update and the
                // event.
                if (!vendorId.isNullOrEmpty()) {
                    b.otPublishersHeadlessSDK?.updateVendorLegitInterest(vendorId, isChecked)
                    if (!b.legIntChanged) return
                    val otUiEvent =
                        com.lansano.otpublishers.headless.Internal.Event.UIEvent(16)
                            .apply {
                                id = vendorId
                                status = if (isChecked) 1 else 0
                            }
                    val listener = b.eventListener
                    if (listener != null) {
                        listener.onActionEvent(otUiEvent)
                    } else {
                        OTLogger.d(
                            "OneTrust", Log.ERROR,
                            "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
                        )
                    }
                }
            }
        }
    }
}
