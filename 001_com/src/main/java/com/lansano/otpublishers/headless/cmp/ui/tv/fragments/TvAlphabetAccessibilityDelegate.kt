/*
 * Routes an accessibility click on the host view to the vendor list fragment's alphabet filter
 * handler, passing its G_L button and the "G_L" key and consuming the action; every other action
 * falls through to the default delegate.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class TvAlphabetAccessibilityDelegate(val fragment: TvVendorListFragment) :
    View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.handleAlphabetButtonFilterCLickEvent(
                fragment.filterAlphabetGL,
                "G_L"
            )
            return true
        }
        return super.performAccessibilityAction(host, action, args)
    }
}
