/*
 * Presents a view to accessibility services as a checkable checkbox and forwards accessibility
 * clicks to ConsentDetailFragment.handleSwitchClick. Both methods apply the same accessibility and
 * device check, which reads owner.context with !!, so they must only run while the fragment has a
 * context.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.UiModeManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.CheckBox

internal class SwitchInfoDelegate(private val owner: ConsentDetailFragment) : View.AccessibilityDelegate() {
    public override fun onInitializeAccessibilityNodeInfo(v: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(v, info)
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
        info.isCheckable = true
        // The click action, checkability and class name are set regardless of the check below;
        // only the checked state depends on it.
        info.className = CheckBox::class.java.name
        // Only when accessibility is enabled and the device is not an Amazon TV
        if (((owner.context!!.getSystemService("accessibility") as AccessibilityManager)
                .run { if (isEnabled) this else null } != null &&
                ((owner.context!!.getSystemService("uimode") as UiModeManager)
                    .currentModeType != Configuration.UI_MODE_TYPE_TELEVISION
                    || !Build.MANUFACTURER.equals("Amazon", true)))) {
            // consentSwitch is dereferenced with !!, so it must be set before node info is built.
            info.isChecked = owner.consentSwitch!!.isChecked
        }
    }

    public override fun performAccessibilityAction(v: View, action: Int, args: Bundle?): Boolean {
        // Only when accessibility is enabled and the device is not an Amazon TV
        return if (((owner.context!!.getSystemService("accessibility") as AccessibilityManager)
                .run { if (isEnabled) this else null } != null &&
                ((owner.context!!.getSystemService("uimode") as UiModeManager)
                    .currentModeType != Configuration.UI_MODE_TYPE_TELEVISION
                    || !Build.MANUFACTURER.equals("Amazon", true)))
            && action == AccessibilityNodeInfo.ACTION_CLICK) {
            owner.handleSwitchClick()
            // Returning true marks the click as consumed; when the check fails, the click goes to
            // the default handling.
            true
        } else super.performAccessibilityAction(v, action, args)
    }
}
