/*
 * Maps an accessibility click to the owning BannerTVFragment's actionListener.onAction; with no
 * listener set the click is still reported as handled, and other actions get default handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

internal class ListenerActionDelegate(
    private val owner: BannerTVFragment,
) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(v: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            owner.actionListener?.onAction()
            return true
        }
        return super.performAccessibilityAction(v, action, args)
    }
}
