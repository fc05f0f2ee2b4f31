/*
 * Closes one of three TV bottom-sheet fragments on a remote key press. The kind byte picks which
 * fragment the owner is and which key ends it. Any other key returns false, so the dialog's own
 * key handling goes on.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.content.DialogInterface
import android.view.KeyEvent
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils
import unnamed.BaseBottomSheetFragment

class TvDismissKeyListener(
    val owner: BaseBottomSheetFragment,
    val kind: Byte
) : DialogInterface.OnKeyListener {
    override fun onKey(di: DialogInterface, i: Int, event: KeyEvent): Boolean = when (kind.toInt()) {
        0 -> {
            // The cast throws ClassCastException if owner is not the fragment that matches kind,
            // so each construction must pair them correctly.
            val f = owner as VendorListTVFragment
            var consumed = false
            // Dismiss on DPAD_CENTER
            if (CmpUtils.mapKeyCode(i, event) == KeyEvent.KEYCODE_DPAD_CENTER) {
                f.vlBack.setImportantForAccessibility(2)
                f.dismiss()
                consumed = true
            }
            consumed
        }
        1 -> {
            val f = owner as PurposeFilterFragment
            var consumed = false
            // onKey receives both the down and up events of a press, and testing for ACTION_UP
            // makes a single back press dismiss once.
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                f.dismiss()
                consumed = true
            }
            consumed
        }
        else -> {
            val f = owner as SdkListFragment
            var consumed = false
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                f.sdkListBack.setImportantForAccessibility(2)
                f.dismiss()
                consumed = true
            }
            consumed
        }
    }
}
