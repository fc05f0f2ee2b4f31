/*
 * Sends action code 16 to the banner fragment's actionListener on an accessibility click of the
 * confirm control. A null listener means no call is made, yet true is still returned.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.View.AccessibilityDelegate
import android.view.accessibility.AccessibilityNodeInfo

class PreferenceConfirmAccessibilityDelegate(val fragment: BannerTVFragment) :
        AccessibilityDelegate() {

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.actionListener?.onAction(16)
            return true
        } else {
            return super.performAccessibilityAction(host, action, args)
        }
    }
}
