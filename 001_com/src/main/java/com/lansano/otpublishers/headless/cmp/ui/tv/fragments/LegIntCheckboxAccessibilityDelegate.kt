/*
 * Exposes the legitimate-interest control of IabVendorDetailFragment as a checkable CheckBox and
 * flips fragment.legIntCheckbox when an accessibility click arrives. The node's checked flag is
 * read from that same checkbox whenever the node is rebuilt, so it reflects the last toggle.
 * Clicks are taken over only when a fragment context exists, accessibility is enabled and the
 * device is not an Amazon television; otherwise they go to the default delegate.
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

class LegIntCheckboxAccessibilityDelegate(val fragment: IabVendorDetailFragment) :
        AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Adding ACTION_CLICK makes the node activatable from a screen reader, and
        // performAccessibilityAction answers that action.
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
        info.isCheckable = true
        info.className = CheckBox::class.java.name
        info.isChecked = fragment.legIntCheckbox.isChecked
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        fragment.fragmentContext?.let { context ->
            val accessibilityManager = AccessibilityServiceHelper.getService(
                context, "context", context, "context", "accessibility"
            ) as AccessibilityManager
            // When accessibility is off the manager becomes null, and the elvis operator below
            // turns the missing result into false.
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
                // This is false only for a television-mode device whose manufacturer is "Amazon",
                // case-insensitively. Phones, tablets and other brands of television give true.
                uiModeManager.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION || !Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
            } ?: false

            if (isTalkBackAvailable && action == AccessibilityNodeInfo.ACTION_CLICK) {
                // legIntChanged is set before the checkbox takes the inverse of its current value,
                // so the fragment can see that the user altered it.
                fragment.legIntChanged = true
                val isChecked = !fragment.legIntCheckbox.isChecked
                fragment.legIntCheckbox.isChecked = isChecked
                return true
            } else {
                return super.performAccessibilityAction(host, action, args)
            }
        } ?: run {
            // Reached when fragmentContext is null; the checkbox is left untouched.
            return super.performAccessibilityAction(host, action, args)
        }
    }
}
