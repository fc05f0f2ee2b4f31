package com.lansano.otpublishers.headless.UI.TVUI.fragments

import android.content.DialogInterface
import android.view.KeyEvent
import androidx.fragment.app.DialogFragment

/** A TV sheet's key listener (variant 29: the illustrations): the back key closes the sheet. */
class m(private val fragment: DialogFragment, private val variant: Int) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.action != KeyEvent.ACTION_UP) return false
        fragment.dismiss()
        return true
    }
}
