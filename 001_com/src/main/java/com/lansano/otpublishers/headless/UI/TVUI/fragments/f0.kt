package com.lansano.otpublishers.headless.UI.TVUI.fragments

import android.view.View
import android.widget.CheckBox
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/** A status text read out as a checkbox in the given state (variant 1: the TV group detail's consent). */
class f0(private val variant: Byte, private val checked: Boolean) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.isCheckable = true
        info.isChecked = checked
        info.className = CheckBox::class.java.name
    }
}
