package facebook.bridge

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import events.FacebookErrorLog

/**
 * Forwards share dialog outcomes to FacebookErrorLog; no details reach the log.
 */
internal class ShareCallback : FacebookCallback<com.facebook.share.a_2> {
    override fun onCancel() {
        FacebookErrorLog.onShareCancel()
    }

    override fun onError(error: FacebookException) {
        FacebookErrorLog.onShareError()
    }

    override fun onSuccess(result: com.facebook.share.a_2) {
        FacebookErrorLog.onShareSuccess()
    }
}
