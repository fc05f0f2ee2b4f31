package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

internal class IllustrationDetailsDelegate(private val owner: ConsentFragment) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(v: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            val fm = owner.childFragmentManager
            // The dialog is shown only when no fragment with this tag is already added, so
            // repeated clicks never stack dialogs.
            if (!(fm.findFragmentByTag("OT_IAB_ILLUSTRATION_DETAILS_TAG")?.isAdded == true)) {
                IllustrationDetailsDialog().apply {
                    illustrationListener = owner.illustrationListener
                    // The owner's groupDetails becomes the dialog's subGroupData only when the owner
                    // has one, so the dialog keeps its own default otherwise.
                    owner.groupDetails?.let { subGroupData = it }
                }.show(fm, "OT_IAB_ILLUSTRATION_DETAILS_TAG")
            }
            return true
        }
        return super.performAccessibilityAction(v, action, args)
    }
}
