package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

internal class RejectAllDelegate(
    private val owner: TvVendorListFragment,
) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(v: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // The code 32 and the label are passed unchanged to handleAction for the reject-all
            // case.
            owner.handleAction(32, "VendorList - Reject All")
            return true
        }
        return super.performAccessibilityAction(v, action, args)
    }
}
