/*
 * Colours the consent screens' buttons, icons, filter controls and link texts from colour strings
 * in the UI data. Every colour goes through color(), which expands "#RGB", parses the string and
 * yields null when it is empty or unreadable. tint() then tints the view's background drawable, or
 * sets a plain background colour when there is none. Except for an icon's background, a null
 * colour leaves that part of the view as it was, so missing UI data keeps the layout's own look.
 * Many public methods are other names for a method here or for a CmpUtils method, and the object
 * holds no state.
 */
package com.lansano.otpublishers.headless.UI.Helper

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.MenuProperty

/** Styles the consent screens' buttons from the UI data; the TV keys and actions are CmpUtils's. */
object ButtonUIHelper {

    // TV screens (vendor and SDK lists, details, filters)

    /** Text, visibility and colours of a button. */
    @JvmStatic
    fun applyButtonStyle(button: Button, property: ButtonProperty) {
        // Null or empty text keeps the button's current text, while visibility is always taken
        // from the property; the colours then follow the unfocused path.
        if (!property.text.isNullOrEmpty()) button.text = property.text
        button.visibility = property.visibility
        applyButtonStyle(button, property, false)
    }

    /** The button's colours, its focus colours while it has focus. */
    @JvmStatic
    fun applyButtonStyle(button: Button, property: ButtonProperty?, isFocused: Boolean) {
        // A null property leaves the button untouched.
        property ?: return
        tint(button, if (isFocused) property.focusBackgroundColor else property.backgroundColor)
        color(if (isFocused) property.focusTextColor else property.textColor)?.let { button.setTextColor(it) }
    }

    /**
     * This and the next two are other names for the three-argument applyButtonStyle, so changing
     * that method changes all of them.
     */
    @JvmStatic
    fun applyButtonFocusStyle(button: Button, property: ButtonProperty?, isFocused: Boolean) = applyButtonStyle(button, property, isFocused)

    @JvmStatic
    fun applyFocusStyle(button: Button, property: ButtonProperty?, isFocused: Boolean) = applyButtonStyle(button, property, isFocused)

    @JvmStatic
    fun setButtonProperty(button: Button, property: ButtonProperty?, isFocused: Boolean) = applyButtonStyle(button, property, isFocused)

    /** An icon button (back, close): [iconColor] on the screen's background, the button's focus colours while focused. */
    @JvmStatic
    fun applyIconStyle(isFocused: Boolean, property: ButtonProperty, icon: ImageView, iconColor: String?) {
        // When unfocused, color(null) gives null and the background is tinted transparent; a
        // focused icon with no readable focus background is also transparent. An icon without a
        // background drawable is skipped.
        icon.background?.setTint(color(if (isFocused) property.focusBackgroundColor else null) ?: Color.TRANSPARENT)
        // When unfocused, the icon takes iconColor; if that is empty or unreadable, the current
        // image tint stays.
        color(if (isFocused) property.focusTextColor else iconColor)?.let {
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(it))
        }
    }

    /**
     * This and setBackIconProperty are applyIconStyle under other names.
     */
    @JvmStatic
    fun applyBackIconStyle(isFocused: Boolean, property: ButtonProperty, icon: ImageView, iconColor: String?) =
        applyIconStyle(isFocused, property, icon, iconColor)

    @JvmStatic
    fun setBackIconProperty(isFocused: Boolean, property: ButtonProperty, icon: ImageView, iconColor: String?) =
        applyIconStyle(isFocused, property, icon, iconColor)

    /** A filter control (alphabet range or filter icon): focus colours, else the list's selected colours, else the button's. */
    @JvmStatic
    fun applyFilterButtonStyle(isFocused: Boolean, view: View, isSelected: Boolean, property: ButtonProperty?, listProperty: MenuProperty?) {
        // Focus outranks selection, so a focused, selected range shows the focus colours. A chosen
        // colour that is null does not fall through to the next case; tint then leaves the old
        // background.
        val background = when {
            isFocused -> property?.focusBackgroundColor
            isSelected -> listProperty?.selectedBackgroundColor
            else -> property?.backgroundColor
        }
        val text = when {
            isFocused -> property?.focusTextColor
            isSelected -> listProperty?.selectedTextColor
            else -> property?.textColor
        }
        tint(view, background)
        color(text)?.let {
            // TextView and ImageView are separate hierarchies, so at most one branch runs; a
            // Button counts as a TextView, and any other view gets only the background.
            if (view is TextView) view.setTextColor(it)
            if (view is ImageView) ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(it))
        }
    }

    @JvmStatic
    fun applyFilterStyle(isFocused: Boolean, view: View, isSelected: Boolean, property: ButtonProperty?, listProperty: MenuProperty?) =
        applyFilterButtonStyle(isFocused, view, isSelected, property, listProperty)

    /** A button shown as a link: its text colour on the screen's background. */
    @JvmStatic
    fun applyLinkButtonStyle(button: Button, textColor: String?, backgroundColor: String?) {
        tint(button, backgroundColor)
        color(textColor)?.let { button.setTextColor(it) }
    }

    @JvmStatic
    fun applyLinkStyle(button: Button, textColor: String?, backgroundColor: String?) = applyLinkButtonStyle(button, textColor, backgroundColor)

    @JvmStatic
    fun applyLinkButtonFocusStyle(isFocused: Boolean, button: Button, property: ButtonProperty, textColor: String?, backgroundColor: String?) {
        // A focused link takes the button's focus background and text colours, and an unfocused
        // one goes back to the link colours, so calling this on every focus change restores the
        // link look when focus leaves.
        if (isFocused) applyButtonStyle(button, property, true) else applyLinkButtonStyle(button, textColor, backgroundColor)
    }

    @JvmStatic
    fun applyLinkFocusStyle(isFocused: Boolean, button: Button, property: ButtonProperty, textColor: String?, backgroundColor: String?) =
        applyLinkButtonFocusStyle(isFocused, button, property, textColor, backgroundColor)

    /** Tints the text's compound drawables (a row's chevron) with its text colour. */
    @JvmStatic
    fun applyTextStyle(textView: TextView, tintColor: String?) {
        // An unreadable colour returns before any drawable is touched; empty drawable slots are
        // null and skipped.
        val tint = color(tintColor) ?: return
        textView.compoundDrawables.forEach { it?.setTint(tint) }
    }

    /** A colour Color.parseColor takes: "#RGB" becomes "#RRGGBB". */
    @JvmStatic
    fun normalizeColor(color: String): String =
        if (Regex("#[0-9a-fA-F]{3}").matches(color)) "#" + color.drop(1).map { "$it$it" }.joinToString("") else color

    /**
     * resolveColor and toHexColor return normalizeColor's result. The regex must match the whole
     * string: "#1aF" becomes "#11aaFF", but "#1aF0" or "1aF" pass through as given.
     */
    @JvmStatic
    fun resolveColor(color: String) = normalizeColor(color)

    @JvmStatic
    fun toHexColor(color: String) = normalizeColor(color)

    /** A card on the [backgroundColor]: the same colour a fifth of the way to white. */
    @JvmStatic
    fun deriveCardBackgroundColor(backgroundColor: String): String {
        // An unreadable colour comes back as given. Each channel moves a fifth of its distance to
        // 255 with integer division: "#000000" gives 0 + 255/5 = 51 per channel, so "#333333", and
        // "#F00" gives "#FF3333". Only RGB is written, so an "#AARRGGBB" input loses its alpha.
        val base = color(normalizeColor(backgroundColor)) ?: return backgroundColor
        fun lighter(channel: Int) = channel + (255 - channel) / 5
        return String.format("#%02X%02X%02X", lighter(Color.red(base)), lighter(Color.green(base)), lighter(Color.blue(base)))
    }

    // The TV keys and closing actions under the names the TV screens use: CmpUtils's.

    @JvmStatic
    fun mapKeyCode(keyCode: Int, event: KeyEvent) = CmpUtils.mapKeyCode(keyCode, event)

    /**
     * This and the next three give the same result as mapKeyCode above and as j.a.
     */
    @JvmStatic
    fun mapKeyEvent(keyCode: Int, event: KeyEvent) = CmpUtils.mapKeyCode(keyCode, event)

    @JvmStatic
    fun getKeyAction(keyCode: Int, event: KeyEvent) = CmpUtils.mapKeyCode(keyCode, event)

    @JvmStatic
    fun resolveKey(keyCode: Int, event: KeyEvent) = CmpUtils.mapKeyCode(keyCode, event)

    @JvmStatic
    fun resolveKeyCode(keyCode: Int, event: KeyEvent) = CmpUtils.mapKeyCode(keyCode, event)

    /**
     * performAction, handleAction, notifyEvent and dispatchTvAction all forward the same five
     * arguments to CmpUtils.dismissBannerAndNotify, so they are interchangeable.
     */
    @JvmStatic
    fun performAction(activity: FragmentActivity?, sdk: OTPublishersHeadlessSDK?, listener: ActionEventListener?, action: String, tvDataUtils: TvDataUtils?) =
        CmpUtils.dismissBannerAndNotify(activity, sdk, listener, action, tvDataUtils)

    @JvmStatic
    fun handleAction(activity: FragmentActivity?, sdk: OTPublishersHeadlessSDK?, listener: ActionEventListener?, action: String, tvDataUtils: TvDataUtils?) =
        CmpUtils.dismissBannerAndNotify(activity, sdk, listener, action, tvDataUtils)

    @JvmStatic
    fun notifyEvent(activity: FragmentActivity?, sdk: OTPublishersHeadlessSDK?, listener: ActionEventListener?, action: String, tvDataUtils: TvDataUtils?) =
        CmpUtils.dismissBannerAndNotify(activity, sdk, listener, action, tvDataUtils)

    @JvmStatic
    fun dispatchTvAction(activity: FragmentActivity?, sdk: OTPublishersHeadlessSDK?, listener: ActionEventListener?, action: String, tvDataUtils: TvDataUtils?) =
        CmpUtils.dismissBannerAndNotify(activity, sdk, listener, action, tvDataUtils)

    /**
     * Null or empty gives null without parsing. Color.parseColor throws IllegalArgumentException
     * on a string it cannot read, and that also becomes null. "#RGB" is expanded first because
     * parseColor takes only "#RRGGBB", "#AARRGGBB" and colour names.
     */
    internal fun color(value: String?): Int? =
        if (value.isNullOrEmpty()) null else try {
            Color.parseColor(normalizeColor(value))
        } catch (e: IllegalArgumentException) {
            null
        }

    private fun tint(view: View, value: String?) {
        // setTint returns Unit, so the elvis branch runs only when the view has no background
        // drawable.
        color(value)?.let { view.background?.setTint(it) ?: view.setBackgroundColor(it) }
    }

    // Mobile preference center

    /** A link text in the UI data's link colour. */
    @JvmStatic
    fun setLinkColor(textView: TextView, color: String) {
        // The "this." is needed because the String parameter named color hides the member function
        // of the same name.
        this.color(color)?.let { textView.setTextColor(it) }
    }
}
