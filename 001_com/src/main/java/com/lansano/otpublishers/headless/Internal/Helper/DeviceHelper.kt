package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context

/** The preference center's name for the multi-profile check (ActiveProfileHelper). */
object DeviceHelper {
    @JvmStatic
    fun isMultiProfileEnabled(context: Context): Boolean = ActiveProfileHelper.isMultiProfileEnabled(context)
}
