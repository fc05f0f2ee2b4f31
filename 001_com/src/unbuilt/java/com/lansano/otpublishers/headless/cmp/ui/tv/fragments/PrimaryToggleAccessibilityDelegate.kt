/*
 * Makes accessibility services present the host view as a checkable CheckBox whose checked state
 * comes from the consent fragment's primary toggle.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import android.widget.CheckBox
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class PrimaryToggleAccessibilityDelegate(val owner: ConsentFragment)
    : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.isCheckable = true
        // The reported state is the opposite of primaryToggle.isChecked, and primaryToggle must be
        // non-null whenever the node is built.
        info.isChecked = !owner.primaryToggle!!.isChecked
        info.className = CheckBox::class.java.name
    }
}
