/*
 * Routes accessibility click actions on a consent view into the fragment's consent state, either
 * toggling the single consent checkbox or selecting accept and clearing save, and persists the
 * result through storeConsentChanges. The node advertises a click action so accessibility services
 * offer it, and all other actions get default handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.Internal.Helper.BooleanLogHelper

/**
 * The fragment's checkbox fields must be set before any click arrives, since they are dereferenced
 * with !!.
 */
class CheckBoxAccessibilityDelegate2(val fragment: ConsentFragment) :
    View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {

        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            with(fragment) {

                // single consent checkbox is shown
                if (useConsentCheckBox) {

                    // toggle the consent checkbox
                    val checked = !checkboxConsentToSell!!.isChecked
                    checkboxConsentToSell!!.isChecked = checked
                    BooleanLogHelper.log("updateStatusForConsentCheckBox: ", checked, logTag, 3)

                    storeConsentChanges(checked)

                // accept / save buttons are shown instead
                } else {

                    // select the accept option unless it is already selected
                    if (!checkboxAcceptAll!!.isChecked) {
                        // If accept is already checked, nothing is stored, so repeated clicks
                        // change nothing.
                        storeConsentChanges(true)
                        checkboxAcceptAll!!.isChecked = true
                        checkboxSaveConsent!!.isChecked = false
                    }
                }
                // The click is reported as handled without calling super, so the host's own click
                // handling does not run.
                return true
            }
        }
        return super.performAccessibilityAction(host, action, args)
    }

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
    }
}
