/*
 * Handles accessibility clicks by calling showFilterDialog on the owning TvSdkListFragment and
 * reporting the click as handled; all other actions use the default delegate behaviour.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

internal class SaveDelegate(
    private val owner: TvSdkListFragment,
) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(v: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            owner.showFilterDialog()
            return true
        }
        return super.performAccessibilityAction(v, action, args)
    }
}
