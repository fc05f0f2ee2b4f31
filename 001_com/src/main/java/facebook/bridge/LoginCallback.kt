/*
 * Forwards login outcomes to FacebookErrorLog; only success passes data, the new token's user id
 * and token string, and the exception on error is dropped.
 */
package facebook.bridge

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import events.FacebookErrorLog

internal class LoginCallback : FacebookCallback<LoginResult> {
    override fun onCancel() {
        FacebookErrorLog.onLoginCancel()
    }

    override fun onError(error: FacebookException) {
        FacebookErrorLog.onLoginError()
    }

    override fun onSuccess(result: LoginResult) {
        FacebookErrorLog.onLoginSuccess(result.accessToken.userId, result.accessToken.token)
    }
}
