/*
 * Deferred focus work for the preference-center fragment, posted to a view's queue. Variant 0
 * marks deferredAccessibilityView as important for accessibility. Any other variant focuses the
 * list item at lastFocusedPosition and announces that focus.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FocusRequestRunnable implements Runnable {
    public final byte variant;
    public final TvPreferenceCenterFragment fragment;

    public FocusRequestRunnable(TvPreferenceCenterFragment tvPreferenceCenterFragment, byte variant) {
        this.variant = variant;
        this.fragment = tvPreferenceCenterFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.variant;
        TvPreferenceCenterFragment fragment = this.fragment;
        switch (i) {
            case 0:
                View view = fragment.deferredAccessibilityView;
                // 1 is View.IMPORTANT_FOR_ACCESSIBILITY_YES
                view.setImportantForAccessibility(1);
                break;
            default:
                RecyclerView recyclerView = fragment.recyclerView;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The position is read when the runnable runs. findViewByPosition returns null
                // when that row has no laid-out view, and in that case nothing is focused.
                View itemView = layoutManager.findViewByPosition(fragment.lastFocusedPosition);
                if (itemView != null) {
                    itemView.requestFocus();
                    // 8 is AccessibilityEvent.TYPE_VIEW_FOCUSED
                    itemView.sendAccessibilityEvent(8);
                    break;
                }
                break;
        }
    }
}
