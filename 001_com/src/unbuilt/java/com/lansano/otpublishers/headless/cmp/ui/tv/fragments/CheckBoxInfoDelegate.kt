/*
 * Describes a view to accessibility services as a checkable checkbox whose checked state copies
 * the ConsentFragment's consentCheckBox, reporting unchecked when that box is null; it builds node
 * info only and adds no actions.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import android.widget.CheckBox

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

internal class CheckBoxInfoDelegate(private val fragment: ConsentFragment) :
    AccessibilityDelegateCompat() {
    public override fun onInitializeAccessibilityNodeInfo(
        v: View,
        info: AccessibilityNodeInfoCompat
    ) {
        super.onInitializeAccessibilityNodeInfo(v, info)
        info.isCheckable = true
        info.isChecked = fragment.consentCheckBox?.isChecked ?: false
        info.className = CheckBox::class.java.name
    }
}
