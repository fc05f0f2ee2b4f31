package com.lansano.otpublishers.headless.UI.Helper

import android.view.KeyEvent
import android.widget.ImageView
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty

/** TV helpers under the names the QR sheet (statically) and the preference center's group lists (on an instance) use. */
class TVUtils {
    /** The remote's key as a navigation code (CmpUtils.mapKeyCode). */
    fun getKeyDirection(keyCode: Int, event: KeyEvent) = CmpUtils.mapKeyCode(keyCode, event)

    fun getLighterColor(color: String) = ButtonUIHelper.deriveCardBackgroundColor(color)

    companion object {
        fun resolveKeyCode(keyCode: Int, event: KeyEvent) = CmpUtils.mapKeyCode(keyCode, event)

        fun getLighterColor(color: String) = ButtonUIHelper.deriveCardBackgroundColor(color)

        fun updateButtonStyle(isFocused: Boolean, property: ButtonProperty, icon: ImageView, iconColor: String?) =
            ButtonUIHelper.applyIconStyle(isFocused, property, icon, iconColor)
    }
}
