/*
 * Makes a fragment control announce itself to accessibility services as a checkable checkbox whose
 * checked state follows one of the fragment's compound buttons. It extends
 * AccessibilityDelegateWrapper. The wrapped originalDelegate fills the node first, and then
 * checkable, checked and class name are overridden through the BoundsProvider wrapper. Variant 0
 * reads stateCheckBox as it is, while variants 1 and 2 report the opposite of onToggle and
 * offToggle.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import unnamed.AccessibilityDelegateWrapper;
import unnamed.BoundsProvider;

public final class ToggleAccessibilityDelegate extends AccessibilityDelegateWrapper {
    public final byte variant;
    public final TvPreferenceCenterMainFragment fragment;

    public ToggleAccessibilityDelegate(TvPreferenceCenterMainFragment tvPreferenceCenterMainFragment, byte variant) {
        super();
        this.variant = variant;
        this.fragment = tvPreferenceCenterMainFragment;
    }

    @Override // unnamed.AccessibilityDelegateWrapper
    public final void onInitializeNodeInfo(View host, BoundsProvider info) {
        int i = this.variant;
        TvPreferenceCenterMainFragment fragment = this.fragment;
        switch (i) {
            case 0:
                View.AccessibilityDelegate accessibilityDelegate = this.originalDelegate;
                // The original delegate fills the node first, so the settings that follow replace
                // its values instead of being replaced by them.
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, info.nodeInfo);
                info.setCheckable(true);
                CompoundButton checkBox = fragment.stateCheckBox;
                info.setChecked(checkBox.isChecked());
                // Reporting the CheckBox class name makes services describe the host as a checkbox
                // whatever its actual widget type.
                info.setClassName(CheckBox.class.getName());
                break;
            case 1:
                View.AccessibilityDelegate accessibilityDelegate2 = this.originalDelegate;
                accessibilityDelegate2.onInitializeAccessibilityNodeInfo(host, info.nodeInfo);
                info.setCheckable(true);
                CompoundButton onToggle = fragment.onToggle;
                // Inverted: an unchecked onToggle gives a checked node, e.g. isChecked false leads
                // to setChecked(true).
                info.setChecked(!onToggle.isChecked());
                info.setClassName(CheckBox.class.getName());
                break;
            default:
                View.AccessibilityDelegate accessibilityDelegate3 = this.originalDelegate;
                accessibilityDelegate3.onInitializeAccessibilityNodeInfo(host, info.nodeInfo);
                info.setCheckable(true);
                CompoundButton offToggle = fragment.offToggle;
                info.setChecked(!offToggle.isChecked());
                info.setClassName(CheckBox.class.getName());
                break;
        }
    }
}
