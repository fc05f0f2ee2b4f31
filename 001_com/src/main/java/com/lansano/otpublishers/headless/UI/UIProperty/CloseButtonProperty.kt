package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** A close control: an icon ([ariaLabel], its colour is the image colour) or a text button, or a link. */
class CloseButtonProperty {
    var button: ButtonProperty = ButtonProperty()
    var ariaLabel: AriaLabelProperty = AriaLabelProperty()
    var visibleFlag: String? = null
    var isLink: Boolean = false
    var visibility: Int = View.VISIBLE

    var show by this::visibleFlag
    var textButtonProperty by this::button
    var imageColor: String?
        get() = ariaLabel.color
        set(value) {
            ariaLabel.color = value
        }

    // The names the mobile preference center reads.
    var closeIconProperty by this::ariaLabel
    var buttonProperty by this::button
    /** A close link shows as a text. */
    val showCloseText: Boolean get() = isLink

    // TV screens
    var closeTextButtonProperty by this::button
    var iconProperty by this::ariaLabel
    var showAsLink by this::isLink
}
