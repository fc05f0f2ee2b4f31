/*
 * Describes the consent view of ConsentDetailFragment to accessibility services as a checkable
 * CheckBox, using the AndroidX compat delegate.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import android.widget.CheckBox
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class ConsentCheckboxCompatAccessibilityDelegate(val fragment: ConsentDetailFragment) :
        AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfoCompat
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.isCheckable = true
        // The !! throws NullPointerException if consentCheckbox is null, so the delegate must only
        // be attached after that checkbox exists.
        info.isChecked = !fragment.consentCheckbox!!.isChecked
        info.className = CheckBox::class.java.name
    }
}
