package com.lansano.otpublishers.headless.UI.Helper

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.text.Html
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import org.json.JSONArray
import org.json.JSONObject

/** Shared view helpers of the consent screens. */
class UIHelper {
    companion object {
        /** Theme mode of the UI data's colours: 11 (dark) in night mode, 22 (light) otherwise. */
        @JvmStatic
        fun getThemeMode(context: Context, otConfiguration: OTConfiguration?): Int =
            if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) 11 else 22

        @JvmStatic
        fun applyTheme(context: Context, otConfiguration: OTConfiguration?): Int = getThemeMode(context, otConfiguration)

        /** The alignment code of the UI data's textAlign: "2" left, "3" right, "4" center, "5" start, "6" end. */
        @JvmStatic
        fun getTextAlignment(textAlign: String?): String? = when (textAlign?.lowercase()) {
            "left" -> "2"
            "right" -> "3"
            "center" -> "4"
            "start" -> "5"
            "end" -> "6"
            else -> null
        }

        @JvmStatic
        fun setTextAlignment(textView: TextView, alignment: String?) {
            when (alignment) {
                "2" -> textView.gravity = Gravity.LEFT
                "3" -> textView.gravity = Gravity.RIGHT
                "4" -> textView.gravity = Gravity.CENTER_HORIZONTAL
                "5" -> textView.gravity = Gravity.START
                "6" -> textView.gravity = Gravity.END
            }
        }

        /** Opens the sheet at its full height. */
        @JvmStatic
        fun setBottomSheetHeight(activity: FragmentActivity?, dialog: BottomSheetDialog?) {
            if (activity == null || dialog == null) return
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            dialog.behavior.skipCollapsed = true
        }

        @JvmStatic
        fun applyBottomSheetStyle(activity: FragmentActivity?, dialog: BottomSheetDialog?) = setBottomSheetHeight(activity, dialog)

        /** The font's size and style; nothing without a font. */
        @JvmStatic
        fun applyTextStyle(context: Context, textView: TextView, fontProperty: FontProperty?) {
            if (fontProperty == null) return
            fontProperty.fontSize?.toFloatOrNull()?.let { textView.textSize = it }
            setFontStyle(textView, fontProperty)
        }

        @JvmStatic
        fun setFontStyle(textView: TextView, fontProperty: FontProperty) {
            if (fontProperty.fontTextStyle != -1) textView.setTypeface(textView.typeface, fontProperty.fontTextStyle)
        }

        /** The app's typeface for the font's name when it has one, else the font's family and style. */
        @JvmStatic
        fun applyFontProperty(textView: TextView, fontProperty: FontProperty, otConfiguration: OTConfiguration?) {
            val custom = fontProperty.fontName?.takeIf { it.isNotEmpty() }?.let { otConfiguration?.getOtTypeFaceMap(it) }
            if (custom != null) {
                textView.typeface = custom
                return
            }
            val style = FontProperty.resolveTextStyle(textView, fontProperty.fontTextStyle)
            textView.typeface = if (!fontProperty.fontFamily.isNullOrEmpty()) Typeface.create(fontProperty.fontFamily, style)
            else Typeface.create(textView.typeface, style)
        }

        @JvmStatic
        fun setHtmlText(context: Context, textView: TextView, html: String) {
            textView.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        }

        // TV sheets
        @JvmStatic
        fun applyDialogLayout(activity: FragmentActivity?, dialog: BottomSheetDialog?) = setBottomSheetHeight(activity, dialog)

        @JvmStatic
        fun setupDialogLayout(activity: FragmentActivity?, dialog: BottomSheetDialog?) = setBottomSheetHeight(activity, dialog)

        @JvmStatic
        fun setupBottomSheetDialog(activity: FragmentActivity?, dialog: BottomSheetDialog?) = setBottomSheetHeight(activity, dialog)

        @JvmStatic
        fun setupBottomSheet(activity: FragmentActivity?, dialog: BottomSheetDialog?) = setBottomSheetHeight(activity, dialog)

        @JvmStatic
        fun configureBottomSheetDialog(activity: FragmentActivity?, dialog: BottomSheetDialog?) = setBottomSheetHeight(activity, dialog)

        /** The IAB purposes among the preference center's groups and their children (the vendor filter's rows). */
        @JvmStatic
        fun getPurposeList(pcGroups: JSONArray): ArrayList<JSONObject> {
            val purposes = ArrayList<JSONObject>()
            for (i in 0 until pcGroups.length()) {
                val group = pcGroups.optJSONObject(i) ?: continue
                val children = group.optJSONArray("children") ?: JSONArray()
                for (item in listOf(group) + (0 until children.length()).mapNotNull { children.optJSONObject(it) }) {
                    if (item.optString("type") in setOf("IAB2_PURPOSE", "IAB2V2_PURPOSE") && item.has("purposeId")) purposes.add(item)
                }
            }
            return purposes
        }
    }
}
