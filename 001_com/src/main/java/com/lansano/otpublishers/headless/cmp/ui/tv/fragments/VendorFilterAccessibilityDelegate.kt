package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Opens the vendor filter dialog through the vendor list fragment when an accessibility click
 * reaches the host view, reporting the action as handled; other actions use the default View
 * handling.
 */
class VendorFilterAccessibilityDelegate(private val fragment: TvVendorListFragment) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.showVendorFilterDialog()
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
