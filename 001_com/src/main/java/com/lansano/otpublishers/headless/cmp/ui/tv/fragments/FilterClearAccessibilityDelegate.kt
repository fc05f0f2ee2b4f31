/*
 * Handles an accessibility click on the filter screen's clear control by emptying both the
 * adapter's and the fragment's selected categories, redrawing the list and announcing the clear
 * message through the host activity.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

import com.lansano.otpublishers.headless.accessibility.AccessibilityAnnouncer

class FilterClearAccessibilityDelegate(
    private val filterFragment: TvVendorListFilterFragment
) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            val pcProperty = TvVendorListFilterFragment.pcProperty
            // A null adapter skips the reset and redraw, but the fragment's own selection below is
            // still cleared.
            filterFragment.adapter?.userSelectedCategories = ArrayList()
            filterFragment.adapter?.notifyDataSetChanged()

            filterFragment.selectedCategories = ArrayList()

            filterFragment.hostActivity?.let {
                // A missing property or message announces an empty string.
                val announcement = pcProperty?.clearFilterAnnouncement ?: ""
                AccessibilityAnnouncer.announceWithDelayFromActivity(it, announcement)
            }

            return true
        }

        return super.performAccessibilityAction(host, action, args)
    }
}
