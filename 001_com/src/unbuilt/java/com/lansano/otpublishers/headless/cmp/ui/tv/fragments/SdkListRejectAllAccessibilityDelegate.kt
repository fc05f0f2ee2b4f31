/*
 * Turns an accessibility click on the SDK list reject-all button into fragment.dispatchAction,
 * passing code 42 and the label "SDKList - Reject All", and returns true. Other actions go to the
 * default delegate.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.View.AccessibilityDelegate
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Accessibility delegate for SDK list reject-all action button.
 */
class SdkListRejectAllAccessibilityDelegate(val fragment: TvSdkListFragment) :
        AccessibilityDelegate() {

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.dispatchAction(
                42, "SDKList - Reject All"
            )
            return true
        } else {
            return super.performAccessibilityAction(host, action, args)
        }
    }
}
