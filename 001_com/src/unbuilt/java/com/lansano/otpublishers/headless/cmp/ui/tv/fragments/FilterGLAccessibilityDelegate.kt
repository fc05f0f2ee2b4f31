package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Routes an accessibility click to the SDK list fragment's toggleAlphabetFilter with its
 * filterAlphabetGL view and the "G_L" key, and returns true; all other actions are left to the
 * default View handling.
 */
class FilterGLAccessibilityDelegate(private val fragment: TvSdkListFragment) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.toggleAlphabetFilter(fragment.filterAlphabetGL, "G_L")
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
