/*
 * Hands changed group and SDK statuses to ConsentChangeNotifier, which broadcasts them.
 */
package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import org.json.JSONObject

/** Tells the app about statuses the consent platform changed. */
class ConsentSyncHelper(private val context: Context?) {
    fun syncConsent(groupStatuses: JSONObject) {
        // With no context nothing is sent and nothing fails; a new notifier is built for each
        // call.
        context?.let { ConsentChangeNotifier(it).notifyGroupChanges(groupStatuses) }
    }

    fun syncSdkIds(sdkStatuses: JSONObject) {
        context?.let { ConsentChangeNotifier(it).notifySdkChanges(sdkStatuses) }
    }
}
