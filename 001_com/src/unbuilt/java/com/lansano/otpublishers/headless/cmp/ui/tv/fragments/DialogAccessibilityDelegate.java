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

import com.lansano.otpublishers.headless.Internal.Helper.UiHelper;
import com.lansano.otpublishers.headless.UI.UIProperty.FilterUiProperty;
import com.lansano.otpublishers.headless.UI.adapter.FilterListAdapter;

import java.util.ArrayList;

public final class DialogAccessibilityDelegate extends View.AccessibilityDelegate {
    public final byte variant;
    public final PurposeFilterFragment fragment;

    public DialogAccessibilityDelegate(PurposeFilterFragment purposeFilterFragment, byte variant) {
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
        PurposeFilterFragment fragment = this.fragment;
        switch (i2) {
            case 0:
                // 16 is AccessibilityNodeInfo.ACTION_CLICK
                if (i != 16) {
                    return super.performAccessibilityAction(host, i, bundle);
                }
                // With no selection list or no SDK list fragment the filters are not applied, but
                // the dialog is still dismissed and the click is reported as handled.
                ArrayList<String> selectedFilters = fragment.selectedFilters;
                if (selectedFilters != null) {
                    SdkListFragment sdkListFragment = fragment.sdkListFragment;
                    if (sdkListFragment != null) {
                        sdkListFragment.applyFilters(selectedFilters);
                    }
                }
                fragment.dismiss();
                return true;
            case 1:
                if (i != 16) {
                    return super.performAccessibilityAction(host, i, bundle);
                }
                FilterListAdapter filterAdapter = fragment.filterAdapter;
                if (filterAdapter != null) {
                    // Replacing selectedItems with an empty list clears the adapter's selection,
                    // and notifyDataSetChanged then rebinds every row so no item still shows as
                    // selected.
                    filterAdapter.selectedItems = new ArrayList<>();
                }
                RecyclerView.Adapter<?> adapter = fragment.filterAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The fragment's own selection is reset to an empty list, not null, so a later
                // apply click still calls applyFilters, this time with an empty list.
                fragment.selectedFilters = new ArrayList<>();
                // Without an activity no message is shown, but the selection is cleared either
                // way.
                FragmentActivity activity = fragment.activity;
                if (activity != null) {
                    FilterUiProperty uiProperty = PurposeFilterFragment.uiProperty;
                    // The message comes from the static uiProperty; when that object or its
                    // clearedMessage is null, an empty string is shown instead.
                    String str = uiProperty != null ? uiProperty.clearedMessage : null;
                    if (str == null) {
                        str = "";
                    }
                    UiHelper.showMessage(activity, str);
                }
                return true;
            default:
                if (i != 16) {
                    return super.performAccessibilityAction(host, i, bundle);
                }
                fragment.dismiss();
                return true;
        }
    }
}
