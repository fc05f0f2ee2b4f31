package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** A logo of the consent UI data: its url, visibility and the text read out for it. */
class LogoProperty {
    var url: String? = null
    var voiceOverText: String? = null
    var visibleFlag: String? = null
    var visibility: Int = View.VISIBLE

    var show by this::visibleFlag

    var contentDescription by this::voiceOverText

    fun logoUrl(): String = url ?: ""
}
