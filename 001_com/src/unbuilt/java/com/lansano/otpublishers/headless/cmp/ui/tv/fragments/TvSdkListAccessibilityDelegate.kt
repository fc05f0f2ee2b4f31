/*
 * Gives the SDK list fragment's controls accessibility click handling, with the kind byte naming
 * the control the delegate is attached to. A click, action 16
 * (AccessibilityNodeInfo.ACTION_CLICK), runs the matching owner call: an alphabet filter, a
 * confirm or bulk action, a dismissal, or a banner dismissal reported with an SDK_LIST event name
 * and consent data. Other actions go to the platform delegate.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvConsentDataProvider

class TvSdkListAccessibilityDelegate(
    val owner: SdkListFragment,
    val kind: Byte
) : View.AccessibilityDelegate() {
    /**
     * Only kinds 2 and 9 add the click action to their node, though the other kinds still react to
     * clicks in performAccessibilityAction.
     */
    override fun onInitializeAccessibilityNodeInfo(view: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, info)
        when (kind.toInt()) {
            2 -> {
                info.addAction(16)
                Unit
            }
            9 -> {
                info.addAction(16)
                Unit
            }
            else -> Unit
        }
    }

    /**
     * Each kind handles only action 16 itself and returns true to consume it, and every other
     * action returns the superclass result. The else branch catches every unlisted value and
     * applies the A_F filter.
     */
    override fun performAccessibilityAction(view: View, i: Int, bundle: Bundle?): Boolean = when (kind.toInt()) {
        0 -> if (i == 16) {
            owner.filterByAlphabet(owner.filterAlphabetGL, "G_L")
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        1 -> if (i == 16) {
            owner.filterByAlphabet(owner.filterAlphabetMR, "M_R")
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        // This kind dismisses on a click and then still returns the superclass result rather than
        // true.
        2 -> {
            if (i == 16) {
                owner.dismiss()
            }
            super.performAccessibilityAction(view, i, bundle)
        }
        3 -> if (i == 16) {
            owner.filterByAlphabet(owner.filterAlphabetSZ, "S_Z")
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        4 -> if (i == 16) {
            owner.confirmSdkList()
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        // Kinds 5 to 7 pair each label with its own code: 41 with Allow All, 42 with Reject All,
        // 43 with Confirm.
        5 -> if (i == 16) {
            owner.onSdkListAction(41, "SDKList - Allow All")
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        6 -> if (i == 16) {
            owner.onSdkListAction(42, "SDKList - Reject All")
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        7 -> if (i == 16) {
            owner.onSdkListAction(43, "SDKList - Confirm")
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        8 -> if (i == 16) {
            // Consent data is fetched from TvConsentDataProvider at click time, while the vendor
            // list delegate passes the owner's stored dataProvider.
            CmpUtils.dismissBannerAndNotify(owner.activity, owner.otPublishersHeadlessSDK, owner.otConfig, "SDK_LIST_CONTINUE_WITHOUT_ACCEPTING", TvConsentDataProvider.getConsentData())
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        9 -> if (i == 16) {
            CmpUtils.dismissBannerAndNotify(owner.activity, owner.otPublishersHeadlessSDK, owner.otConfig, "SDK_LIST_CLOSE", TvConsentDataProvider.getConsentData())
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        else -> if (i == 16) {
            owner.filterByAlphabet(owner.filterAlphabetAF, "A_F")
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
    }
}
