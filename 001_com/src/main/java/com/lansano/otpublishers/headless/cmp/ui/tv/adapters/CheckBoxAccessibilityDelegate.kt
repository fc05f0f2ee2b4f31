/*
 * Makes a TV filter row's view present itself to accessibility services as a checkbox, with its
 * checked state taken from the holder's CheckBox. An accessibility click is handled here by
 * flipping that CheckBox, but only when accessibility is enabled and the device is not an Amazon
 * television. In every other case the default delegate behaviour runs.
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

class CheckBoxAccessibilityDelegate(val holder: TvFilterAdapter.CheckBoxViewHolder) :
    View.AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfo
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)

        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
        info.isCheckable = true
        info.isChecked = holder.checkBox.isChecked
        // Reporting the CheckBox class name gives the node checkbox semantics whatever the host
        // view's own type is.
        info.className = CheckBox::class.java.name
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        val isTalkBackEnabled = holder.itemView.context.getSystemService(
            Context.ACCESSIBILITY_SERVICE
        ).run {
            (this as AccessibilityManager).isEnabled &&
                    !((this@CheckBoxAccessibilityDelegate.holder.itemView.context.getSystemService(
                        Context.UI_MODE_SERVICE
                    ) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                    Build.MANUFACTURER.equals("Amazon", true))
        }

        return if (isTalkBackEnabled && action == AccessibilityNodeInfo.ACTION_CLICK) {
            // Returning true marks the click as consumed, so the superclass action is not also
            // performed.
            holder.checkBox.isChecked = !holder.checkBox.isChecked
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
