/*
 * Wraps the app's default SharedPreferences and offers small helpers to write an int or a string
 * and to remove a key.
 */
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lansano.otpublishers.headless.Internal.Helper.PreferenceUtils;

public final class AppPreferenceStore {

    public final SharedPreferences preferences;

    public AppPreferenceStore(final Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Takes the value before the key, the reverse of saveString; apply() updates memory at once,
     * writes to disk in the background and reports no success.
     */
    public void saveInt(final int value, final String preferenceKey) {
        preferences.edit().putInt(preferenceKey, value).apply();
    }

    public void removeIfPresent(final String preferenceKey) {
        // The contains check means no editor is opened when the key is absent.
        if (preferences.contains(preferenceKey)) {
            preferences.edit().remove(preferenceKey).apply();
        }
    }

    public void saveString(final String preferenceKey, final String value) {
        PreferenceUtils.putString(
                preferences,
                preferenceKey,
                value
        );
    }
}
