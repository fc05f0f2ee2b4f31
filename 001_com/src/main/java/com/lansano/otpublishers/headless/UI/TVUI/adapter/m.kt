package com.lansano.otpublishers.headless.UI.TVUI.adapter

/** A TV list's listener: the back key, the selected row, and a row's focus with its height. */
interface m {
    fun b()

    fun a(selectedPosition: Int)

    fun a(itemHeight: Int, isLastItemFocused: Boolean, isActive: Boolean)
}
