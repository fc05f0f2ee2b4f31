/*
 * Exposes a view to accessibility services as a checkable checkbox whose checked state mirrors the
 * owning PurposeFragment's consentCheckBox, and turns an accessibility click into a consent
 * change. How the click is applied depends on owner.consentMode: either a single checkbox is
 * flipped, or an on/off pair of checkboxes is set to on.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.CheckBox

internal class ConsentToggleDelegate(private val owner: PurposeFragment) : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(v: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(v, info)
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
        info.isCheckable = true
        info.className = CheckBox::class.java.name
        info.isChecked = owner.consentCheckBox.isChecked
    }

    override fun performAccessibilityAction(v: View, action: Int, args: Bundle?): Boolean {
        val context = owner.context
        // Only when accessibility is enabled and the device is not an Amazon TV
        if (context != null &&
            (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
                .run { if (isEnabled) this else null } != null &&
                ((context.getSystemService("uimode") as UiModeManager)
                    .currentModeType != Configuration.UI_MODE_TYPE_TELEVISION
                    || !Build.MANUFACTURER.equals("Amazon", true))
            && action == AccessibilityNodeInfo.ACTION_CLICK) {
            // In consent mode the box is flipped first and updateConsent receives the new value,
            // so an unchecked box becomes checked and updateConsent(true) is called.
            if (owner.consentMode) {
                val consent = !owner.consentCheckBox.isChecked
                owner.consentCheckBox.isChecked = consent
                owner.updateConsent(consent)
            } else if (!owner.onCheckBox.isChecked) {
                owner.updateConsent(true)
                owner.onCheckBox.isChecked = true
                owner.offCheckBox.isChecked = false
            }
            return true
        }
        return super.performAccessibilityAction(v, action, args)
    }
}
