/*
 * Dismisses the preference bottom sheet when any dialog button is pressed; which button was
 * pressed is ignored.
 */
package com.lansano.otpublishers.headless.cmp;

import android.content.DialogInterface;

import com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.PreferenceCenterFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final BottomSheetDialogFragment dialog;

    /**
     * The fragment is stored under its base type, since only dismiss() is needed from it.
     */
    public DismissClickListener(PreferenceCenterFragment preferenceDialogFragment) {
        this.dialog = preferenceDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        BottomSheetDialogFragment baseBottomSheetFragment = this.dialog;
        // A null fragment turns the click into a no-op rather than a NullPointerException.
        if (baseBottomSheetFragment != null) {
            baseBottomSheetFragment.dismiss();
        }
    }
}
