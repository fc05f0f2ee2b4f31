package com.lansano.otpublishers.headless.UI.TVUI.fragments

import android.content.Context

/** A system service of the screen's context, by name (the TV screens cast it to its manager). */
object FragmentServiceCastHelper {
    @JvmStatic
    fun getSystemService(context: Context, contextName: String, serviceName: String, castMessage: String): Any? =
        context.getSystemService(serviceName)

    @JvmStatic
    fun castService(context: Context, contextName: String, serviceName: String, castMessage: String) =
        getSystemService(context, contextName, serviceName, castMessage)
}
