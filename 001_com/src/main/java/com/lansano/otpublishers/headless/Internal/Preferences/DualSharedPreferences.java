/*
 * Presents two SharedPreferences stores as one. Every keyed read is routed by
 * PreferenceKeys.containsKey: user keys go to the per-user store and all other keys go to the
 * common store. The context constructors take the common store as given and get the user store
 * from ProfilePreferenceHelper, using a name prefix picked by variant together with masterKey. It then builds one DualEditor
 * over both stores. Writes pass through that editor, which routes keys the same way, so a key is
 * read back from the store it was written to.
 */
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.Internal.Constants.PreferenceKeys;
import com.lansano.otpublishers.headless.Internal.Helper.ProfilePreferenceHelper;

import java.util.Map;
import java.util.Set;

public final class DualSharedPreferences implements SharedPreferences {

    public final byte variant;
    public final SharedPreferences commonPreferences;                           // Preferences not tied to the user
    public final SharedPreferences userPreferences;                             // Per-user preferences
    /**
     * Created once and returned by every edit() call. Changes staged by separate callers therefore
     * share one pending batch until someone calls commit or apply.
     */
    public final DualEditor editor;

    /** The CMP (OT_CMP_USER.) variant. */
    public DualSharedPreferences(final Context context, SharedPreferences commonPrefs, final String masterKey) {
        this(context, commonPrefs, masterKey, (byte) 0);
    }

    /** Over a common and a user store already opened. */
    public DualSharedPreferences(SharedPreferences commonPrefs, SharedPreferences userPrefs) {
        this.variant = 0;
        this.commonPreferences = commonPrefs;
        this.userPreferences = userPrefs;
        this.editor = new DualEditor(commonPreferences, userPreferences);
    }

    public DualSharedPreferences(final Context context, SharedPreferences commonPrefs, final String masterKey, byte variant) {
        this.variant = variant;
        // Only the value 1 selects the first prefix. The values 0, 2 and every other byte fall
        // through to the default prefix, so both branches differ only in the name prefix of the user store.
        switch (variant) {
            case 1:
                this.commonPreferences = commonPrefs;
                this.userPreferences = ProfilePreferenceHelper.getPreferences(context, masterKey, new StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_"), Context.MODE_PRIVATE);
                this.editor = new DualEditor(commonPreferences, userPreferences);
                return;
            default:
                this.commonPreferences = commonPrefs;
                this.userPreferences = ProfilePreferenceHelper.getPreferences(context, masterKey, new StringBuilder("com.lansano.otpublishers.headless.preference.OT_CMP_USER."), Context.MODE_PRIVATE);
                this.editor = new DualEditor(commonPreferences, userPreferences);
                return;
        }
    }

    /**
     * Checks only the store the key routes to. A user key that somehow sits in the common store
     * reports false here.
     */
    @Override
    public boolean contains(String key) {
        if (PreferenceKeys.containsKey(key)) {
            return userPreferences.contains(key);
        }
        return commonPreferences.contains(key);
    }

    @Override
    public Editor edit() {
        return editor;
    }

    @Override
    public Map<String, ?> getAll() {
        return null;
    }

    /**
     * Uses the same routing as contains. If the key is missing from the chosen store, the result
     * is defaultValue even when the other store holds it.
     */
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (PreferenceKeys.containsKey(key)) {
            return userPreferences.getBoolean(key, defaultValue);
        }
        return commonPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        if (PreferenceKeys.containsKey(key)) {
            return userPreferences.getFloat(key, defaultValue);
        }
        return commonPreferences.getFloat(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        if (PreferenceKeys.containsKey(key)) {
            return userPreferences.getInt(key, defaultValue);
        }
        return commonPreferences.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        if (PreferenceKeys.containsKey(key)) {
            return userPreferences.getLong(key, defaultValue);
        }
        return commonPreferences.getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        if (PreferenceKeys.containsKey(key)) {
            return userPreferences.getString(key, defaultValue);
        }
        return commonPreferences.getString(key, defaultValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        if (PreferenceKeys.containsKey(key)) {
            return userPreferences.getStringSet(key, defaultValues);
        }
        return commonPreferences.getStringSet(key, defaultValues);
    }

    /**
     * Registers on both stores so that changes to either kind of key are reported. The callback
     * receives the underlying store that changed, not this object.
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        commonPreferences.registerOnSharedPreferenceChangeListener(listener);
        userPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Pass the same listener instance that was registered, so it is detached from both stores.
     */
    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        commonPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        userPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
