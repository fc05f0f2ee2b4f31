/*
 * Turns an accessibility click on the vendor list filter button into the fragment's own alphabet
 * filter call, passing its filterAlphabetAF view with the "A_F" key.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.View.AccessibilityDelegate
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Accessibility delegate for vendor list A-F alphabet filter button.
 */
class FilterAlphabetAccessibilityDelegate(val fragment: TvVendorListFragment) :
        AccessibilityDelegate() {

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.handleAlphabetButtonFilterCLickEvent(fragment.filterAlphabetAF, "A_F")

            // Returning true marks the click consumed, so the default handler does not run as
            // well.
            return true
        } else {
            return super.performAccessibilityAction(host, action, args)
        }
    }
}
