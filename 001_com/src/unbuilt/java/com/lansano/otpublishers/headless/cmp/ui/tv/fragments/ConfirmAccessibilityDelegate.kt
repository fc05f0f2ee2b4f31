package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Custom AccessibilityDelegate that confirms the consent choices of the fragment when the
 * view is clicked via TalkBack or other accessibility services.
 */
class ConfirmAccessibilityDelegate(
    val fragment: ConsentFragment
) : View.AccessibilityDelegate() {

    /**
     * Not calling super for clicks keeps the view's own click handling from also running.
     * Non-click actions pass through unchanged.
     */
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.confirmChoices()
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
