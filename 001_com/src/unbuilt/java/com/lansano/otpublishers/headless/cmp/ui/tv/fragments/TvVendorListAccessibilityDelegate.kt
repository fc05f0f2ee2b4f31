/*
 * Gives the TV vendor list fragment's controls accessibility click handling, with the kind byte
 * picking the control. On action 16 (AccessibilityNodeInfo.ACTION_CLICK), each kind calls the
 * owner to go back, filter by letter range, confirm, allow or reject all, or focus the list. Kinds
 * 8 and 9 instead dismiss the banner, reporting a VENDOR_LIST event name and the owner's
 * dataProvider. Other actions return the platform delegate's result.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils

class TvVendorListAccessibilityDelegate(
    val owner: VendorListTVFragment,
    val kind: Byte
) : View.AccessibilityDelegate() {
    /**
     * Kinds 0 and 9 advertise the click action on their node, and the other kinds leave the node
     * info as the superclass built it.
     */
    override fun onInitializeAccessibilityNodeInfo(view: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, info)
        when (kind.toInt()) {
            0 -> {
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
     * Every handled branch returns true to consume the click, and the else branch catches any
     * unlisted kind and applies the A_F filter.
     */
    override fun performAccessibilityAction(view: View, i: Int, bundle: Bundle?): Boolean = when (kind.toInt()) {
        0 -> if (i == 16) {
            // Value 2 hides the back view from accessibility services before the dialog goes away,
            // the same step the DPAD_CENTER key path takes.
            owner.vlBack.setImportantForAccessibility(2)
            owner.dismiss()
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        1 -> if (i == 16) {
            owner.filterByAlphabet(owner.filterAlphabetGL, "G_L")
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        2 -> if (i == 16) {
            owner.filterByAlphabet(owner.filterAlphabetMR, "M_R")
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        3 -> if (i == 16) {
            owner.filterByAlphabet(owner.filterAlphabetSZ, "S_Z")
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        4 -> if (i == 16) {
            owner.confirmVendorList()
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        5 -> if (i == 16) {
            // Kinds 5 to 7 pair each label with its own code: 31 with Allow All, 32 with Reject
            // All, 33 with Confirm.
            owner.onVendorListAction(31, "VendorList - Allow All")
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        6 -> if (i == 16) {
            owner.onVendorListAction(32, "VendorList - Reject All")
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        7 -> if (i == 16) {
            owner.onVendorListAction(33, "VendorList - Confirm")
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        8 -> if (i == 16) {
            // Kinds 8 and 9 differ only in the event name passed to dismissBannerAndNotify.
            CmpUtils.dismissBannerAndNotify(owner.activity, owner.otPublishersHeadlessSDK, owner.otConfig, "VENDOR_LIST_CONTINUE_WITHOUT_ACCEPTING", owner.dataProvider)
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        9 -> if (i == 16) {
            CmpUtils.dismissBannerAndNotify(owner.activity, owner.otPublishersHeadlessSDK, owner.otConfig, "VENDOR_LIST_CLOSE", owner.dataProvider)
            true
        } else {
            super.performAccessibilityAction(view, i, bundle)
        }
        10 -> if (i == 16) {
            // Kind 10 moves focus into the vendor list and changes no data.
            owner.focusVendorList()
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
