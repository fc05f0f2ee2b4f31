/*
 * Maps the three game request dialog outcomes to matching FacebookErrorLog calls, dropping both
 * the exception on error and the result on success.
 */
package facebook.bridge

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.gamingservices.GameRequestDialog
import events.FacebookErrorLog

internal class GamingCallback : FacebookCallback<GameRequestDialog.Result> {
    override fun onCancel() {
        FacebookErrorLog.onGameRequestCancel()
    }

    override fun onError(error: FacebookException) {
        FacebookErrorLog.onGameRequestError()
    }

    override fun onSuccess(result: GameRequestDialog.Result) {
        FacebookErrorLog.onGameRequestSuccess()
    }
}
