/*
 * Sends a D-pad key on a preference-center view to one of two fragment handlers, picked by the
 * variant byte set at construction. Variant 0 calls handleDpadLeft and any other value calls
 * handleConsentToggle. The key is first passed through CmpUtils.mapKeyCode, and the event is
 * consumed only when the mapped code is 21.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments;

import android.view.KeyEvent;
import android.view.View;

import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils;

public final class DpadLeftKeyListener implements View.OnKeyListener {
    public final byte variant;
    public final TvPreferenceCenterMainFragment fragment;

    public DpadLeftKeyListener(TvPreferenceCenterMainFragment tvPreferenceCenterMainFragment, byte variant) {
        this.variant = variant;
        this.fragment = tvPreferenceCenterMainFragment;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        int i2 = this.variant;
        boolean z = false;
        TvPreferenceCenterMainFragment fragment = this.fragment;
        switch (i2) {
            case 0:
                // 21 is KeyEvent.KEYCODE_DPAD_LEFT
                if (CmpUtils.mapKeyCode(i, keyEvent) == 21) {
                    fragment.handleDpadLeft();
                    z = true;
                }
                // Returning false for every other key leaves it to the view's default handling and
                // to any other listeners.
                return z;
            default:
                if (CmpUtils.mapKeyCode(i, keyEvent) == 21) {
                    fragment.handleConsentToggle();
                    z = true;
                }
                return z;
        }
    }
}
