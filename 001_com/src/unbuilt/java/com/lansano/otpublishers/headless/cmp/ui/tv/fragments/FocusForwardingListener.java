/*
 * Sends focus that a view gains back to the last focused item of the preference-center list.
 * Variant 0 scrolls the RecyclerView to lastFocusedPosition and posts a FocusRequestRunnable to
 * run after 500 ms, which focuses the item once it is laid out. Other variants call
 * restoreFocusToPosition directly. Focus loss (z false) is ignored by every variant.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;

public final class FocusForwardingListener implements View.OnFocusChangeListener {
    public final byte variant;
    public final TvPreferenceCenterFragment fragment;

    public FocusForwardingListener(TvPreferenceCenterFragment tvPreferenceCenterFragment, byte variant) {
        this.variant = variant;
        this.fragment = tvPreferenceCenterFragment;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        int i = this.variant;
        TvPreferenceCenterFragment fragment = this.fragment;
        switch (i) {
            case 0:
                if (z) {
                    OTLogger.d("TVPreferenceCenter", 3, "Forwarding focus to last RV item, called from details and subgroup list items.");
                    RecyclerView recyclerView = fragment.recyclerView;
                    // Scrolling first gives the row at lastFocusedPosition a view. The delayed
                    // runnable looks that view up by position, and the lookup returns null for a
                    // row that is not laid out.
                    recyclerView.scrollToPosition(fragment.lastFocusedPosition);
                    View view2 = fragment.recyclerView;
                    // FocusRequestRunnable variant 1 reads lastFocusedPosition when it runs, so a
                    // change during the 500 ms delay changes which item gets focus.
                    view2.postDelayed(new FocusRequestRunnable(fragment, (byte) 1), 500L);
                    break;
                }
                break;
            case 1:
                if (z) {
                    OTLogger.d("TVPreferenceCenter", 3, "Forwarding focus to last focused item, called from Button section.");
                    fragment.restoreFocusToPosition(fragment.lastFocusedPosition);
                    break;
                }
                break;
            default:
                if (z) {
                    OTLogger.d("TVPreferenceCenter", 3, "Forwarding focus to last focused item, called from RV item section.");
                    fragment.restoreFocusToPosition(fragment.lastFocusedPosition);
                    break;
                }
                break;
        }
    }
}
