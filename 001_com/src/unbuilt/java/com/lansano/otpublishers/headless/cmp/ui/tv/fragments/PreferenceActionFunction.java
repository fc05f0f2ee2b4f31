/*
 * A zero-argument function whose invoke performs one preference-center action, picked by the
 * variant byte. Variants 0, 1, 2 and any value above 4 send navigation events 21, 22, 14 and 23 to
 * the navigation listener. Variants 3 and 4 dismiss the banner through
 * CmpUtils.dismissBannerAndNotify, passing the continue-without-accepting or close event name and
 * the event data from TvConsentDataProvider. Every path returns Boolean.TRUE, even when the
 * listener or the activity is missing.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments;

import androidx.fragment.app.FragmentActivity;

import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils;
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvConsentDataProvider;

import kotlin.jvm.functions.Function0;

import unnamed.ArityLambda;

public final class PreferenceActionFunction extends ArityLambda implements Function0 {
    public final byte variant;
    public final TvPreferenceCenterFragment fragment;

    public PreferenceActionFunction(TvPreferenceCenterFragment tvPreferenceCenterFragment, byte variant) {
        super(0);
        this.variant = variant;
        this.fragment = tvPreferenceCenterFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.variant;
        TvPreferenceCenterFragment tvPreferenceCenterFragment = this.fragment;
        switch (i) {
            case 0:
                TvNavigationListener tvNavigationListener = tvPreferenceCenterFragment.navigationListener;
                if (tvNavigationListener != null) {
                    tvNavigationListener.onNavigationEvent(21);
                }
                // TRUE is returned even when no listener is attached, so the caller cannot tell
                // whether the event was sent.
                return Boolean.TRUE;
            case 1:
                TvNavigationListener tvNavigationListener2 = tvPreferenceCenterFragment.navigationListener;
                if (tvNavigationListener2 != null) {
                    tvNavigationListener2.onNavigationEvent(22);
                }
                return Boolean.TRUE;
            case 2:
                TvNavigationListener tvNavigationListener3 = tvPreferenceCenterFragment.navigationListener;
                if (tvNavigationListener3 != null) {
                    tvNavigationListener3.onNavigationEvent(14);
                }
                return Boolean.TRUE;
            case 3:
                // getActivity returns null once the fragment is detached; then nothing is
                // dismissed and nothing is reported to eventListener.
                FragmentActivity activity = tvPreferenceCenterFragment.getActivity();
                if (activity != null) {
                    // The string names the action that closed the UI; case 4 differs only in
                    // passing PREFERENCE_CENTER_CLOSE.
                    CmpUtils.dismissBannerAndNotify(activity, tvPreferenceCenterFragment.sdk, tvPreferenceCenterFragment.eventListener, "PREFERENCE_CENTER_CONTINUE_WITHOUT_ACCEPTING", TvConsentDataProvider.getEventData());
                }
                return Boolean.TRUE;
            case 4:
                FragmentActivity activity2 = tvPreferenceCenterFragment.getActivity();
                if (activity2 != null) {
                    CmpUtils.dismissBannerAndNotify(activity2, tvPreferenceCenterFragment.sdk, tvPreferenceCenterFragment.eventListener, "PREFERENCE_CENTER_CLOSE", TvConsentDataProvider.getEventData());
                }
                return Boolean.TRUE;
            // Variant 5 and any higher byte land here and send event 23.
            default:
                TvNavigationListener tvNavigationListener4 = tvPreferenceCenterFragment.navigationListener;
                if (tvNavigationListener4 != null) {
                    tvNavigationListener4.onNavigationEvent(23);
                }
                return Boolean.TRUE;
        }
    }
}
