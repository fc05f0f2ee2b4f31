package com.lansano.otpublishers.headless.UI.UIProperty

import android.content.Context
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import unnamed.VendorListUIProperty

/**
 * The app's own styling for the vendor details screens and the theme mode they use. The app gives
 * no styling of its own (nothing in it sets UI parameters), so the UI data's styling stands.
 */
class OTUIPropertyProvider(context: Context) {
    val oTUIProperty: OTUIProperty? = null
    val themeMode: Int = UIHelper.getThemeMode(context, null)

    // Consent UI part 2: the app's own preference center, link and vendor details styling; it gives none.
    fun getPreferenceCenterProperty(): ConsentUIProperty? = null

    /** Links are underlined when the app says nothing. */
    fun getUnderlineProperty(): UnderlineProperty? = null

    fun getVendorListProperty(): VendorListUIProperty? = null
}
