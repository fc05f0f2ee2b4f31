package com.lansano.otpublishers.headless.UI.UIProperty

import android.graphics.Typeface
import android.widget.TextView

/** A text's font: size in sp (as text), the app's custom font name, family and Typeface style (-1: the view's own). */
class FontProperty {
    var fontSize: String? = null
    var fontName: String? = null
    var fontFamily: String? = null
    var fontTextStyle: Int = -1

    companion object {
        /** [textStyle], or the view's current Typeface style when it is -1. */
        @JvmStatic
        fun resolveTextStyle(view: TextView, textStyle: Int): Int =
            if (textStyle != -1) textStyle else view.typeface?.style ?: Typeface.NORMAL
    }
}
