package com.lansano.otpublishers.headless.UI.Helper

import android.graphics.Color
import android.widget.TextView

/** Styling of the consent screens' buttons and links. */
object ButtonUIHelper {
    /** A link text in the UI data's link colour. */
    @JvmStatic
    fun setLinkColor(textView: TextView, color: String) {
        textView.setTextColor(Color.parseColor(color))
    }
}
