package com.lansano.otpublishers.headless.UI.TVUI.fragments

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

/**
 * The accessibility delegate of a TV screen's root view (variant 1: the banner): the screen itself
 * is no stop for the screen reader, which reads its texts and controls one by one.
 */
class c(private val variant: Int) : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.isScreenReaderFocusable = false
    }
}
