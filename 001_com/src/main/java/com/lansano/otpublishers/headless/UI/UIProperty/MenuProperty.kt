package com.lansano.otpublishers.headless.UI.UIProperty

/** Colours of the preference center's menu items: normal, focused and active. */
class MenuProperty {
    var color: String? = null
    var textColor: String? = null
    var focusColor: String? = null
    var focusTextColor: String? = null
    var activeColor: String? = null
    var activeTextColor: String? = null

    // TV lists: rows and filter controls ("selected" is the focused row, "active" the row whose details show)
    var backgroundColor by this::color
    var bgColor by this::color
    var selectedBackgroundColor by this::focusColor
    var selectedBgColor by this::focusColor
    var selectedTextColor by this::focusTextColor
    var activeBgColor by this::activeColor

    // TV preference center groups
    var focusBackgroundColor by this::focusColor
}
