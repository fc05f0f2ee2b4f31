package com.lansano.otpublishers.headless.UI.Helper

import android.view.KeyEvent
import android.widget.ImageView
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty

/** TV helpers under the names the QR sheet uses. */
object TVUtils {
    @JvmStatic
    fun resolveKeyCode(keyCode: Int, event: KeyEvent) = CmpUtils.mapKeyCode(keyCode, event)

    @JvmStatic
    fun getLighterColor(color: String) = ButtonUIHelper.deriveCardBackgroundColor(color)

    @JvmStatic
    fun updateButtonStyle(isFocused: Boolean, property: ButtonProperty, icon: ImageView, iconColor: String?) =
        ButtonUIHelper.applyIconStyle(isFocused, property, icon, iconColor)
}
