/*
 * On an accessibility click, reads the vendor's legIntClaim link from the "urls" object of
 * vendorJson and the vendor's "policyUrl", then passes both to fragment.openLegIntClaim.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.View.AccessibilityDelegate
import android.view.accessibility.AccessibilityNodeInfo

class LegIntClaimAccessibilityDelegate(val fragment: IabVendorDetailFragment) :
        AccessibilityDelegate() {

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // A missing vendorJson or "urls" object gives null, and org.json optString gives an
            // empty string for an absent key, so openLegIntClaim may receive either null or empty
            // values.
            val legIntClaimUrl: String? =
                fragment.vendorJson?.optJSONObject("urls")?.optString("legIntClaim")
            val vendorUrl: String? = fragment.vendorJson?.optString("policyUrl")
            fragment.openLegIntClaim(legIntClaimUrl, vendorUrl)
            return true
        } else {
            return super.performAccessibilityAction(host, action, args)
        }
    }
}
