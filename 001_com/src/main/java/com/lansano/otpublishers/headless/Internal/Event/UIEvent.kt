package com.lansano.otpublishers.headless.Internal.Event

/** What a consent screen reports to the app's listener: the event type and what it carries. */
class UIEvent(val type: Int) {
    /** The vendor, group or SDK the event is about. */
    var id: String? = null
    /** 1 when the item was turned on, 0 when off. */
    var status: Int = 0
    /** The interaction that was saved, e.g. "Banner - Allow All". */
    var data: String? = null

    // The mobile vendor details and preference center
    /** The vendor list the vendor is on ("iab", "general", "google"). */
    var listType: String? = null
    var eventDetail by this::data

    // The TV container
    /** Why the screen the event reports was shown. */
    var uiDisplayReason: com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason? = null
}
