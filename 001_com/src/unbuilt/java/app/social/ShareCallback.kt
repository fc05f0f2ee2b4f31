/*
 * Relays share dialog outcomes to JsBridge as success, cancel or error. Neither the share result
 * nor the exception is passed on.
 */
package app.social

import app.jsbridge.JsBridge
import com.facebook.FacebookCallback
import com.facebook.FacebookException

internal class ShareCallback : FacebookCallback<com.facebook.share.a_2> {

    override fun onSuccess(result: com.facebook.share.a_2) {
        onShareResult(result)
    }

    override fun onCancel() {
        JsBridge.instance.onShareCancel()
    }

    override fun onError(error: FacebookException) {
        JsBridge.instance.onShareError()
    }

    fun onShareResult(result: com.facebook.share.a_2) {
        JsBridge.instance.onShareSuccess()
    }
}
