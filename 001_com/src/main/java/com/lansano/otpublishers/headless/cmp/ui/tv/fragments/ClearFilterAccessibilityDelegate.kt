/*
 * On an accessibility click, clears every filter selection held by the vendor filter fragment,
 * refreshes the filter list and announces the clear-filter message when one is configured; other
 * actions use the default handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.accessibility.AccessibilityAnnouncer

class ClearFilterAccessibilityDelegate(private val fragment: TvVendorFilterFragment) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.filterAdapter?.let { adapter ->
                val map = HashMap<Int, Boolean>()
                // The adapter receives a new empty map, so no category stays selected.
                adapter.selectedCategories = HashMap(map)
            }
            // Redraws every row so the checkboxes show the emptied selection.
            fragment.filterAdapter?.notifyDataSetChanged()
            // Resets to an empty map rather than null, so a later apply still reports an empty
            // selection to the listener.
            fragment.selectedPurposes = HashMap<Int, Boolean>()
            // No announcement happens when the fragment has no activity, or when the static
            // consentUIProperty or its announcement text is null.
            fragment.getActivity()?.also { context ->
                TvVendorFilterFragment.consentUIProperty?.clearFilterAnnouncement?.let {
                    AccessibilityAnnouncer.announceWithDelayFromActivity(context, it)
                }
            }
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
