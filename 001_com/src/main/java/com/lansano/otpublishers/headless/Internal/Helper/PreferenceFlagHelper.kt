/*
 * Reads boolean flags that may be stored either as booleans or as text; each named variant runs
 * the same lookup.
 */
package com.lansano.otpublishers.headless.Internal.Helper

import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Internal.ConsentUtils

/**
 * getBoolean first reads the key as a boolean. If that read throws, for example because the value
 * is stored as a string, the text goes to ConsentUtils.parseBoolean instead. A key that is absent
 * skips both reads.
 */
object PreferenceFlagHelper {
    /** A flag stored as a boolean or as the text "true"/"false"; [default] when absent. */
    @JvmStatic
    fun getBoolean(default: Boolean, prefs: SharedPreferences, key: String): Boolean =
        if (!prefs.contains(key)) default
        else runCatching { prefs.getBoolean(key, default) }.getOrElse { ConsentUtils.parseBoolean(prefs.getString(key, null)) }

    /**
     * This variant and the ones below differ only in name.
     */
    @JvmStatic
    fun isFlagEnabled(default: Boolean, prefs: SharedPreferences, key: String) = getBoolean(default, prefs, key)

    @JvmStatic
    fun readFlag(default: Boolean, prefs: SharedPreferences, key: String) = getBoolean(default, prefs, key)

    @JvmStatic
    fun getBooleanFlag(default: Boolean, prefs: SharedPreferences, key: String) = getBoolean(default, prefs, key)

    // The mobile banner's view model
    @JvmStatic
    fun getFlag(default: Boolean, prefs: SharedPreferences, key: String) = getBoolean(default, prefs, key)
}
