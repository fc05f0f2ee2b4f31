package com.lansano.otpublishers.headless.accessibility

import android.content.Context
import android.view.accessibility.AccessibilityManager

/** The accessibility manager while accessibility is on, else null (the TV group list). */
fun Context.getEnabledAccessibilityManager(): AccessibilityManager? = AccessibilityAnnouncer.getEnabledAccessibilityManager(this)
