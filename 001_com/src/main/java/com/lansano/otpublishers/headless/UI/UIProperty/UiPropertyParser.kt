package com.lansano.otpublishers.headless.UI.UIProperty

import android.content.Context
import android.view.View
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import org.json.JSONException
import org.json.JSONObject

/** Reads a button or a text of the UI data; each key only when present, colours by theme mode. */
object UiPropertyParser {
    /** A button; positionAfterPurpose (when not 0) is shifted by 10 to sort behind positionBeforePurpose. */
    fun parseButtonProperty(json: JSONObject, themeMode: Int): ButtonProperty {
        val button = ButtonProperty()
        try {
            if (json.has("borderRadius")) button.borderRadius = json.getString("borderRadius")
            if (json.has("text")) button.text = json.getString("text")
            if (json.has("show")) button.show = json.getString("show")
            if (json.has("position")) button.position = json.getInt("position")
            if (json.has("positionBeforePurpose")) button.position = json.getInt("positionBeforePurpose")
            val after = json.optInt("positionAfterPurpose")
            if (after != 0) button.position = after + 10
            button.backgroundColor = DataParserUtils.getColor(json.optString("color"), themeMode, json.optString("colorDark"))
            button.textColor = DataParserUtils.getColor(json.optString("textColor"), themeMode, json.optString("textColorDark"))
            if (json.has("fontSize")) button.font.fontSize = json.getString("fontSize")
        } catch (e: JSONException) {
            ErrorLogHelper.log(e, StringBuilder("Error in parsing button property :"), "OTCMP", 6)
        }
        return button
    }

    /** A text shown exactly when it is not empty. */
    fun parseTextProperty(json: JSONObject, themeMode: Int): TextProperty {
        val text = parseLinkTextProperty(json, themeMode, true, null)
        if (json.has("text")) {
            text.show = (!text.text.isNullOrEmpty()).toString()
            text.visibility = if (text.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        return text
    }

    /** A text whose "show" key decides its visibility; its text is read only when [readText] (no caller passes a [context]). */
    fun parseLinkTextProperty(json: JSONObject, themeMode: Int, readText: Boolean, context: Context?): TextProperty {
        val text = TextProperty()
        if (readText && json.has("text")) text.text = json.getString("text")
        if (json.has("textAlign")) text.textAlignment = UIHelper.getTextAlignment(json.getString("textAlign"))
        if (json.has("show")) {
            text.show = json.getString("show")
            text.visibility = if (text.show.equals("true", true)) View.VISIBLE else View.GONE
        }
        text.textColor = DataParserUtils.getColor(json.optString("textColor"), themeMode, json.optString("textColorDark"))
        if (json.has("fontSize")) text.fontProperty.fontSize = json.getString("fontSize")
        return text
    }
}
