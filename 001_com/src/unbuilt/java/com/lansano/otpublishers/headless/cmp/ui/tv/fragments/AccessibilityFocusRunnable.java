/*
 * Moves accessibility focus onto a view held by the preference-center fragment: variant 0 targets
 * primaryFocusView and any other variant targets secondaryFocusView.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments;

import android.view.View;

public final class AccessibilityFocusRunnable implements Runnable {
    public final byte variant;
    public final TvPreferenceCenterMainFragment fragment;

    public AccessibilityFocusRunnable(TvPreferenceCenterMainFragment tvPreferenceCenterMainFragment, byte variant) {
        this.variant = variant;
        this.fragment = tvPreferenceCenterMainFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.variant;
        TvPreferenceCenterMainFragment fragment = this.fragment;
        switch (i) {
            case 0:
                // The view is read when the runnable runs, not at construction, so it is whatever
                // the fragment holds at that moment; it must be non-null by then.
                View v = fragment.primaryFocusView;
                // 64 is AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS
                v.performAccessibilityAction(64, null);
                break;
            default:
                View v2 = fragment.secondaryFocusView;
                v2.performAccessibilityAction(64, null);
                break;
        }
    }
}
