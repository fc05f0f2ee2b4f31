/*
 * On an accessibility click, builds a QrCodeBottomSheetFragment from the Google vendor detail
 * fragment's vendor JSON and shows it as a child dialog; other actions use the default handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class OpenQrCodeAccessibilityDelegate(private val fragment: GoogleVendorDetailFragment) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // A vendor without a "policyUrl" key yields an empty string rather than null, so an
            // empty value is mapped to null here.
            val policyUrl = fragment.vendorDetails?.optString("policyUrl")?.takeIf { it.isNotEmpty() }
            // When vendorDetails is null, both the URL and the title stay null, so the sheet shows
            // no QR image and sets no dialog title.
            val vendorName = fragment.vendorDetails?.optString("name")

            QrCodeBottomSheetFragment().apply {
                arguments = Bundle().apply { putString("OTTVQrCode", "QRCode") }
                this.policyUrl = policyUrl
                dialogTitle = vendorName
                // This writes the shared companion config rather than a per-instance value, and it
                // runs before show() so the sheet's view binding can read it.
                QrCodeBottomSheetFragment.currentConfig = GoogleVendorDetailFragment.pcProperty
            }.show(fragment.childFragmentManager, "QRCode")
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
