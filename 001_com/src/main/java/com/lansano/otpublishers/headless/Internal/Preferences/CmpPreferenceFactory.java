package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper;
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper;

/**
 * Opens one of the consent library's preference files by its name suffix. In the CMP flow with
 * multi-profile consent on, the CMP default-user file is seen through the active profile, so the
 * profile's own keys are read from and written to that profile's file.
 */
public class CmpPreferenceFactory {
    private static final String PREFIX = "com.lansano.otpublishers.headless.preference";
    private static final String CMP_DEFAULT_USER = ".OT_CMP_DEFAULT_USER";

    private final SharedPreferences preferences;

    public CmpPreferenceFactory(final Context context, final String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    public CmpPreferenceFactory(final Context context, final String name, final int mode) {
        SharedPreferences file = context.getSharedPreferences(PREFIX + name, mode);
        if (CMP_DEFAULT_USER.equals(name) && CmpPrefsHelper.isCmpFlow()
                && PreferenceFlagHelper.getBoolean(false, file, "OT_ENABLE_MULTI_PROFILE")) {
            preferences = new DualSharedPreferences(context, file, file.getString("OT_ACTIVE_PROFILE_ID", ""));
        } else {
            preferences = file;
        }
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public SharedPreferences create() {
        return preferences;
    }

    public SharedPreferences preferences() {
        return preferences;
    }
}
