package com.lansano.otpublishers.headless.cmp.preference

import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import java.time.Instant

object ConsentTimestampReader {
    /** The last consent's time (epoch ms) from its stored ISO-8601 instant; 0 when none is stored. */
    @JvmStatic
    fun read(preferences: CmpPreferenceFactory): Long {
        val stored = preferences.preferences.getString("OT_CMP_LAST_CONSENTED_DATE", null)
        return if (stored.isNullOrEmpty()) 0L else Instant.parse(stored).toEpochMilli()
    }
}
