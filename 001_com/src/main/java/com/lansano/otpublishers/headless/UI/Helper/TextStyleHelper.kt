package com.lansano.otpublishers.headless.UI.Helper

import android.widget.TextView

object TextStyleHelper {
    /** Restyles the view's own typeface with a Typeface style. */
    @JvmStatic
    fun applyTextStyle(textView: TextView, style: Int) = textView.setTypeface(textView.typeface, style)
}
