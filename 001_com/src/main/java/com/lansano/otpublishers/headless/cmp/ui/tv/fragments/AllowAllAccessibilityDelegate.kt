/*
 * Turns an accessibility click on the host view into the vendor list fragment's handleAction call
 * with code 31 and a label; every other action keeps the default View handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class AllowAllAccessibilityDelegate(private val fragment: TvVendorListFragment) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.handleAction(31, "VendorList - Allow All")
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
