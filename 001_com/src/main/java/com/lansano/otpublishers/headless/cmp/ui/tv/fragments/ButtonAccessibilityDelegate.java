/*
 * Catches the accessibility click on banner buttons and turns it into a call on the banner
 * fragment's navigation listener. The variant byte picks the target: 0 calls the listener's
 * onShowPreferenceCenter(), 1 to 4 send navigation events 11, 12, 15 and 16, and any other value
 * sends 13. Every action other than a click goes to the platform's default handling, and that
 * handler's result is returned.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class ButtonAccessibilityDelegate extends View.AccessibilityDelegate {
    public final byte variant;
    public final BannerTvFragment fragment;

    public ButtonAccessibilityDelegate(BannerTvFragment bannerTvFragment, byte variant) {
        this.variant = variant;
        this.fragment = bannerTvFragment;
    }

    @Override // android.view.View.AccessibilityDelegate
    public final boolean performAccessibilityAction(View host, int i, Bundle bundle) {
        // The variant is fixed per instance, so each button needs its own delegate built with the
        // matching byte.
        int i2 = this.variant;
        BannerTvFragment fragment = this.fragment;
        boolean z2 = true;
        switch (i2) {
            case 0:
                if (i != AccessibilityNodeInfo.ACTION_CLICK) {
                    z2 = super.performAccessibilityAction(host, i, bundle);
                } else {
                    // The listener is read on each click, so a listener attached after this
                    // delegate was set is still used. When it is null the click does nothing but
                    // is still reported as handled, because z2 stays true.
                    BannerTvFragment.BannerTVActionListener tvNavigationListener = fragment.getListener();
                    if (tvNavigationListener != null) {
                        tvNavigationListener.onShowPreferenceCenter();
                    }
                }
                return z2;
            case 1:
                if (i != AccessibilityNodeInfo.ACTION_CLICK) {
                    z2 = super.performAccessibilityAction(host, i, bundle);
                } else {
                    BannerTvFragment.BannerTVActionListener tvNavigationListener2 = fragment.getListener();
                    if (tvNavigationListener2 != null) {
                        tvNavigationListener2.onAction(11);
                    }
                }
                return z2;
            case 2:
                if (i != AccessibilityNodeInfo.ACTION_CLICK) {
                    z2 = super.performAccessibilityAction(host, i, bundle);
                } else {
                    BannerTvFragment.BannerTVActionListener tvNavigationListener3 = fragment.getListener();
                    if (tvNavigationListener3 != null) {
                        tvNavigationListener3.onAction(12);
                    }
                }
                return z2;
            case 3:
                if (i != AccessibilityNodeInfo.ACTION_CLICK) {
                    z2 = super.performAccessibilityAction(host, i, bundle);
                } else {
                    BannerTvFragment.BannerTVActionListener tvNavigationListener4 = fragment.getListener();
                    if (tvNavigationListener4 != null) {
                        tvNavigationListener4.onAction(15);
                    }
                }
                return z2;
            case 4:
                if (i != AccessibilityNodeInfo.ACTION_CLICK) {
                    z2 = super.performAccessibilityAction(host, i, bundle);
                } else {
                    BannerTvFragment.BannerTVActionListener tvNavigationListener5 = fragment.getListener();
                    if (tvNavigationListener5 != null) {
                        tvNavigationListener5.onAction(16);
                    }
                }
                return z2;
            // Any variant above 4 lands here, so an unexpected byte still sends event 13 rather
            // than failing.
            default:
                if (i != AccessibilityNodeInfo.ACTION_CLICK) {
                    z2 = super.performAccessibilityAction(host, i, bundle);
                } else {
                    BannerTvFragment.BannerTVActionListener tvNavigationListener6 = fragment.getListener();
                    if (tvNavigationListener6 != null) {
                        tvNavigationListener6.onAction(13);
                    }
                }
                return z2;
        }
    }
}
