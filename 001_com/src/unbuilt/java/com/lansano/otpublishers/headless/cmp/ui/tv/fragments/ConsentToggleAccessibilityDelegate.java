/*
 * Presents preference-center consent controls to accessibility services as checkable checkboxes
 * and sends their accessibility clicks to the fragment's handlers. Variant 0 serves the consent
 * toggle. It builds the node with a click action and the checkbox class. Only while accessibility
 * is enabled and the device passes the UI-mode and manufacturer check does it report the toggle's
 * state and send clicks to handleConsentToggle. Variants 1, 2 and higher keep the default node and
 * send clicks to handleCheckBoxClick, handleOnToggleClick and handleOffToggleClick.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments;

import android.app.UiModeManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class ConsentToggleAccessibilityDelegate extends View.AccessibilityDelegate {
    public final byte variant;
    public final TvPreferenceCenterMainFragment fragment;

    public ConsentToggleAccessibilityDelegate(TvPreferenceCenterMainFragment tvPreferenceCenterMainFragment, byte variant) {
        this.variant = variant;
        this.fragment = tvPreferenceCenterMainFragment;
    }

    @Override // android.view.View.AccessibilityDelegate
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        switch (this.variant) {
            case 0:
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Advertising the click action lets services offer activation on this node; the
                // activation then arrives in performAccessibilityAction below.
                info.addAction(16);
                info.setCheckable(true);
                info.setClassName(CheckBox.class.getName());
                TvPreferenceCenterMainFragment tvPreferenceCenterMainFragment = this.fragment;
                Context context = tvPreferenceCenterMainFragment.context;
                Object systemService = context.getSystemService("accessibility");
                AccessibilityManager accessibilityManager = (AccessibilityManager) systemService;
                // When the manager is disabled the checked state is never set, so the node is
                // checkable but reported as not checked.
                AccessibilityManager accessibilityManager2 = accessibilityManager.isEnabled() ? accessibilityManager : null;
                if (accessibilityManager2 != null) {
                    Context context2 = tvPreferenceCenterMainFragment.context;
                    Object systemService2 = context2.getSystemService("uimode");
                    // Mode type 4 is a television; the checked state is not reported on Amazon TV devices
                    if (((UiModeManager) systemService2).getCurrentModeType() != 4 || !kotlin.text.c.j(Build.MANUFACTURER, "Amazon", true)) {
                        CompoundButton consentToggle = tvPreferenceCenterMainFragment.consentToggle;
                        // The state is read each time the node is built, so a service sees the
                        // toggle's current position on every refresh.
                        info.setChecked(consentToggle.isChecked());
                    }
                }
                break;
            default:
                super.onInitializeAccessibilityNodeInfo(host, info);
                break;
        }
    }

    @Override // android.view.View.AccessibilityDelegate
    public final boolean performAccessibilityAction(View host, int i, Bundle bundle) {
        boolean z;
        int i2 = this.variant;
        TvPreferenceCenterMainFragment tvPreferenceCenterMainFragment = this.fragment;
        // Starts as handled; only the paths that fall through to the superclass replace it with
        // the platform's result.
        z = true;
        switch (i2) {
            case 0:
                Context context = tvPreferenceCenterMainFragment.context;
                Object systemService = context.getSystemService("accessibility");
                AccessibilityManager accessibilityManager = (AccessibilityManager) systemService;
                AccessibilityManager accessibilityManager2 = accessibilityManager.isEnabled() ? accessibilityManager : null;
                if (accessibilityManager2 != null) {
                    Context context2 = tvPreferenceCenterMainFragment.context;
                    Object systemService2 = context2.getSystemService("uimode");
                    // On Amazon TV devices the click falls through to the default handling
                    if ((((UiModeManager) systemService2).getCurrentModeType() != 4 || !kotlin.text.c.j(Build.MANUFACTURER, "Amazon", true)) && i == 16) {
                        // This branch needs accessibility enabled, the device check passed and a
                        // click action. For example, a click with accessibility off skips it and
                        // goes to the default handling at the end.
                        tvPreferenceCenterMainFragment.handleConsentToggle();
                        return z;
                    }
                }
                z = super.performAccessibilityAction(host, i, bundle);
                return z;
            case 1:
                // Unlike variant 0, these variants check neither accessibility state nor device
                // type: a click always goes to the fragment and is reported as handled.
                if (i == 16) {
                    tvPreferenceCenterMainFragment.handleCheckBoxClick();
                } else {
                    z = super.performAccessibilityAction(host, i, bundle);
                }
                return z;
            case 2:
                if (i == 16) {
                    tvPreferenceCenterMainFragment.handleOnToggleClick();
                } else {
                    z = super.performAccessibilityAction(host, i, bundle);
                }
                return z;
            default:
                if (i == 16) {
                    tvPreferenceCenterMainFragment.handleOffToggleClick();
                } else {
                    z = super.performAccessibilityAction(host, i, bundle);
                }
                return z;
        }
    }
}
