/*
 * Reports the outcome of a game request dialog to JsBridge. A success passes no data from the
 * result, and cancel and error are reported separately without forwarding the exception.
 */
package app.social

import app.jsbridge.JsBridge
import com.facebook.FacebookCallback
import com.facebook.FacebookException

internal class GamingCallback : FacebookCallback<com.facebook.gamingservices.a_2.f_2> {

    override fun onSuccess(result: com.facebook.gamingservices.a_2.f_2) {
        onGamingSuccess(result)
    }

    override fun onCancel() {
        JsBridge.instance.onGameRequestCancel()
    }

    override fun onError(error: FacebookException) {
        JsBridge.instance.onGameRequestError()
    }

    fun onGamingSuccess(result: com.facebook.gamingservices.a_2.f_2) {
        JsBridge.instance.onGameRequestSuccess()
    }
}
