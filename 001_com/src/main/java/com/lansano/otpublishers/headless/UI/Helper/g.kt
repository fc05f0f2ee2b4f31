package com.lansano.otpublishers.headless.UI.Helper

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/** The consent texts' html list items: each on its own line, after a bullet. */
class g : Html.TagHandler {
    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader?) {
        if (opening && tag.equals("li", ignoreCase = true)) {
            if (output.isNotEmpty() && output[output.length - 1] != '\n') output.append('\n')
            output.append("\u2022 ")
        }
    }
}
