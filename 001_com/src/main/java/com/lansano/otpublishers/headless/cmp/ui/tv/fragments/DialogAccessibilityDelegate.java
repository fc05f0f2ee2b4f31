/*
 * Handles accessibility clicks on the buttons of the purpose filter dialog, so they act like the
 * dialog's own controls. Variant 0 applies the selected filters to the SDK list and dismisses the
 * dialog. Variant 1 clears all selections and shows a cleared message, and any other variant just
 * dismisses. Only variant 2 adds a click action to its node, and non-click actions always go to
 * the default handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lansano.otpublishers.headless.accessibility.AccessibilityAnnouncer;
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty;
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.TvFilterAdapter;

import java.util.ArrayList;

public final class DialogAccessibilityDelegate extends View.AccessibilityDelegate {
    public final byte variant;
    public final TvVendorListFilterFragment fragment;

    public DialogAccessibilityDelegate(TvVendorListFilterFragment purposeFilterFragment, byte variant) {
        this.variant = variant;
        this.fragment = purposeFilterFragment;
    }

    @Override // android.view.View.AccessibilityDelegate
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        int i = this.variant;
        switch (i) {
            case 2:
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
        TvVendorListFilterFragment fragment = this.fragment;
        switch (i2) {
            case 0:
                if (i != AccessibilityNodeInfo.ACTION_CLICK) {
                    return super.performAccessibilityAction(host, i, bundle);
                }
                // With no selection list or no SDK list fragment the filters are not applied, but
                // the dialog is still dismissed and the click is reported as handled.
                ArrayList<Object> selectedFilters = fragment.getSelectedCategories();
                if (selectedFilters != null) {
                    TvVendorListFilterFragment.FilterSelectionListener sdkListFragment = fragment.getListener();
                    if (sdkListFragment != null) {
                        sdkListFragment.onFiltersSelected(selectedFilters);
                    }
                }
                fragment.dismiss();
                return true;
            case 1:
                if (i != AccessibilityNodeInfo.ACTION_CLICK) {
                    return super.performAccessibilityAction(host, i, bundle);
                }
                TvFilterAdapter filterAdapter = fragment.getAdapter();
                if (filterAdapter != null) {
                    // Replacing userSelectedCategories with an empty list clears the adapter's selection,
                    // and notifyDataSetChanged then rebinds every row so no item still shows as
                    // selected.
                    filterAdapter.setUserSelectedCategories(new ArrayList<>());
                }
                RecyclerView.Adapter<?> adapter = fragment.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The fragment's own selection is reset to an empty list, not null, so a later
                // apply click still calls onFiltersSelected, this time with an empty list.
                fragment.setSelectedCategories(new ArrayList<>());
                // Without an activity no message is shown, but the selection is cleared either
                // way.
                FragmentActivity activity = fragment.getHostActivity();
                if (activity != null) {
                    ConsentUIProperty uiProperty = TvVendorListFilterFragment.pcProperty;
                    // The message comes from the static pcProperty; when that object or its
                    // clearFilterAnnouncement is null, an empty string is shown instead.
                    String str = uiProperty != null ? uiProperty.getClearFilterAnnouncement() : null;
                    if (str == null) {
                        str = "";
                    }
                    AccessibilityAnnouncer.INSTANCE.announceWithDelayFromActivity(activity, str);
                }
                return true;
            default:
                if (i != AccessibilityNodeInfo.ACTION_CLICK) {
                    return super.performAccessibilityAction(host, i, bundle);
                }
                fragment.dismiss();
                return true;
        }
    }
}
