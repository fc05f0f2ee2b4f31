/*
 * Splits one batch of SharedPreferences edits across two stores while callers use a single editor.
 * Each put or remove goes to just one of the two wrapped editors, chosen per key, while clear,
 * apply and commit act on both. Both editors are created once in the constructor, so all calls on
 * one instance stack into the same two pending batches.
 */
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.Internal.Constants.PreferenceKeys;

import java.util.Set;

/**
 * Primary receives non-user keys, secondary receives keys accepted by PreferenceKeys.containsKey;
 * routing must match the reading side.
 */
public final class DualSharedPreferencesEditor implements SharedPreferences.Editor {

    public final SharedPreferences.Editor primaryEditor;
    public final SharedPreferences.Editor secondaryEditor;

    public DualSharedPreferencesEditor(
            final SharedPreferences primaryPreferences,
            final SharedPreferences secondaryPreferences) {

        // Taking each editor once keeps every put of this batch in the same pending edits until
        // apply or commit.
        this.primaryEditor = primaryPreferences.edit();
        this.secondaryEditor = secondaryPreferences.edit();
    }

    @Override
    public void apply() {
        // The two applies are independent, so the stores are not updated as one atomic unit.
        primaryEditor.apply();
        secondaryEditor.apply();
    }

    @Override
    public SharedPreferences.Editor clear() {
        primaryEditor.clear();
        // As with the platform editor, clear runs before the batch's puts on commit, so
        // clear().putInt(k, 1) still stores 1.
        secondaryEditor.clear();
        return this;
    }

    @Override
    public boolean commit() {
        // Both editors are always committed, even if the first one fails.
        boolean primaryCommitted = primaryEditor.commit();
        boolean secondaryCommitted = secondaryEditor.commit();
        // Returns true only if both stores persisted; a false result does not undo the write that
        // succeeded.
        return primaryCommitted && secondaryCommitted;
    }

    @Override
    public SharedPreferences.Editor putBoolean(final String key, final boolean value) {
        (PreferenceKeys.containsKey(key) ? secondaryEditor : primaryEditor)
                .putBoolean(key, value);
        // Returning this, not the chosen editor, keeps chained calls routed per key.
        return this;
    }

    @Override
    public SharedPreferences.Editor putFloat(final String key, final float value) {
        (PreferenceKeys.containsKey(key) ? secondaryEditor : primaryEditor)
                .putFloat(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putInt(final String key, final int value) {
        (PreferenceKeys.containsKey(key) ? secondaryEditor : primaryEditor)
                .putInt(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putLong(final String key, final long value) {
        (PreferenceKeys.containsKey(key) ? secondaryEditor : primaryEditor)
                .putLong(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putString(final String key, final String value) {
        (PreferenceKeys.containsKey(key) ? secondaryEditor : primaryEditor)
                .putString(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(final String key, final Set<String> values) {
        (PreferenceKeys.containsKey(key) ? secondaryEditor : primaryEditor)
                .putStringSet(key, values);
        return this;
    }

    @Override
    public SharedPreferences.Editor remove(final String key) {
        (PreferenceKeys.containsKey(key) ? secondaryEditor : primaryEditor)
                .remove(key);
        // Removal uses the same routing, so the key is removed only from the store it routes to,
        // even if the other store holds it.
        return this;
    }
}
