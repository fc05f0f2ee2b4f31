/*
 * Forwards a change on one of the switches of fragment d. Mode 0 passes the new state to
 * updateVendorConsent and any other mode passes it to updateVendorLegitInterest, both keyed by
 * "iab" and fragment.N. It then calls g.N with the matching switch (A or B), U, and S when checked
 * or T when not.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.widget.CompoundButton

import com.lansano.otpublishers.headless.Internal.Helper.g

class b(@JvmField val fragment: VendorDetailFragment, @JvmField val mode: Byte): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (mode) {
            0.toByte() -> {
                // A null fragment.N is sent as an empty string, so the update still runs without
                // an id.
                fragment.headlessSdk?.updateVendorConsent("iab", fragment.vendorId ?: "", isChecked)
                if (isChecked) {
                    // Y is only tested for null and its value is not passed on, so g.N is skipped
                    // entirely while Y is null.
                    fragment.uiHelper?.let { g.N(fragment.requireContext(), fragment.vdConsentToggle, fragment.toggleColor, fragment.consentOnColor) }
                } else {
                    fragment.uiHelper?.let { g.N(fragment.requireContext(), fragment.vdConsentToggle, fragment.toggleColor, fragment.consentOffColor) }
                }
            }
            else -> {
                fragment.headlessSdk?.updateVendorLegitInterest("iab", fragment.vendorId ?: "", isChecked)
                if (isChecked) {
                    fragment.uiHelper?.let { g.N(fragment.requireContext(), fragment.vdLIToggle, fragment.toggleColor, fragment.consentOnColor) }
                } else {
                    fragment.uiHelper?.let { g.N(fragment.requireContext(), fragment.vdLIToggle, fragment.toggleColor, fragment.consentOffColor) }
                }
            }
        }
    }
}
