/*
 * Reports an accessibility click on the SDK list continue-without-accepting button as a
 * ButtonUIHelper event. It does not change any checkbox state here.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.View.AccessibilityDelegate
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils

/**
 * Accessibility delegate for SDK list continue button (continue without accepting).
 */
class SdkListContinueAccessibilityDelegate(val fragment: TvSdkListFragment) :
        AccessibilityDelegate() {

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // Uses the same arguments as the SDK list close delegate, except for the event name
            // "SDK_LIST_CONTINUE_WITHOUT_ACCEPTING". The node info is not changed, so the click
            // action is not added explicitly.
            ButtonUIHelper.notifyEvent(
                fragment.activity,
                fragment.sdk,
                fragment.eventHelper,
                "SDK_LIST_CONTINUE_WITHOUT_ACCEPTING",
                TvDataUtils.getInstance()
            )
            return true
        } else {
            return super.performAccessibilityAction(host, action, args)
        }
    }
}
