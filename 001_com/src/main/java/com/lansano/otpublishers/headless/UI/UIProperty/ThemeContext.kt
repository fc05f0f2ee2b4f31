package com.lansano.otpublishers.headless.UI.UIProperty

import android.content.Context
import org.json.JSONObject

/** Reads the banner's close button and its vendor list link from the UI data (the preference center makes one for its context). */
class ThemeContext(context: Context) {
    companion object {
        /** The close button's text part as a button of the data, showAsLink copied when present. */
        fun parseCloseButton(json: JSONObject, themeMode: Int): CloseButtonProperty {
            val close = CloseButtonProperty()
            close.textButtonProperty = UiPropertyParser.parseButtonProperty(json, themeMode)
            if (json.has("showAsLink")) close.textButtonProperty.showAsLink = json.optBoolean("showAsLink").toString()
            return close
        }

        /** A link: its url and its text (read when [readText]). */
        fun parseLinkType(themeMode: Int, json: JSONObject, readText: Boolean): PolicyLinkProperty {
            val link = PolicyLinkProperty()
            link.url = json.optString("url")
            link.textProperty = UiPropertyParser.parseLinkTextProperty(json, themeMode, readText, null)
            if (json.has("show")) link.show = json.optBoolean("show").toString()
            return link
        }
    }
}
