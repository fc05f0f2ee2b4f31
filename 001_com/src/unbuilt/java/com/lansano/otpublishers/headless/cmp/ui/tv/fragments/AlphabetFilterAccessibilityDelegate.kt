/*
 * Handles accessibility clicks on the host view by toggling the owning list fragment's A_F
 * alphabet filter. Any other action goes to the default delegate.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.View.AccessibilityDelegate
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class AlphabetFilterAccessibilityDelegate(val owner: TvSdkListFragment)
    : AccessibilityDelegate() {

    override fun performAccessibilityAction(
        host: View,
        action: Int,
        args: Bundle?
    ): Boolean {
        // Returning true without calling super marks the click as handled, so the view's own
        // default click is not also run.
        return if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            owner.toggleAlphabetFilter(owner.filterAlphabetAF, "A_F")
            true
        } else super.performAccessibilityAction(host, action, args)
    }
}
