/*
 * Runs a deferred focus step on the SDK list screen b. The byte a chooses between making the back
 * button reachable by accessibility services and moving focus to the list row at index b.F.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import android.view.accessibility.AccessibilityEvent

/**
 * Runnable used to set current focus to elements in SDK list
 * @property a 0 makes the back button important for accessibility, any other value
 * focuses the list item at position [n0.F]
 * @property b instance used to access views inside fragment
 */
class l0(
    val b: n0,
    val a: Byte
) : Runnable {
    override fun run() {
        when (a.toInt()) {
            0 -> b.sdkListBack.importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_YES

            else -> {
                val currentFocusedCategoryView =
                    b.sdkList.layoutManager?.q(b.F)
                // If no view exists at that position, for example before layout, nothing is
                // focused; otherwise focus moves and screen readers are told.
                currentFocusedCategoryView?.apply {
                    this.requestFocus()
                    this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }
            }
        }
    }
}
