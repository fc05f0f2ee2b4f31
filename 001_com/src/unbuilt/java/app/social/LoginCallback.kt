/*
 * Turns login dialog outcomes into JsBridge calls. A successful login forwards the user id and
 * token string from the result's access token, while cancel and error forward nothing.
 */
package app.social

import app.jsbridge.JsBridge
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

internal class LoginCallback : FacebookCallback<LoginResult> {

    override fun onSuccess(result: LoginResult) {
        onLoginResult(result)
    }

    override fun onCancel() {
        JsBridge.instance.onLoginCancel()
    }

    override fun onError(error: FacebookException) {
        JsBridge.instance.onLoginError()
    }

    fun onLoginResult(result: LoginResult) {
        JsBridge.instance.onLoginSuccess(
            result.accessToken.userId,
            result.accessToken.token
        )
    }
}
