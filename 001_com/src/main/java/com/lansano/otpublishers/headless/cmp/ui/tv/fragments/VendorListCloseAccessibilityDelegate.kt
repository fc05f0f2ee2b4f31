/*
 * Makes the vendor list close button usable from a screen reader. The node advertises a click
 * action, and that click is reported through ButtonUIHelper.notifyEvent as a "VENDOR_LIST_CLOSE"
 * event, using the fragment's activity, sdk, eventListener and tvDataUtils.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.View.AccessibilityDelegate
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper

/**
 * Accessibility delegate for vendor list close button.
 */
class VendorListCloseAccessibilityDelegate(val fragment: TvVendorListFragment) :
        AccessibilityDelegate() {

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // The event is sent with values read from the fragment at click time, so they reflect
            // its state when the user activates the button.
            ButtonUIHelper.notifyEvent(
                fragment.activity,
                fragment.sdk,
                fragment.eventListener,
                "VENDOR_LIST_CLOSE",
                fragment.tvDataUtils
            )
            return true
        } else {
            return super.performAccessibilityAction(host, action, args)
        }
    }

    override fun onInitializeAccessibilityNodeInfo(view: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, info)
        // Without this action the node would not list a click, and screen readers might not offer
        // to activate the button.
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
    }
}
