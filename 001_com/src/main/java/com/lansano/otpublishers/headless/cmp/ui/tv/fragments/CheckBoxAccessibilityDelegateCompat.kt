/*
 * Makes a view read to accessibility services as a checkable CheckBox whose checked state mirrors
 * the consent detail fragment's consent toggle, read each time node info is built.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import android.widget.CheckBox
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class CheckBoxAccessibilityDelegateCompat(private val host: ConsentDetailFragment) : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Expose it as a checkable node
        info.isCheckable = true
        // Throws if consentToggle is still null when node info is requested, so the toggle must be
        // bound first.
        info.isChecked = this.host.consentToggle!!.isChecked
        info.className = CheckBox::class.java.name
    }
}
