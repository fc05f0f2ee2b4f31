package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.content.DialogInterface
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.UI.Helper.UIHelper

/** A TV sheet's show listener (variant 1: the illustrations): the sheet opens fully, with no half-open step. */
class v(private val fragment: BottomSheetDialogFragment, private val variant: Int) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        UIHelper.setBottomSheetHeight(fragment.activity, dialog as BottomSheetDialog)
    }
}
