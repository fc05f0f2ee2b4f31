/*
 * Dismisses the preference bottom sheet when any dialog button is pressed; which button was
 * pressed is ignored.
 */
package com.lansano.otpublishers.headless.cmp;

import android.content.DialogInterface;

import com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.PreferenceDialogFragment;

import unnamed.BaseBottomSheetFragment;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final BaseBottomSheetFragment dialog;

    /**
     * The fragment is stored under its base type, since only dismiss() is needed from it.
     */
    public DismissClickListener(PreferenceDialogFragment preferenceDialogFragment) {
        this.dialog = preferenceDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        BaseBottomSheetFragment baseBottomSheetFragment = this.dialog;
        // A null fragment turns the click into a no-op rather than a NullPointerException.
        if (baseBottomSheetFragment != null) {
            baseBottomSheetFragment.dismiss();
        }
    }
}
