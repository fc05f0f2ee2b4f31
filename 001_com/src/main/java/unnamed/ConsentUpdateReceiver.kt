package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hears the consent library's "OTConsentUpdated" broadcast during one save of [profileId]'s
 * consent. It marks the consent as stored; when the upload work has already succeeded and waits
 * for this, the save is released and reported as done.
 */
class ConsentUpdateReceiver(
    private val profileId: String,
    private val session: SessionState,
    private val consentState: CompletionFlag,
    private val workState: CompletionFlag,
    private val callback: ConsentResultCallback,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        consentState.value = true
        if (workState.value && session.unregister != null) {
            session.unregister?.invoke()
            session.unregister = null
            callback(true)
        }
    }
}
