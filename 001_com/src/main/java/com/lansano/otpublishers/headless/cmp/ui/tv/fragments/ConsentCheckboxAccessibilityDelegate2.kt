/*
 * Presents a view to accessibility services as a clickable CheckBox that mirrors the Google vendor
 * detail fragment's consent checkbox, and toggles that checkbox when an accessibility click
 * arrives.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.CheckBox

class ConsentCheckboxAccessibilityDelegate2(private val fragment: GoogleVendorDetailFragment) : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
        info.isCheckable = true
        info.className = CheckBox::class.java.name
        // set current state
        info.isChecked = fragment.consentCheckbox.isChecked
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // Raised before the checkbox is flipped, so the flag is already set when the change
            // takes effect.
            fragment.sendUiEvents = true
            // Each click inverts the current state; for example, checked becomes unchecked.
            fragment.consentCheckbox.isChecked = !fragment.consentCheckbox.isChecked
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
