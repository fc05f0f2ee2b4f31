package com.lansano.otpublishers.headless.UI.UIProperty

import android.content.Context
import com.lansano.otpublishers.headless.UI.Helper.UIHelper

/**
 * The app's own styling for the vendor details screens and the theme mode they use. The app gives
 * no styling of its own (nothing in it sets UI parameters), so the UI data's styling stands.
 */
class OTUIPropertyProvider(context: Context) {
    val oTUIProperty: OTUIProperty? = null
    val themeMode: Int = UIHelper.getThemeMode(context, null)
}
