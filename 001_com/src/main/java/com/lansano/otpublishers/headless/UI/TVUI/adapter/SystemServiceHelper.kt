package com.lansano.otpublishers.headless.UI.TVUI.adapter

import android.content.Context
import com.lansano.otpublishers.headless.UI.TVUI.fragments.FragmentServiceCastHelper

/** A system service of a TV row's or screen's context, by name. */
object SystemServiceHelper {
    @JvmStatic
    fun getService(context: Context, contextName: String, serviceName: String, castMessage: String) =
        FragmentServiceCastHelper.getSystemService(context, contextName, serviceName, castMessage)

    @JvmStatic
    fun getSystemService(context: Context, contextName: String, serviceName: String, castMessage: String) =
        getService(context, contextName, serviceName, castMessage)
}

/** The accessibility service (or another by name) of a TV row's or screen's context. */
object AccessibilityServiceHelper {
    @JvmStatic
    fun getService(context: Context, contextName: String, hostContext: Context, hostName: String, serviceName: String): Any? =
        context.getSystemService(serviceName)

    @JvmStatic
    fun getSystemService(context: Context, contextName: String, hostContext: Context, hostName: String, serviceName: String) =
        getService(context, contextName, hostContext, hostName, serviceName)
}

/** Tints a checkbox's box by state. */
object CheckBoxTinter {
    @JvmStatic
    fun applyTint(states: Array<IntArray>, colors: IntArray, checkBox: android.widget.CheckBox) =
        androidx.core.widget.CompoundButtonCompat.setButtonTintList(checkBox, android.content.res.ColorStateList(states, colors))
}
