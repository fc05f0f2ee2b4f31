/*
 * Turns accessibility clicks on group-detail controls into the same state changes and navigation
 * that their regular handlers perform. The variant byte fixes the role. Variants 0 and 1 send
 * detail navigation events 17 and 18 to the preference-center fragment. Variants 2 and 3 switch
 * consent on or off in either the switch layout or the radio layout. Variant 4 opens the
 * illustration details dialog, and 5 and above call the two link handlers. Only variants 2 and 3
 * add a click action to their node, and every non-click action falls through to the default
 * handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;

public final class FooterAccessibilityDelegate extends View.AccessibilityDelegate {
    public final byte variant;
    public final TvGroupDetailFragment fragment;

    public FooterAccessibilityDelegate(TvGroupDetailFragment tvGroupDetailFragment, byte variant) {
        this.variant = variant;
        this.fragment = tvGroupDetailFragment;
    }

    @Override // android.view.View.AccessibilityDelegate
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        int i = this.variant;
        switch (i) {
            case 2:
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Variants 2 and 3 advertise a click so services can activate the consent
                // controls; the other variants leave the node as the platform builds it.
                info.addAction(16);
                break;
            case 3:
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(16);
                break;
            default:
                super.onInitializeAccessibilityNodeInfo(host, info);
                break;
        }
    }

    @Override // android.view.View.AccessibilityDelegate
    public final boolean performAccessibilityAction(View host, int i, Bundle bundle) {
        int i2 = this.variant;
        boolean z = true;
        TvGroupDetailFragment fragment = this.fragment;
        switch (i2) {
            case 0:
                if (i == AccessibilityNodeInfo.ACTION_CLICK) {
                    // Precondition: preferenceCenterFragment is non-null by the time a click
                    // arrives, because it is used with no null check.
                    PreferenceCenterFragment preferenceCenterFragment = fragment.getNavigationListener();
                    preferenceCenterFragment.onDetailNavigationEvent(17);
                } else {
                    z = super.performAccessibilityAction(host, i, bundle);
                }
                return z;
            case 1:
                if (i == AccessibilityNodeInfo.ACTION_CLICK) {
                    PreferenceCenterFragment preferenceCenterFragment = fragment.getNavigationListener();
                    preferenceCenterFragment.onDetailNavigationEvent(18);
                } else {
                    z = super.performAccessibilityAction(host, i, bundle);
                }
                return z;
            case 2:
                if (i == AccessibilityNodeInfo.ACTION_CLICK) {
                    // isToggleLayout picks between a single switch that flips on each click and a
                    // pair of radio buttons, where this control only turns consent on.
                    if (fragment.getConsentToggleEnabled()) {
                        CompoundButton button = fragment.getConsentCheckBox();
                        // The new state is the inverse of the current one, e.g. checked true
                        // becomes false. That same value is set on the switch, logged and passed
                        // to updateConsentStatus, so all three agree.
                        boolean checked = !button.isChecked();
                        CompoundButton button1 = fragment.getConsentCheckBox();
                        button1.setChecked(checked);
                        com.lansano.otpublishers.headless.Internal.Helper.BooleanLogHelper.log("updateStatusForConsentCheckBox: ", checked,
                                fragment.getLogTag(), 3);
                        fragment.updateGroupConsent(checked);
                    } else {
                        CompoundButton button = fragment.getConsentOnToggle();
                        // A click on an on radio that is already selected does nothing but is
                        // still reported as handled. Otherwise the status is updated first, and
                        // then the radios are set to on and off so that exactly one is checked.
                        if (!button.isChecked()) {
                            fragment.updateGroupConsent(true);
                            CompoundButton button1 = fragment.getConsentOnToggle();
                            button1.setChecked(true);
                            CompoundButton button2 = fragment.getConsentOffToggle();
                            button2.setChecked(false);
                        }
                    }
                } else {
                    z = super.performAccessibilityAction(host, i, bundle);
                }
                return z;
            case 3:
                if (i == AccessibilityNodeInfo.ACTION_CLICK) {
                    // In the switch layout this variant only flips secondarySwitch; it does not
                    // call updateConsentStatus.
                    if (fragment.getConsentToggleEnabled()) {
                        CompoundButton button = fragment.getLegIntCheckBox();
                        CompoundButton button1 = fragment.getLegIntCheckBox();
                        button.setChecked(!button1.isChecked());
                    } else {
                        CompoundButton button = fragment.getConsentOffToggle();
                        // Mirrors the on case: consent is turned off only when the off radio is
                        // not already selected.
                        if (!button.isChecked()) {
                            fragment.updateGroupConsent(false);
                            CompoundButton button1 = fragment.getConsentOnToggle();
                            button1.setChecked(false);
                            CompoundButton button2 = fragment.getConsentOffToggle();
                            button2.setChecked(true);
                        }
                    }
                } else {
                    z = super.performAccessibilityAction(host, i, bundle);
                }
                return z;
            case 4:
                if (i == AccessibilityNodeInfo.ACTION_CLICK) {
                    FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                    // Looking up the tag first stops a second copy of the dialog from opening when
                    // a repeated click arrives while one is already added.
                    Fragment existing = childFragmentManager.findFragmentByTag("OT_IAB_ILLUSTRATION_DETAILS_TAG");
                    // Show the details dialog only when it is not already shown
                    if (existing == null || !existing.isAdded()) {
                        IllustrationDetailTVFragment detailsFragment = new IllustrationDetailTVFragment();
                        detailsFragment.setCategoryModel(fragment.getConsentData());
                        JSONObject groupData = fragment.getGroupData();
                        if (groupData != null) {
                            // refreshContent runs only when illustrationData was already non-null
                            // before this assignment; a null groupData leaves the dialog's data
                            // untouched.
                            boolean hadData = detailsFragment.getGroupObject() != null;
                            detailsFragment.setGroupObject(groupData);
                            if (hadData) {
                                detailsFragment.bindCategory();
                            }
                        }
                        // The same tag is used for showing and for the lookup above, which is what
                        // makes the duplicate check work.
                        detailsFragment.show(childFragmentManager, "OT_IAB_ILLUSTRATION_DETAILS_TAG");
                    }
                } else {
                    z = super.performAccessibilityAction(host, i, bundle);
                }
                return z;
            case 5:
                if (i == AccessibilityNodeInfo.ACTION_CLICK) {
                    fragment.openPartnersList();
                } else {
                    z = super.performAccessibilityAction(host, i, bundle);
                }
                return z;
            // Variant 6 and any higher byte land here and call onAlternateLinkClicked.
            default:
                if (i == AccessibilityNodeInfo.ACTION_CLICK) {
                    fragment.openSdkList();
                } else {
                    z = super.performAccessibilityAction(host, i, bundle);
                }
                return z;
        }
    }
}
