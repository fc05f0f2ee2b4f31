/*
 * Routes an accessibility click on its host view to the vendor list fragment's alphabet filter
 * handler for the S_Z range.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class AlphabetFilterAccessibilityDelegate2(
    private val filterFragment: TvVendorListFragment
) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            val button = filterFragment.filterAlphabetSZ
            filterFragment.handleAlphabetButtonFilterCLickEvent(button, "S_Z")
            return true
        }
        // Actions other than a click keep the default delegate handling.
        return super.performAccessibilityAction(host, action, args)
    }
}
