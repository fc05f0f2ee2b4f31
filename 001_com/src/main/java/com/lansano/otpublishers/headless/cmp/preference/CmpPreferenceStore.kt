/*
 * Reads and writes entries in the ".OT_CMP_DEFAULT_USER" CMP preferences: setAddRenameHeader
 * stores a boolean flag. A nested helper turns the stored last-consent date string into epoch
 * milliseconds.
 */
package com.lansano.otpublishers.headless.cmp.preference

import android.content.Context
import android.os.Build

import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.Internal.StringUtils

import java.time.Instant

class CmpPreferenceStore(context: Context) {
    val profilePreference = CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER")
    /**
    * Stores the add-rename-header flag in the CMP preferences.
    *
    * @param value flag to store
    */
    fun setAddRenameHeader(value: Boolean) {
    profilePreference.getSharedPreferences().edit().putBoolean("OT_CMP_ADD_RENAME_HEADER", value).apply()
    }



    /**
     * Only the companion function is used, and it takes the preference factory as an argument
     * instead of using an instance.
     */
    abstract class ConsentTimestampReader {
        companion object {
            /**
             * Get the last consent date in UTC milliseconds.
             *
             * @return [Long] consent epoch millis.
             * */
            fun getLastConsentedMillis(profileSharedPreference: CmpPreferenceFactory): Long {
                val lastConsentDate =
                    profileSharedPreference.getSharedPreferences().getString("OT_CMP_LAST_CONSENTED_DATE", null)
                var consentDateMillis: Long = 0

                // A null or empty stored date returns 0, and so does any device below API 26,
                // where java.time.Instant is not available.
                if (lastConsentDate != null) {
                    if (StringUtils.isNullOrEmpty(lastConsentDate)) {
                        return consentDateMillis
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The string must be an ISO-8601 instant; any other format makes
                        // Instant.parse throw DateTimeParseException, which is not caught here.
                        consentDateMillis = Instant.parse(lastConsentDate).toEpochMilli()
                    }
                }
                return consentDateMillis
            }

        }
    }

}
