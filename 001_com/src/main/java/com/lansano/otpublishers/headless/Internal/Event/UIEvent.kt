package com.lansano.otpublishers.headless.Internal.Event

import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason

/**
 * One event of the consent screens for the app's listener: its type (5 preference center shown,
 * 6 closed, 8 allow all, 9 reject all, 10 confirm, 12 vendor list shown, 15/16 a vendor's consent
 * or legitimate interest switched, 17 an interaction with its name in [data]) and what it concerns.
 */
class UIEvent(val type: Int) {
    var data: String? = null
    var uiDisplayReason: OTUIDisplayReason? = null
    /** The vendor (or group) the event concerns. */
    var itemId: String? = null
    /** The new state of that vendor's switch: 1 on, 0 off. */
    var status: Int = 0
    /** The vendor list the vendor is on ("iab", "general", "google"). */
    var listType: String? = null

    var eventDetail by this::data
}
