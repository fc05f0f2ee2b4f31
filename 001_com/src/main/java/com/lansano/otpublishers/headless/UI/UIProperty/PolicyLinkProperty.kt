package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** A link of the consent UI data: its url, text and visibility. */
class PolicyLinkProperty {
    var url: String? = null
    var linkTextProperty: TextProperty = TextProperty()
    var linkVoiceOverText: String? = null
    var visibleFlag: String? = null
    var visibility: Int = View.VISIBLE

    var textProperty by this::linkTextProperty
    var show by this::visibleFlag

    fun contentDescription(): String = linkVoiceOverText ?: ""
}
