/*
 * After the default node setup, passes true, the parent fragment's toggle checked state (false
 * when toggle is null) and the CheckBox class name into the host view's node info.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import android.widget.CheckBox
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class CheckBoxAccessibilityDelegate3(val parentFragment: ConsentFragment) :
    AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)

        info.n0(true)

        info.o0(parentFragment.toggle?.isChecked ?: false)
        info.p0(CheckBox::class.java.name)
    }
}
