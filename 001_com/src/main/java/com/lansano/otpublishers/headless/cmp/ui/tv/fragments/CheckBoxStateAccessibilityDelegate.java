/*
 * Presents group-detail consent controls to accessibility services as checkable checkboxes whose
 * checked state comes from one of the fragment's compound buttons. On each call the wrapped
 * originalDelegate builds the node first; then checkable, checked and the CheckBox class name are
 * set through the BoundsProvider wrapper. Variants 0 and 1 report consentSwitch and
 * consentOffRadio as they are and treat a null button as unchecked. Variants 2, 3 and above report
 * the inverse of secondarySwitch, consentOnRadio and consentOffRadio.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class CheckBoxStateAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final byte variant;
    public final TvGroupDetailFragment fragment;

    public CheckBoxStateAccessibilityDelegate(TvGroupDetailFragment tvGroupDetailFragment, byte variant) {
        super();
        this.variant = variant;
        this.fragment = tvGroupDetailFragment;
    }

    @Override // androidx.core.view.AccessibilityDelegateCompat
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        int i = this.variant;
        TvGroupDetailFragment fragment = this.fragment;
        switch (i) {
            case 0:
                View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate();
                // The original delegate fills the node first, so the checkbox fields set
                // afterwards take precedence over its values.
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, info.unwrap());
                info.setCheckable(true);
                CompoundButton button = fragment.getConsentCheckBox();
                // A null switch is reported as unchecked instead of throwing.
                info.setChecked(button != null && button.isChecked());
                info.setClassName(CheckBox.class.getName());
                break;
            case 1:
                View.AccessibilityDelegate accessibilityDelegate2 = new View.AccessibilityDelegate();
                accessibilityDelegate2.onInitializeAccessibilityNodeInfo(host, info.unwrap());
                info.setCheckable(true);
                CompoundButton button2 = fragment.getConsentOffToggle();
                info.setChecked(button2 != null && button2.isChecked());
                info.setClassName(CheckBox.class.getName());
                break;
            case 2:
                View.AccessibilityDelegate accessibilityDelegate3 = new View.AccessibilityDelegate();
                accessibilityDelegate3.onInitializeAccessibilityNodeInfo(host, info.unwrap());
                info.setCheckable(true);
                CompoundButton button3 = fragment.getLegIntCheckBox();
                // Reported inverted: an unchecked secondarySwitch gives a checked node. Unlike
                // variants 0 and 1 there is no null check here, so the button must exist.
                info.setChecked(!button3.isChecked());
                info.setClassName(CheckBox.class.getName());
                break;
            case 3:
                View.AccessibilityDelegate accessibilityDelegate4 = new View.AccessibilityDelegate();
                accessibilityDelegate4.onInitializeAccessibilityNodeInfo(host, info.unwrap());
                info.setCheckable(true);
                CompoundButton button4 = fragment.getConsentOnToggle();
                // Inverted too: a selected on radio is reported as unchecked.
                info.setChecked(!button4.isChecked());
                info.setClassName(CheckBox.class.getName());
                break;
            default:
                View.AccessibilityDelegate accessibilityDelegate5 = new View.AccessibilityDelegate();
                accessibilityDelegate5.onInitializeAccessibilityNodeInfo(host, info.unwrap());
                info.setCheckable(true);
                CompoundButton button5 = fragment.getConsentOffToggle();
                // Variant 4 and higher report the inverse of consentOffRadio, the opposite of what
                // variant 1 reports for the same radio. For example, a checked off radio gives
                // true for variant 1 and false here.
                info.setChecked(!button5.isChecked());
                info.setClassName(CheckBox.class.getName());
                break;
        }
    }
}
