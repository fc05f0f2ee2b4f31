/*
 * Forwards to StringUtils.isThemeEnabled: true when the context's theme lacks colorPrimary.
 */
package com.lansano.otpublishers.headless.Internal

import android.content.Context

object ThemeUtils {
    @JvmStatic
    fun shouldApplyTheme(context: Context) = StringUtils.isThemeEnabled(context)
}
