package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** One button of the consent UI data: text, colours, border, focus colours, position and visibility. */
class ButtonProperty {
    var text: String? = null
    var textColor: String? = null
    var backgroundColor: String? = null
    var borderColor: String? = null
    var borderRadius: String? = null
    var position: Int = 0
    var showAsLink: String? = null
    var visibleFlag: String? = null
    var focusColor: String? = null
    var focusTextColor: String? = null
    var focusBorderColor: String? = null
    var font: FontProperty = FontProperty()

    @JvmField
    var visibility: Int = View.VISIBLE

    var show by this::visibleFlag
    var focusBackgroundColor by this::focusColor

    fun setVisibility(visibility: Int) {
        this.visibility = visibility
    }

    fun applyVisibility(visibility: Int) = setVisibility(visibility)

    /** With focus borders shown, the border takes the button's own text colour. */
    fun resolveBorderColor(): String? = textColor

    fun computeBorderColor(): String? = resolveBorderColor()

    // The names the mobile preference center reads.
    var fontProperty by this::font
    /** Below 10 the button goes above the purposes, from 10 into the footer (PreferenceCenterFragment). */
    var displayOrder by this::position

    fun text(): String? = text

    fun visibility(): Int = visibility

    // TV screens
    /** A filter control's own style; while set, the TV filters take the list's colours for it. */
    var filterStyle: String? = null
    var customStyle by this::filterStyle
    var focusedBackgroundColor by this::focusColor
    var focusedTextColor by this::focusTextColor
    var label: String?
        get() = text
        set(value) {
            text = value
        }

    fun textColor(): String? = textColor
}
