package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import android.content.Intent
import org.json.JSONObject

/**
 * Broadcasts each changed status inside the app: the action is the group or SDK id and the extra
 * OT_CONSENT_STATUS holds the new status.
 */
class ConsentChangeNotifier(private val context: Context) {
    fun notifyGroupChanges(changes: JSONObject) = send(changes)

    fun notifySdkChanges(changes: JSONObject) = send(changes)

    private fun send(changes: JSONObject) {
        for (id in changes.keys()) {
            context.sendBroadcast(
                Intent(id).putExtra("OT_CONSENT_STATUS", changes.optInt(id)).setPackage(context.packageName)
            )
        }
    }
}
