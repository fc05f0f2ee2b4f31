/*
 * Makes a filter row present itself to accessibility services as a checkable check box, and flips
 * that check box itself when a click action arrives. Node info is rebuilt from the view holder's
 * current checked state each time it is requested. performAccessibilityAction handles only the
 * click toggle and passes every other case to the default delegate.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.CheckBox
import com.lansano.otpublishers.headless.UI.TVUI.adapter.SystemServiceHelper

class CheckBoxAccessibilityDelegate2(@JvmField val holder: FilterAdapter.CheckBoxViewHolder) :
    View.AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
        info.isCheckable = true
        // Read from holder.checkBox each time, so the reported state follows the most recent
        // toggle.
        info.isChecked =  holder.checkBox.isChecked
        // Reporting the CheckBox class name makes services announce the host as a check box
        // whatever its real view type.
        info.className = CheckBox::class.java.name
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        val checkBox = holder.checkBox
        val context = holder.itemView.context
        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // isEnabled is true when any accessibility service is on, not only TalkBack.
        val isTalkBackEnabled = accessibilityManager.isEnabled
        // Toggle the check box on a click action while accessibility is on, except on Amazon TV devices
        if (
            isTalkBackEnabled
            && ((SystemServiceHelper.getSystemService(context, "context", Context.UI_MODE_SERVICE, "null cannot be cast to non-null type android.app.UiModeManager") as UiModeManager)
                .currentModeType != Configuration.UI_MODE_TYPE_TELEVISION || !Build.MANUFACTURER.equals("Amazon", ignoreCase = true))
            && action == AccessibilityNodeInfo.ACTION_CLICK
        ) {
            checkBox.isChecked = !checkBox.isChecked
            // Returning here skips the super call, so the host does not also get the default
            // click.
            return true
        }
        // Other actions, and clicks with accessibility off or on an Amazon television, get the
        // default handling.
        return super.performAccessibilityAction(host, action, args)
    }
}
