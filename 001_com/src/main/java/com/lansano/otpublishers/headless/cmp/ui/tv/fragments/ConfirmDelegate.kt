package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

internal class ConfirmDelegate(
    private val owner: TvVendorListFragment,
) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(v: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // The code 33 and the label are passed unchanged to handleAction for the confirm
            // case.
            owner.handleAction(33, "VendorList - Confirm")
            return true
        }
        return super.performAccessibilityAction(v, action, args)
    }
}
