/*
 * Turns an accessibility click on the host view into a call to the fragment's dismissDetail,
 * reported as handled; any other action keeps the default View.AccessibilityDelegate handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class ActionAccessibilityDelegate(
    val fragment: ConsentDetailFragment
) : View.AccessibilityDelegate() {

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.dismissDetail()
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
