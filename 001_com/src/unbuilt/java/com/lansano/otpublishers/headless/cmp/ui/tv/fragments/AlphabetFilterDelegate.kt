/*
 * Turns an accessibility click into a call to toggleAlphabetFilter on the owning TvSdkListFragment
 * for the "S_Z" filter, passing its filterAlphabetSZ; other actions get default handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

internal class AlphabetFilterDelegate(
    private val owner: TvSdkListFragment,
) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(v: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            owner.toggleAlphabetFilter(owner.filterAlphabetSZ, "S_Z")
            return true
        }
        return super.performAccessibilityAction(v, action, args)
    }
}
