/*
 * Turns an accessibility click on the SDK list confirm button into fragment.dispatchAction.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.View.AccessibilityDelegate
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Accessibility delegate for SDK list confirm action button.
 */
class SdkListConfirmAccessibilityDelegate(val fragment: TvSdkListFragment) :
        AccessibilityDelegate() {

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // Action code 43 is passed together with the "SDKList - Confirm" label; the sibling
            // reject-all delegate uses code 42.
            fragment.dispatchAction(
                43,
                "SDKList - Confirm"
            )
            return true
        } else {
            return super.performAccessibilityAction(host, action, args)
        }
    }
}
