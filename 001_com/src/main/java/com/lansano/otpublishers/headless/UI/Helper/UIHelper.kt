/*
 * Gathers the consent screens' shared view helpers as @JvmStatic companion methods, so Java
 * callers can use UIHelper.method(...). Many members forward to one shared implementation under
 * another name, so each screen keeps its own call name. getTextAlignment turns the UI data's
 * textAlign words into codes, and setTextAlignment turns those codes into gravity. The font and
 * button helpers resolve typefaces and colour strings, with ButtonUIHelper parsing the colours.
 * Every bottom-sheet alias ends in setBottomSheetHeight, and events reach a listener or the log
 * through fireEvent, which the instance method sendEvent also calls.
 */
package com.lansano.otpublishers.headless.UI.Helper

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.text.Html
import android.view.Gravity
import android.widget.TextView
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.drawable.GradientDrawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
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

        /**
         * Returns the same value as getThemeMode: 11 or 22, chosen only by the configuration's
         * night-mode bits.
         */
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

        /**
         * Takes the codes from getTextAlignment; for example, textAlign "Center" lowercases to
         * "center", maps to "4", and here becomes CENTER_HORIZONTAL.
         */
        @JvmStatic
        fun setTextAlignment(textView: TextView, alignment: String?) {
            // Any other code, null included, leaves the view's current gravity as it is.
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
            // Needs both the activity and the dialog; if either is null, the sheet keeps whatever
            // state its behaviour already has.
            if (activity == null || dialog == null) return
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With skipCollapsed set, dragging down from the expanded state hides the sheet
            // instead of stopping at the collapsed peek height.
            dialog.behavior.skipCollapsed = true
        }

        @JvmStatic
        fun applyBottomSheetStyle(activity: FragmentActivity?, dialog: BottomSheetDialog?) = setBottomSheetHeight(activity, dialog)

        /** The font's size and style; nothing without a font. */
        @JvmStatic
        fun applyTextStyle(context: Context, textView: TextView, fontProperty: FontProperty?) {
            if (fontProperty == null) return
            // fontSize is text, so a null or non-numeric size is skipped; "14" sets 14, which
            // TextView's float setter reads as sp.
            fontProperty.fontSize?.toFloatOrNull()?.let { textView.textSize = it }
            // The style is applied whether or not a size was set.
            setFontStyle(textView, fontProperty)
        }

        @JvmStatic
        fun setFontStyle(textView: TextView, fontProperty: FontProperty) {
            // -1 means no style was given, so the typeface stays untouched; any other value is
            // passed as a Typeface style such as Typeface.BOLD.
            if (fontProperty.fontTextStyle != -1) textView.setTypeface(textView.typeface, fontProperty.fontTextStyle)
        }

        /** The app's typeface for the font's name when it has one, else the font's family and style. */
        @JvmStatic
        fun applyFontProperty(textView: TextView, fontProperty: FontProperty, otConfiguration: OTConfiguration?) {
            // A null or empty fontName, no configuration, or no typeface mapped to the name gives
            // null, which falls through to the family-and-style path.
            val custom = fontProperty.fontName?.takeIf { it.isNotEmpty() }?.let { otConfiguration?.getOtTypeFaceMap(it) }
            if (custom != null) {
                // A mapped app typeface is used as it is; the font's family and style are ignored.
                textView.typeface = custom
                return
            }
            // FontProperty.resolveTextStyle works out the style for the new typeface from the view
            // and the font's style code.
            val style = FontProperty.resolveTextStyle(textView, fontProperty.fontTextStyle)
            // With a family name, a typeface of that family is created; otherwise the view's
            // current typeface is restyled.
            textView.typeface = if (!fontProperty.fontFamily.isNullOrEmpty()) Typeface.create(fontProperty.fontFamily, style)
            else Typeface.create(textView.typeface, style)
        }

        @JvmStatic
        fun setHtmlText(context: Context, textView: TextView, html: String?) {
            // Null html shows as empty text; legacy mode puts blank lines between block-level
            // elements.
            textView.text = Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_LEGACY)
        }
    
        // Mobile preference center, vendor and SDK lists, vendor details.

        /** Hands [event] to [listener]; without one the event is only logged. */
        @JvmStatic
        fun fireEvent(event: UIEvent, listener: ActionEventListener?) {
            // A null listener is not an error for the caller: the event is dropped after being
            // logged.
            if (listener != null) {
                listener.onActionEvent(event)
            } else {
                // Logged under the OTCMP tag at level 6; the event itself is not delivered
                // anywhere.
                OTLogger.log("OTCMP", 6, "Error on sending UI events, listener set was found to be null. Please set listener to get UI event callbacks.")
            }
        }

        @JvmStatic
        fun configureBottomSheet(activity: FragmentActivity?, dialog: BottomSheetDialog?) = setBottomSheetHeight(activity, dialog)

        /** [layoutId] inflated in the library's AppCompat theme when the context has none. */
        @JvmStatic
        fun inflateView(context: Context, inflater: LayoutInflater, container: ViewGroup?, layoutId: Int): View {
            // When StringUtils.isThemeEnabled is true, the inflater is cloned over a
            // ContextThemeWrapper with OTSdkTheme, so the layout's theme attributes resolve from
            // the library's style.
            val themed = if (StringUtils.isThemeEnabled(context)) inflater.cloneInContext(ContextThemeWrapper(context, R.style.OTSdkTheme)) else inflater
            // attachToRoot is false: the container only supplies layout params, and the caller
            // attaches the returned view.
            return themed.inflate(layoutId, container, false)
        }

        /** Keeps the footer's buttons above the navigation bar. */
        @JvmStatic
        fun setFooterPadding(footer: View, context: Context) {
            // Looks up the platform's navigation_bar_height dimension by name; getIdentifier
            // returns 0 when no such resource exists.
            val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (id > 0) {
                // Adds to the existing bottom padding, so a second call adds the height again; for
                // example, 16px plus a 48px bar gives 64px.
                footer.setPaddingRelative(footer.paddingStart, footer.paddingTop, footer.paddingEnd, footer.paddingBottom + context.resources.getDimensionPixelSize(id))
            }
        }

        @JvmStatic
        fun setImageTint(imageView: ImageView, color: String) {
            // Tints only when the colour string yields a colour; otherwise any existing filter
            // stays.
            ButtonUIHelper.color(color)?.let { imageView.setColorFilter(it) }
        }

        /** The window's height (or width) in pixels. */
        @JvmStatic
        fun getScreenDimension(activity: FragmentActivity, height: Boolean): Int {
            val metrics = activity.resources.displayMetrics
            // Pixels from the activity's resources' display metrics: height when the flag is true,
            // width otherwise.
            return if (height) metrics.heightPixels else metrics.widthPixels
        }

        /** Copies the text of [textView] and says so in a toast. */
        @JvmStatic
        fun copyToClipboard(context: Context, textView: TextView, toastText: String?) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip has an empty label and holds the view's current text.
            clipboard.setPrimaryClip(ClipData.newPlainText("", textView.text))
            // The copy always happens; the toast appears only when there is non-empty text to
            // show.
            if (!toastText.isNullOrEmpty()) Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun hideDivider(view: View) {
            // GONE removes the view from layout, so it takes no space, unlike INVISIBLE.
            view.visibility = View.GONE
        }

        @JvmStatic
        fun setFormattedText(context: Context, textView: TextView, text: String?) = setHtmlText(context, textView, text)

        @JvmStatic
        fun setTextTypeface(textView: TextView, fontProperty: FontProperty, otConfiguration: OTConfiguration?) =
            applyFontProperty(textView, fontProperty, otConfiguration)

        /**
         * Button is a TextView, so the shared applyFontProperty handles it unchanged.
         */
        @JvmStatic
        fun setButtonTypeface(button: Button, fontProperty: FontProperty, otConfiguration: OTConfiguration?) =
            applyFontProperty(button, fontProperty, otConfiguration)

        /** The button's background: its colour, a 1dp border in [borderColor] and its corner radius, when the data gives them. */
        @JvmStatic
        fun setButtonBackground(context: Context, button: Button, property: ButtonProperty, backgroundColor: String?, borderColor: String?) {
            // A new drawable on each call, so buttons never share one background instance.
            val background = GradientDrawable()
            // Falls back to the library's ot_button_background when the colour is missing or does
            // not parse.
            background.setColor(ButtonUIHelper.color(backgroundColor) ?: ContextCompat.getColor(context, R.color.ot_button_background))
            val density = context.resources.displayMetrics.density
            // The stroke width is the density cut down to a whole pixel count, at least 1: density
            // 2.75 gives 2px, and 0.75 gives 1px.
            ButtonUIHelper.color(borderColor)?.let { background.setStroke(density.toInt().coerceAtLeast(1), it) }
            // borderRadius is read as dp; "8" at density 3 gives a 24px radius, and a non-numeric
            // value leaves the corners square.
            property.borderRadius?.toFloatOrNull()?.let { background.cornerRadius = it * density }
            // Replaces the button's whole background drawable.
            button.background = background
        }

        // TV sheets
        @JvmStatic
        fun applyDialogLayout(activity: FragmentActivity?, dialog: BottomSheetDialog?) = setBottomSheetHeight(activity, dialog)

        /**
         * Like the other sheet aliases around it, only opens the sheet expanded through
         * setBottomSheetHeight.
         */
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
            // Results keep the groups' order, with each group ahead of its own children.
            val purposes = ArrayList<JSONObject>()
            for (i in 0 until pcGroups.length()) {
                val group = pcGroups.optJSONObject(i) ?: continue
                // A group without children yields an empty array, so only the group itself is
                // checked.
                val children = group.optJSONArray("children") ?: JSONArray()
                for (item in listOf(group) + (0 until children.length()).mapNotNull { children.optJSONObject(it) }) {
                    // Both type names count, but an item without purposeId is skipped; for
                    // example, a group of another type with one IAB2V2_PURPOSE child that has a
                    // purposeId adds only that child.
                    if (item.optString("type") in setOf("IAB2_PURPOSE", "IAB2V2_PURPOSE") && item.has("purposeId")) purposes.add(item)
                }
            }
            // Empty when no group or child matches.
            return purposes
        }

        // TV container, preference center and group detail.

        @JvmStatic
        fun applyText(context: Context, textView: TextView, text: String?) = setHtmlText(context, textView, text)
    }

    /** The TV container's event sender (fireEvent). */
    fun sendEvent(event: UIEvent, listener: ActionEventListener?) = fireEvent(event, listener)
}
