/*
 * Reacts to lifecycle events of a host on behalf of the preference-center fragment, and acts only
 * on ON_RESUME. Variant 0 passes the resume on to the group detail fragment through onHostResumed.
 * Other variants choose one view of the group detail screen and mark it important for
 * accessibility. They then post DelayedViewAction variant 7 on that view to run after 1000 ms.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments;

import android.view.View;

import com.lansano.otpublishers.headless.UI.TVUI.fragments.DelayedViewAction;

import java.util.WeakHashMap;

import org.json.JSONObject;

import unnamed.LifecycleEvent;
import unnamed.LifecycleHost;
import unnamed.StateChangeObserver;
import unnamed.ViewAccessibilityUtils;

public final class ResumeLifecycleObserver2 implements StateChangeObserver {
    public final byte variant;
    public final TvPreferenceCenterFragment fragment;

    public ResumeLifecycleObserver2(TvPreferenceCenterFragment tvPreferenceCenterFragment, byte variant) {
        this.variant = variant;
        this.fragment = tvPreferenceCenterFragment;
    }

    @Override // unnamed.StateChangeObserver
    public final void onStateChanged(LifecycleHost lifecycleHost, LifecycleEvent event) {
        int i = this.variant;
        TvPreferenceCenterFragment fragment = this.fragment;
        switch (i) {
            case 0:
                // Every other event is ignored.
                if (event == LifecycleEvent.ON_RESUME) {
                    TvGroupDetailFragment tvGroupDetailFragment = fragment.groupDetailFragment;
                    tvGroupDetailFragment.onHostResumed();
                    break;
                }
                break;
            default:
                if (event == LifecycleEvent.ON_RESUME) {
                    TvGroupDetailFragment tvGroupDetailFragment2 = fragment.groupDetailFragment;
                    // Nothing happens while groupDetailFragment is null; once it is set, its
                    // groupData and the views checked below must be non-null.
                    if (tvGroupDetailFragment2 != null) {
                        JSONObject jSONObject = tvGroupDetailFragment2.groupData;
                        // Pick the first visible view to receive accessibility focus
                        View focusView = null;
                        // Order of preference: the partners link when the group data flags
                        // IS_PARTNERS_LINK, otherwise the first of primaryToggleView,
                        // secondaryToggleView and detailTextView whose visibility is 0. For
                        // example, a hidden primary toggle and a visible secondary toggle selects
                        // the secondary toggle.
                        if (jSONObject.optBoolean("IS_PARTNERS_LINK")) {
                            focusView = tvGroupDetailFragment2.partnersLinkView;
                        } else {
                            View primaryToggleView = tvGroupDetailFragment2.primaryToggleView;
                            if (primaryToggleView.getVisibility() == 0) {
                                focusView = tvGroupDetailFragment2.primaryToggleView;
                            } else {
                                View secondaryToggleView = tvGroupDetailFragment2.secondaryToggleView;
                                if (secondaryToggleView.getVisibility() == 0) {
                                    focusView = tvGroupDetailFragment2.secondaryToggleView;
                                } else {
                                    View detailTextView = tvGroupDetailFragment2.detailTextView;
                                    if (detailTextView.getVisibility() == 0) {
                                        focusView = tvGroupDetailFragment2.detailTextView;
                                    }
                                }
                            }
                        }
                        // When the group has no partners link and none of the three views is
                        // visible, no view is prepared.
                        if (focusView != null) {
                            WeakHashMap trackedViews = ViewAccessibilityUtils.trackedViews;
                            // The view is marked important for accessibility before the delayed
                            // action is posted, so it is already exposed to services when that
                            // action runs one second later.
                            focusView.setImportantForAccessibility(1);
                            focusView.postDelayed(new DelayedViewAction(focusView, (byte) 7), 1000L);
                            break;
                        }
                    }
                }
                break;
        }
    }
}
