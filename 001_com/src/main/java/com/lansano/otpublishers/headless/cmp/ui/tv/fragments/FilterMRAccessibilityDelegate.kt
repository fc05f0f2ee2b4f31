/*
 * Routes an accessibility click to the vendor list fragment's alphabet filter handler, passing its
 * filterAlphabetMR view and the "M_R" key; every other action goes to the default View handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class FilterMRAccessibilityDelegate(private val fragment: TvVendorListFragment) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.handleAlphabetButtonFilterCLickEvent(fragment.filterAlphabetMR, "M_R")
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
