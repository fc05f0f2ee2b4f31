/*
 * Sends an accessibility click on the host view to the fragment's dispatchAction with code 41 and
 * the label "SDKList - Allow All", returning true; other actions use default handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class AllowAllAccessibilityDelegate2(
    val fragment: TvSdkListFragment,
) : View.AccessibilityDelegate() {

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.dispatchAction(41, "SDKList - Allow All")
            return true
        }

        return super.performAccessibilityAction(host, action, args)
    }
}
