package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Custom AccessibilityDelegate that forwards an accessibility click (TalkBack or other
 * accessibility services) to the banner's action listener.
 */
class AcceptAccessibilityDelegate(
    val listener: BannerTVFragment
) : View.AccessibilityDelegate() {

    /**
     * Only ACTION_CLICK is consumed, forwarding action 11. It still reports handled when
     * actionListener is null, so nothing happens.
     */
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            listener.actionListener?.onAction(11)
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
