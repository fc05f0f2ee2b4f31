package com.lansano.otpublishers.headless.UI.TVUI.fragments

import android.content.Context
import com.lansano.otpublishers.headless.UI.TVUI.adapter.SystemServiceHelper

/** A system service of the screen's context, by name (the TV screens cast it to its manager): SystemServiceHelper's. */
object FragmentServiceCastHelper {
    @JvmStatic
    fun getSystemService(context: Context, contextName: String, serviceName: String, castMessage: String): Any? =
        SystemServiceHelper.getService(context, contextName, serviceName, castMessage)

    @JvmStatic
    fun castService(context: Context, contextName: String, serviceName: String, castMessage: String) =
        SystemServiceHelper.getService(context, contextName, serviceName, castMessage)
}
