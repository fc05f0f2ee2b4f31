/*
 * View binding holder for a layout rooted at a CoordinatorLayout, keeping the root, a nested
 * IncludedLayoutBinding and a second CoordinatorLayout reference; it only stores what its
 * constructor receives, and getRoot returns rootView.
 */
package com.lansano.otpublishers.headless.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class CoordinatorBinding implements ViewBinding {

    public final CoordinatorLayout rootView;

    public final IncludedLayoutBinding includedBinding;

    public final CoordinatorLayout coordinatorLayout;

    public CoordinatorBinding(CoordinatorLayout rootView, IncludedLayoutBinding includedBinding, CoordinatorLayout coordinatorLayout) {
        this.rootView = rootView;
        this.includedBinding = includedBinding;
        this.coordinatorLayout = coordinatorLayout;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
