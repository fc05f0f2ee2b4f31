/*
 * Stand-in for SafeDK's touch detector (SafeDK is injected by a build plugin, not served as a
 * library). It records nothing.
 */
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.view.MotionEvent;

public final class DetectTouchUtils {
    private DetectTouchUtils() {
    }

    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
    }

    public static void activityOnTouch(Activity activity, String sdkPackage, MotionEvent event) {
    }
}
