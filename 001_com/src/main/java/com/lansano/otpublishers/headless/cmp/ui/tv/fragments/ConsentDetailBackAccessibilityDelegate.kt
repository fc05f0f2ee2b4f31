/*
 * Routes an accessibility click on the consent detail back control to fragment.onBackClick and
 * reports the click as handled; every other action goes to the default AccessibilityDelegate
 * behaviour.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.View.AccessibilityDelegate
import android.view.accessibility.AccessibilityNodeInfo

class ConsentDetailBackAccessibilityDelegate(val fragment: ConsentDetailFragment) :
        AccessibilityDelegate() {

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.onBackClick()
            return true
        } else {
            return super.performAccessibilityAction(host, action, args)
        }
    }
}
