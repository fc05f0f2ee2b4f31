/*
 * Makes accessibility services present the host view as a checkable CheckBox whose checked state
 * comes from the consent fragment's secondary toggle.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import android.widget.CheckBox
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class SecondaryToggleAccessibilityDelegate(val owner: ConsentFragment)
    : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.isCheckable = true
        // The reported state is the opposite of secondaryToggle.isChecked, and this throws if
        // secondaryToggle is still null when the node is built.
        info.isChecked = !owner.secondaryToggle!!.isChecked
        info.className = CheckBox::class.java.name
    }
}
