/*
 * Handles an accessibility click on the filter dialog's apply control by passing the selected
 * purposes to the filter listener and then dismissing the dialog; other actions use the default
 * handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class ApplyFilterAccessibilityDelegate(private val fragment: TvVendorFilterFragment) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // If selectedPurposes is null, the listener is skipped but the dialog is still
            // dismissed.
            fragment.selectedPurposes?.let { purposes ->
                fragment.filterListener?.onFilterApplied(purposes)
            }
            fragment.dismiss()
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
