package com.lansano.otpublishers.headless.UI.TVUI.adapter

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils

/** A system service of a TV row's or screen's context, by name: CmpUtils.getSystemServiceByName for an activity's. */
object SystemServiceHelper {
    @JvmStatic
    fun getService(context: Context, contextName: String, serviceName: String, castMessage: String): Any? =
        if (context is FragmentActivity) CmpUtils.getSystemServiceByName(context, serviceName) else context.getSystemService(serviceName)

    @JvmStatic
    fun getSystemService(context: Context, contextName: String, serviceName: String, castMessage: String) =
        getService(context, contextName, serviceName, castMessage)
}

/** The accessibility service of a TV row's or screen's context (CmpUtils.getAccessibilityServiceFrom). */
object AccessibilityServiceHelper {
    @JvmStatic
    fun getService(context: Context, contextName: String, hostContext: Context, hostName: String, serviceName: String): Any? =
        CmpUtils.getAccessibilityServiceFrom(context, hostContext)

    @JvmStatic
    fun getSystemService(context: Context, contextName: String, hostContext: Context, hostName: String, serviceName: String) =
        CmpUtils.getAccessibilityServiceFrom(context, hostContext)
}

/** Tints a checkbox's box by state (CmpUtils.applyCheckBoxTint). */
object CheckBoxTinter {
    @JvmStatic
    fun applyTint(states: Array<IntArray>, colors: IntArray, checkBox: android.widget.CheckBox) =
        CmpUtils.applyCheckBoxTint(states, colors, checkBox)
}
