/*
 * Presents the "off" choice of PurposeFragment as a checkable CheckBox and handles accessibility
 * clicks on it under two rules. In toggle mode (shouldToggleOff) the off checkbox is simply
 * flipped. Otherwise it behaves like one of a radio pair with onCheckBox: selecting it withdraws
 * consent and clears the on box. As in the other checkbox delegates, clicks are taken over only
 * when a context exists, accessibility is enabled and the device is not an Amazon television.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.UiModeManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.View.AccessibilityDelegate
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.CheckBox
import com.lansano.otpublishers.headless.UI.TVUI.adapter.AccessibilityServiceHelper
import com.lansano.otpublishers.headless.UI.TVUI.adapter.SystemServiceHelper

class OffCheckBoxAccessibilityDelegate(val fragment: PurposeFragment) :
        AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
        info.className = CheckBox::class.java.name
        info.isCheckable = true
        // The node state is read from offCheckBox on every rebuild, so it matches the changes made
        // in performAccessibilityAction.
        info.isChecked = fragment.offCheckBox.isChecked
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        fragment.fragmentContext?.let { context ->
            val accessibilityManager = AccessibilityServiceHelper.getService(
                context, "context", context, "context", "accessibility"
            ) as AccessibilityManager
            // A disabled accessibility manager becomes null, which skips the device check and
            // leaves the flag false.
            val mAccessibilityManager = if (accessibilityManager.isEnabled) {
                accessibilityManager
            } else {
                null
            }
            // Only handle clicks while accessibility is enabled and the device is not an Amazon TV
            val isTalkBackAvailable = mAccessibilityManager?.let {
                val uiModeManager = SystemServiceHelper.getService(
                    context,
                    "context",
                    "uimode",
                    "null cannot be cast to non-null type android.app.UiModeManager"
                ) as UiModeManager
                // Yields false only when the UI mode is TELEVISION and the manufacturer equals
                // "Amazon" ignoring case.
                uiModeManager.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION || !Build.MANUFACTURER.equals(
                    "Amazon",
                    ignoreCase = true
                )
            } ?: false

            if (isTalkBackAvailable && action == AccessibilityNodeInfo.ACTION_CLICK) {
                // For example, with shouldToggleOff true, a checked box becomes unchecked and an
                // unchecked one becomes checked. No consent update is made on this path.
                if (fragment.shouldToggleOff) {
                    fragment.offCheckBox.isChecked = !fragment.offCheckBox.isChecked
                } else {
                    // With shouldToggleOff false, a click on an unchecked box calls
                    // updateConsent(false), clears onCheckBox and checks offCheckBox. A click on
                    // an already checked box changes nothing but is still reported as handled.
                    if (!fragment.offCheckBox.isChecked) {
                        fragment.updateConsent(false)
                        fragment.onCheckBox.isChecked = false
                        fragment.offCheckBox.isChecked = true
                    }
                }
                return true
            } else {
                return super.performAccessibilityAction(host, action, args)
            }
        } ?: run {
            // Without a fragment context neither rule applies, and the default handling runs.
            return super.performAccessibilityAction(host, action, args)
        }
    }
}
