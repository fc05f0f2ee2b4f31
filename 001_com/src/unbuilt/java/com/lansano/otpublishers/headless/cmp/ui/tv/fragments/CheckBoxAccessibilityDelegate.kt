/*
 * Makes a TV consent view look like a checkable CheckBox to accessibility services and handles the
 * single action it advertises. mode 0 ties the view to consentCheckBox and onCheckBox, which give
 * consent; any other mode ties it to offCheckBox, which withdraws it. Actions are only handled
 * when hostContext exists, accessibility is enabled and the device does not match the mode-type
 * and manufacturer exclusion. In every other case the default delegate handles them.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.UiModeManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.CheckBox

class CheckBoxAccessibilityDelegate(
    private val tvConsentFragment: TvConsentFragment,
    private val mode: Byte
) : View.AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Action id 16 is advertised for both modes, and performAccessibilityAction handles
        // exactly this id.
        info.addAction(16)
        when (mode) {
            0.toByte() -> {
                info.isCheckable = true
                info.className = CheckBox::class.java.getName()
                // The checked state is read when the node is built, so it reflects consentCheckBox
                // at that moment; other modes report offCheckBox.
                info.isChecked = tvConsentFragment.consentCheckBox.isChecked
            }
            else -> {
                info.className = CheckBox::class.java.getName()
                info.isCheckable = true
                info.isChecked = tvConsentFragment.offCheckBox.isChecked
            }
        }
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        when (mode) {
            0.toByte() -> {
                val context = tvConsentFragment.hostContext
                if (context != null) {
                    val accessibilityManager = context.getSystemService("accessibility") as AccessibilityManager
                    if (accessibilityManager.isEnabled) {
                        val uiModeManager = context.getSystemService("uimode") as UiModeManager
                        val currentModeType = uiModeManager.currentModeType
                        // Click handling is skipped on Amazon TV devices
                        if (currentModeType != 4 || !Build.MANUFACTURER.equals("Amazon", true)) {
                            if (action == 16) {
                                when {
                                    // In toggle mode the box flips and updateConsent gets the new
                                    // value, so a checked box becomes unchecked and reports false.
                                    tvConsentFragment.toggleMode -> {
                                        val checked = !tvConsentFragment.consentCheckBox.isChecked
                                        tvConsentFragment.consentCheckBox.isChecked = checked
                                        tvConsentFragment.updateConsent(checked)
                                        return true
                                    }
                                    // Outside toggle mode the on and off boxes act as a pair:
                                    // clicking an unchecked on box gives consent and clears the
                                    // off box, and clicking an already checked one returns true
                                    // without changing anything.
                                    !tvConsentFragment.onCheckBox.isChecked -> {
                                        tvConsentFragment.updateConsent(true)
                                        tvConsentFragment.onCheckBox.isChecked = true
                                        tvConsentFragment.offCheckBox.isChecked = false
                                        return true
                                    }
                                    else -> {
                                        return true
                                    }
                                }
                            }
                            // Action ids other than 16 fall through to the default delegate.
                            return super.performAccessibilityAction(host, action, args)
                        }
                    }
                }
                return super.performAccessibilityAction(host, action, args)
            }
            else -> {
                val context = tvConsentFragment.hostContext
                if (context != null) {
                    val accessibilityManager2 = context.getSystemService("accessibility") as AccessibilityManager
                    if (accessibilityManager2.isEnabled) {
                        val uiModeManager2 = context.getSystemService("uimode") as UiModeManager
                        val currentModeType2 = uiModeManager2.currentModeType
                        if (currentModeType2 != 4 || !Build.MANUFACTURER.equals("Amazon", true)) {
                            if (action == 16) {
                                when {
                                    // In toggle mode this path only flips offCheckBox and does not
                                    // call updateConsent.
                                    tvConsentFragment.toggleMode -> {
                                        tvConsentFragment.offCheckBox.isChecked =
                                            !tvConsentFragment.offCheckBox.isChecked
                                        return true
                                    }
                                    // This mirrors the on path: updateConsent(false) runs first,
                                    // then the on box is cleared and the off box is checked.
                                    !tvConsentFragment.offCheckBox.isChecked -> {
                                        tvConsentFragment.updateConsent(false)
                                        tvConsentFragment.onCheckBox.isChecked = false
                                        tvConsentFragment.offCheckBox.isChecked = true
                                        return true
                                    }
                                    else -> {
                                        return true
                                    }
                                }
                            }
                            return super.performAccessibilityAction(host, action, args)
                        }
                    }
                }
                return super.performAccessibilityAction(host, action, args)
            }
        }
    }
}
