/*
 * Lets a screen reader operate the SDK list close button. The node advertises a click action, and
 * that click triggers a "SDK_LIST_CLOSE" event through ButtonUIHelper.notifyEvent.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.View.AccessibilityDelegate
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils

/**
 * Accessibility delegate for SDK list close button.
 */
class SdkListCloseAccessibilityDelegate(val fragment: TvSdkListFragment) :
        AccessibilityDelegate() {

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // Unlike the vendor list close delegate, the data-utils argument is the shared
            // TvDataUtils.getInstance() object rather than a field of the fragment, and the event
            // helper comes from fragment.eventHelper.
            ButtonUIHelper.notifyEvent(
                fragment.activity,
                fragment.sdk,
                fragment.eventHelper,
                "SDK_LIST_CLOSE",
                TvDataUtils.getInstance()
            )
            return true
        } else {
            return super.performAccessibilityAction(host, action, args)
        }
    }

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Lists ACTION_CLICK on the node so the click handled above is offered to the user.
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
    }
}
