package com.lansano.otpublishers.headless.UI.UIProperty

/** Whether the consent screens underline their links (an app's own styling). */
class UnderlineProperty {
    var isUnderlined: Boolean = true
}
