/*
 * Opens the vendor's privacy policy through the fragment on an accessibility click; other actions
 * keep default handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class PrivacyPolicyAccessibilityDelegate(
    val fragment: IabVendorDetailFragment
) : View.AccessibilityDelegate() {

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // Both candidates come from vendorJson, as urls.privacy and policyUrl; a null
            // vendorJson makes both null, and a missing urls object nulls only the first.
            fragment.openPolicy(
                fragment.vendorJson?.optJSONObject("urls")?.optString("privacy"),
                fragment.vendorJson?.optString("policyUrl")
            )
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
