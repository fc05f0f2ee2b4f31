/*
 * Maps the three share dialog outcomes to matching FacebookErrorLog calls, dropping both the error
 * and the share result.
 */
package facebook.bridge

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import events.FacebookErrorLog

internal class ShareCallback : FacebookCallback<Sharer.Result> {
    override fun onCancel() {
        FacebookErrorLog.onShareCancel()
    }

    override fun onError(error: FacebookException) {
        FacebookErrorLog.onShareError()
    }

    override fun onSuccess(result: Sharer.Result) {
        FacebookErrorLog.onShareSuccess()
    }
}
