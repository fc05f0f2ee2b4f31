/*
 * View binding holder that pairs a CoordinatorLayout root with a nested ContentLayoutBinding; it
 * does no inflation or lookup itself, and getRoot returns the stored root.
 */
package com.lansano.otpublishers.headless.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class CoordinatorContentBinding implements ViewBinding {

    public final CoordinatorLayout rootView;

    public final ContentLayoutBinding contentBinding;

    public CoordinatorContentBinding(CoordinatorLayout rootView, ContentLayoutBinding contentBinding) {
        this.rootView = rootView;
        this.contentBinding = contentBinding;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
