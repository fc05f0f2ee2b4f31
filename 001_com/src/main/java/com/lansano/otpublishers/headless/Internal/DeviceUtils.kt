package com.lansano.otpublishers.headless.Internal

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper

object DeviceUtils {
    /** A TV: the system's UI mode is television, or the library's stored UI mode is TV (101). */
    @JvmStatic
    fun isTvDevice(context: Context): Boolean =
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            CmpPrefsHelper.isTvMode(context)
}
