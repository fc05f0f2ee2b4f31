package com.lansano.otpublishers.headless.UI.UIProperty

/** Colours of the preference center's menu items: normal, focused and active. */
class MenuProperty {
    var color: String? = null
    var textColor: String? = null
    var focusColor: String? = null
    var focusTextColor: String? = null
    var activeColor: String? = null
    var activeTextColor: String? = null
}
