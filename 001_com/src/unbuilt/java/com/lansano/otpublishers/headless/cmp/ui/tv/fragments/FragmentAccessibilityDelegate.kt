/*
 * Turns an accessibility click on the host view into action code 13 sent to the banner fragment's
 * listener, and skips the view's own default click.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.View.AccessibilityDelegate
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class FragmentAccessibilityDelegate(val owner: BannerTVFragment)
    : AccessibilityDelegate() {

    override fun performAccessibilityAction(
        host: View,
        action: Int,
        args: Bundle?
    ): Boolean {
        return if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            // If the listener is null, nothing happens, yet the click is still reported as
            // handled.
            owner.actionListener?.onAction(13)
            true
        } else super.performAccessibilityAction(host, action, args)
    }
}
