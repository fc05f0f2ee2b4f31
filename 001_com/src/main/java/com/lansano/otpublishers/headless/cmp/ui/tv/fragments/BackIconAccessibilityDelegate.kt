/*
 * Makes a view report itself as clickable to accessibility services, and turns that click into
 * dismissing the given dialog fragment. Every other action gets the default handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.fragment.app.DialogFragment

/** A filter sheet's back icon for accessibility services: a click closes the sheet. */
class BackIconAccessibilityDelegate(private val fragment: DialogFragment) : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        // Only ACTION_CLICK is taken over. Returning true tells the service the click was handled.
        if (action != AccessibilityNodeInfo.ACTION_CLICK) return super.performAccessibilityAction(host, action, args)
        fragment.dismiss()
        return true
    }
}
