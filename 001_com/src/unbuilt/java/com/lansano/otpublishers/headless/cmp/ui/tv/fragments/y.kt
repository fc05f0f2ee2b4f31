/*
 * Gives a view custom accessibility behaviour chosen by the byte a, working through b. With a
 * equal to 1, the node is announced as a checkable CheckBox that mirrors b.f.isChecked, and an
 * accessibility click flips that state. With a equal to 0, a click builds a w, fills it and shows
 * it on b's child fragment manager. Node setup for every other value, and every action other than
 * a click, falls through to the default View.AccessibilityDelegate handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.CheckBox

// a picks the behaviour: 0 opens the policy QR code dialog, 1 acts as the consent checkbox
class y(
    @JvmField val b: u,
    @JvmField val a: Byte
) : View.AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        when (a.toInt()) {
            1 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
                info.isCheckable = true
                info.className = CheckBox::class.java.name
                // The checked state is read when the node is built, so it reflects b.f at that
                // moment and not any later toggle.
                info.isChecked = b.f.isChecked
            }

            else -> super.onInitializeAccessibilityNodeInfo(host, info)
        }
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return when (a.toInt()) {
            0 -> when (action) {
                AccessibilityNodeInfo.ACTION_CLICK -> {
                    // Either value stays null when b.j or b.q is null, and it is handed to the
                    // dialog as it is.
                    val policyUrl = b.j?.optString("policyUrl")
                    val qrCodeText = b.q?.c
                    val dialog = w()
                    val arguments = Bundle()
                    arguments.putString("OTTVQrCode", "QRCode")
                    dialog.arguments = arguments
                    dialog.b = policyUrl
                    dialog.c = qrCodeText
                    // The value goes on w.g through the class name rather than on this dialog
                    // instance, so it is not scoped to this one dialog.
                    w.g = u.r
                    dialog.show(b.childFragmentManager, "QRCode")
                    true
                }

                else -> super.performAccessibilityAction(host, action, args)
            }

            else -> when (action) {
                AccessibilityNodeInfo.ACTION_CLICK -> {
                    b.m = true
                    b.f.isChecked = !b.f.isChecked
                    // Returning true reports the click as handled, so the default click handling
                    // in super is not run as well.
                    true
                }

                else -> super.performAccessibilityAction(host, action, args)
            }
        }
    }
}
