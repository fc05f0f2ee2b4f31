/*
 * View binding holder for a CoordinatorLayout root with a nested PanelLayoutBinding and a
 * LinearLayout; each field is set once in the constructor, and getRoot returns rootView. Only
 * rootView is annotated @NonNull.
 */
package com.lansano.otpublishers.headless.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class CoordinatorLinearBinding implements ViewBinding {

    public final CoordinatorLayout rootView;

    public final PanelLayoutBinding panelBinding;

    public final LinearLayout linearLayout;

    public CoordinatorLinearBinding(@NonNull CoordinatorLayout rootView, PanelLayoutBinding panelBinding, LinearLayout linearLayout) {
        this.rootView = rootView;
        this.panelBinding = panelBinding;
        this.linearLayout = linearLayout;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
