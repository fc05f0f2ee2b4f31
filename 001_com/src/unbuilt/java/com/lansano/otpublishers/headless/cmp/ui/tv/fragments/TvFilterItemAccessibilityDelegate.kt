/*
 * Turns an accessibility click on the host view into action code 17 on the consent fragment's
 * action listener, which the !! requires to be non-null; other actions get the default delegate's
 * handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class TvFilterItemAccessibilityDelegate(val fragment: ConsentFragment) :
    View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.actionListener!!.onAction(17)
            return true
        }
        return super.performAccessibilityAction(host, action, args)
    }
}
