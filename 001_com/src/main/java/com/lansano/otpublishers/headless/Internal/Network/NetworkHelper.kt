/*
 * Checks at run time whether ACCESS_NETWORK_STATE is granted; as a normal permission, it is
 * granted at install when the manifest declares it.
 */
package com.lansano.otpublishers.headless.Internal.Network

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object NetworkHelper {
    /** Whether the app may read the connection state (ACCESS_NETWORK_STATE). */
    @JvmStatic
    fun hasNetworkStatePermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
}
