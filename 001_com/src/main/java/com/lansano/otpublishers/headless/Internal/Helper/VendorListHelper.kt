/*
 * Stores a vendor list as JSON text in preferences.
 */
package com.lansano.otpublishers.headless.Internal.Helper

import android.content.SharedPreferences
import org.json.JSONObject

object VendorListHelper {
    @JvmStatic
    fun saveVendorList(vendors: JSONObject?, editor: SharedPreferences.Editor, key: String) {
        // A null list writes null, which removes the key.
        editor.putString(key, vendors?.toString()).apply()
    }
}
