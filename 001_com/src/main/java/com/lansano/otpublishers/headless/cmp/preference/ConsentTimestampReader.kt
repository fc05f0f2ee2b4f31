package com.lansano.otpublishers.headless.cmp.preference

import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory

object ConsentTimestampReader {
    /** The last consent's time (epoch ms), as CmpPreferenceStore.ConsentTimestampReader reads it. */
    @JvmStatic
    fun read(preferences: CmpPreferenceFactory): Long =
        CmpPreferenceStore.ConsentTimestampReader.getLastConsentedMillis(preferences)
}
