/*
 * Forwards each Facebook module outcome to the script by calling one nsdk.fb function through
 * callJs. Login, share and game request each have success, cancel and error callbacks, while the
 * profile and friends requests have only success and error. Only login success, profile and
 * friends results carry arguments.
 */
package events

import app.jsbridge.JsBridgeBase

/**
 * Sends the Facebook module's results to the script (nsdk.fb.*).
 */
object FacebookErrorLog : JsBridgeBase() {
    fun onLoginSuccess(userId: String, token: String) {
        callJs("nsdk.fb.logInSuccess", userId, token)
    }

    fun onLoginCancel() {
        callJs("nsdk.fb.logInCancelled")
    }

    fun onLoginError() {
        callJs("nsdk.fb.logInError")
    }

    fun onShareSuccess() {
        callJs("nsdk.fb.shareSuccess")
    }

    fun onShareCancel() {
        callJs("nsdk.fb.shareCancelled")
    }

    fun onShareError() {
        callJs("nsdk.fb.shareError")
    }

    /**
     * Game-request outcomes use the script's invite names.
     */
    fun onGameRequestSuccess() {
        callJs("nsdk.fb.inviteSuccess")
    }

    fun onGameRequestCancel() {
        callJs("nsdk.fb.inviteCancelled")
    }

    fun onGameRequestError() {
        callJs("nsdk.fb.inviteError")
    }

    fun onProfileLoaded(json: String) {
        callJs("nsdk.fb.profileRequestSuccess", json)
    }

    fun onProfileFailed() {
        callJs("nsdk.fb.profileRequestError")
    }

    fun onFriendsLoaded(json: String) {
        callJs("nsdk.fb.friendsRequestSuccess", json)
    }

    fun onFriendsFailed() {
        callJs("nsdk.fb.friendsRequestError")
    }
}
