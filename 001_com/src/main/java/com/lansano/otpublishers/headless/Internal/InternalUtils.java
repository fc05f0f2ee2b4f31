package com.lansano.otpublishers.headless.Internal;

import android.content.Context;
import androidx.fragment.app.FragmentActivity;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;

import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory;

/**
 * Abstract, so it cannot be instantiated directly.
 */
public abstract class InternalUtils {
    private static final String BANNER_COUNTER = "OT_BANNER_SHOWN_COUNTER";

    /** How often the banner was counted as shown; 0 without a stored count. */
    public static int getCounter(Context context) {
        return new CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").getPreferences().getInt(BANNER_COUNTER, 0);
    }

    public static void setCounter(int counter, Context context) {
        new CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").getPreferences().edit().putInt(BANNER_COUNTER, counter).apply();
    }

    /** Whether the advertising id can be read here (the ads-identifier library is present). */
    public static boolean isAdvertisingEnabled(Context context) {
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Whether the screens wrap their views in the library's AppCompat theme (StringUtils.isThemeEnabled). */
    public static boolean shouldApplyTheme(Context context) {
        return StringUtils.isThemeEnabled(context);
    }

    // The entries

    /** Whether [activity] can no longer show a screen (missing, finishing or destroyed), logged under [tag]. */
    public static boolean isActivityGone(FragmentActivity activity, String tag) {
        boolean gone = activity == null || activity.isFinishing() || activity.isDestroyed();
        if (gone) {
            OTLogger.log("OneTrust", 6, tag + ": the activity is gone, nothing is shown");
        }
        return gone;
    }
}
