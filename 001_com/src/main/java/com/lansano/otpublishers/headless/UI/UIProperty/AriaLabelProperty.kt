package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** An icon button (back, close, filter): its colour, visibility and the label read out for it. */
class AriaLabelProperty {
    var color: String? = null
    var voiceOverText: String? = null
    var visibility: Int = View.VISIBLE

    var label by this::voiceOverText

    fun getLabelText(): String = voiceOverText ?: ""

    fun ariaLabel(): String = getLabelText()

    var tintColor by this::color

    fun contentDescription(): String = getLabelText()

    // TV screens
    fun label(): String = getLabelText()

    fun text(): String = getLabelText()

    fun description(): String = getLabelText()

    fun getDescription(): String = getLabelText()
}
