package com.lansano.otpublishers.headless.UI.Helper

import android.content.Context
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import com.lansano.otpublishers.headless.Internal.StringUtils

/** A link in a consent text: a tap opens its address (in place of the plain URLSpan of the html). */
class e(private val context: Context, private val span: URLSpan, variant: Byte) : ClickableSpan() {
    override fun onClick(widget: View) = StringUtils.openUrl(context, span.url)
}
