/*
 * Splits one logical edit across two editors. Each put or remove is routed by
 * PreferenceKeys.containsKey, with user keys going to the per-user store's editor and all other
 * keys to the common store's editor. Every method returns this so calls can be chained. Nothing is
 * written until commit or apply, which flush both editors, common first.
 */
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.Internal.Constants.PreferenceKeys;

import java.util.Set;

public final class DualEditor implements SharedPreferences.Editor {

    public final SharedPreferences.Editor commonEditor;
    public final SharedPreferences.Editor userEditor;

    /**
     * Both inner editors are obtained once here and reused for every batch, so changes staged but
     * not yet committed stay pending across callers.
     */
    public DualEditor(SharedPreferences commonPreferences, SharedPreferences userPreferences) {
        commonEditor = commonPreferences.edit();
        userEditor = userPreferences.edit();
    }

    /**
     * Returns the dual editor, not the inner one, so chained calls keep routing each key.
     */
    @Override
    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        if (PreferenceKeys.containsKey(key)) {
            userEditor.putBoolean(key, value);
        } else {
            commonEditor.putBoolean(key, value);
        }
        return this;
    }

    @Override
    public SharedPreferences.Editor putFloat(String key, float value) {
        if (PreferenceKeys.containsKey(key)) {
            userEditor.putFloat(key, value);
        } else {
            commonEditor.putFloat(key, value);
        }
        return this;
    }

    @Override
    public SharedPreferences.Editor putInt(String key, int value) {
        if (PreferenceKeys.containsKey(key)) {
            userEditor.putInt(key, value);
        } else {
            commonEditor.putInt(key, value);
        }
        return this;
    }

    @Override
    public SharedPreferences.Editor putLong(String key, long value) {
        if (PreferenceKeys.containsKey(key)) {
            userEditor.putLong(key, value);
        } else {
            commonEditor.putLong(key, value);
        }
        return this;
    }

    @Override
    public SharedPreferences.Editor putString(String key, String value) {
        if (PreferenceKeys.containsKey(key)) {
            userEditor.putString(key, value);
        } else {
            commonEditor.putString(key, value);
        }
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
        if (PreferenceKeys.containsKey(key)) {
            userEditor.putStringSet(key, values);
        } else {
            commonEditor.putStringSet(key, values);
        }
        return this;
    }

    /**
     * Removes the key only from the store it routes to. A copy left in the other store stays in
     * place.
     */
    @Override
    public SharedPreferences.Editor remove(String key) {
        if (PreferenceKeys.containsKey(key)) {
            userEditor.remove(key);
        } else {
            commonEditor.remove(key);
        }
        return this;
    }

    /**
     * Empties both stores on the next commit or apply, user and common keys alike.
     */
    @Override
    public SharedPreferences.Editor clear() {
        commonEditor.clear();
        userEditor.clear();
        return this;
    }

    @Override
    public boolean commit() {
        // Both editors are always committed, even if the first one fails
        boolean commonCommitted = commonEditor.commit();
        // The result is true only when both commits succeed. For example, if common returns true
        // and user returns false, the result is false, yet the common changes stay written, so the
        // two stores can disagree.
        boolean userCommitted = userEditor.commit();
        return commonCommitted && userCommitted;
    }

    /**
     * Queues both writes without waiting and reports no result, so a failure in either store is
     * not seen here.
     */
    @Override
    public void apply() {
        commonEditor.apply();
        userEditor.apply();
    }
}
