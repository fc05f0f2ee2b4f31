/*
 * Advertises a click action on its host view and, on an accessibility click, changes consent in
 * the ConsentFragment, either by flipping its switch or, in button mode, by selecting the off
 * button.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class ToggleCheckboxAccessibilityDelegate(private val fragment: ConsentFragment) :
    View.AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // In switch mode, each click inverts the switch; these lines throw if consentSwitch is
            // null.
            if (fragment.useSwitch) {
                fragment.consentSwitch!!.isChecked = !fragment.consentSwitch!!.isChecked
            } else {
                // In button mode, a click only turns consent off: it reports false through
                // onConsentChanged first, then sets the buttons; if the off button is already
                // checked, nothing changes.
                if (!fragment.consentOffButton!!.isChecked) {
                    fragment.onConsentChanged(false)
                    fragment.consentOnButton!!.isChecked = false
                    fragment.consentOffButton!!.isChecked = true
                }
            }
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
