/*
 * Routes an accessibility click on the host view to ButtonUIHelper.performAction, passing the
 * fragment's activity, sdk, event listener and tvDataUtils, tagged as the vendor-list
 * continue-without-accepting action.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper

class ContinueWithoutAcceptingAccessibilityDelegate(
    val fragment: TvVendorListFragment
) : View.AccessibilityDelegate() {

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            ButtonUIHelper.performAction(
                fragment.activity,
                fragment.sdk,
                fragment.eventListener,
                "VENDOR_LIST_CONTINUE_WITHOUT_ACCEPTING",
                fragment.tvDataUtils
            )
            true
        } else {
            // Actions other than a click keep the platform's default behavior and result.
            super.performAccessibilityAction(host, action, args)
        }
    }
}
