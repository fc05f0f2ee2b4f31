/*
 * Brings focus back into the TV vendor list when a focus-guard view gains focus, with kind
 * choosing the route. Kind 0 scrolls the RecyclerView to lastFocusedPosition and posts a focus
 * runnable 500 ms later. Kinds 1 and 2 set the owner's forwardingFocus flag before calling
 * focusLastItem. Any other kind re-focuses the alphabet filter button named by selectedFilter.
 * Losing focus does nothing.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.util.Log
import android.view.View
import android.widget.Button
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.UI.TVUI.fragments.TvButtonFocusRunnable
import unnamed.VendorListFocusRunnable

class TvFocusForwardListener(
    val owner: VendorListTVFragment,
    val kind: Byte
) : View.OnFocusChangeListener {
    /**
     * forward is the hasFocus flag of the platform callback, so every branch acts only when the
     * view gains focus.
     */
    override fun onFocusChange(view: View, forward: Boolean) {
        when (kind.toInt()) {
            0 -> if (forward) {
                OTLogger.d("TVVendorList", Log.DEBUG, "Forwarding focus to last RV item, called from details and subgroup list items.")
                val f = owner
                f.vendorList.apply {
                    scrollToPosition(f.lastFocusedPosition)
                    postDelayed(VendorListFocusRunnable(this, f, 21), 500)
                }
            }
            1 -> if (forward) {
                OTLogger.d("TVVendorList", Log.DEBUG, "Forwarding focus to last focused item, called from Button section.")
                owner.forwardingFocus = true
                owner.focusLastItem()
            }
            2 -> if (forward) {
                OTLogger.d("TVVendorList", Log.DEBUG, "Forwarding focus to last focused item, called from RV item section.")
                owner.forwardingFocus = true
                owner.focusLastItem()
            }
            else -> if (forward) {
                OTLogger.d("TVVendorList", Log.DEBUG, "Forwarding focus to last focused item in filter section.")
                val f = owner
                var button: Button? = null
                // An unmatched selectedFilter leaves button null, so nothing is focused; for
                // example "M_R" selects filterAlphabetMR.
                when (f.selectedFilter) {
                    "A_F" -> button = f.filterAlphabetAF
                    "G_L" -> button = f.filterAlphabetGL
                    "M_R" -> button = f.filterAlphabetMR
                    "S_Z" -> button = f.filterAlphabetSZ
                }
                if (button != null) {
                    // Value 1 marks the button important for accessibility again before focus is
                    // posted 300 ms later.
                    button.setImportantForAccessibility(1)
                    button.postDelayed(TvButtonFocusRunnable(button, 2), 300)
                }
            }
        }
    }
}
