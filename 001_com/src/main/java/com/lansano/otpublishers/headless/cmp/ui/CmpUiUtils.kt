package com.lansano.otpublishers.headless.cmp.ui

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty

object CmpUiUtils {
    /** Lays the screen out right to left when the data says so; false leaves the direction as it is. */
    @JvmStatic
    fun applyAccessibility(tag: String, useRTL: Boolean, view: View) {
        OTLogger.log(tag, 3, "useRTL: $useRTL")
        if (useRTL) view.layoutDirection = View.LAYOUT_DIRECTION_RTL
    }

    @JvmStatic
    fun applyStyle(tag: String, useRTL: Boolean, view: View) = applyAccessibility(tag, useRTL, view)

    /** Shows the powered-by text when the preference center's data asks for the logo, in its item title's colour and font. */
    @JvmStatic
    fun setPoweredByLogo(textView: TextView, otConfiguration: OTConfiguration?, property: ConsentUIProperty?) {
        if (property == null || !property.showOTLogo) {
            textView.visibility = View.GONE
            return
        }
        textView.visibility = View.VISIBLE
        property.itemTitle.textColor?.takeIf { it.isNotEmpty() }?.let { textView.setTextColor(Color.parseColor(it)) }
        UIHelper.applyFontProperty(textView, property.itemTitle.fontProperty, otConfiguration)
    }
}
