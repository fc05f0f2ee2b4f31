/*
 * Exposes the Facebook module to native callers: isLoggedIn, userId and token answer at once, the
 * other jobs are launched on the module and report a missing module or argument to the script as
 * their error.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import android.util.Log
import events.FacebookErrorLog
import facebook.bridge.FacebookHandler

object FaceBook : ScopedNativeCall<FacebookHandler>() {

    @JvmStatic
    fun isLoggedIn(): Boolean = getWrapper()?.isLoggedIn() == true

    @JvmStatic
    fun logIn(permissions: String?) {
        if (permissions == null) {
            Log.w(this.javaClass.simpleName, "logIn. permissions is null.")
            FacebookErrorLog.onLoginError()
            return
        }
        launch { getWrapper()?.logIn(permissions) ?: FacebookErrorLog.onLoginError() }
    }

    @JvmStatic
    fun logOut() {
        launch { getWrapper()?.logout() }
    }

    @JvmStatic
    fun logEvent(name: String, params: String?) {
        launch { getWrapper()?.logEventAsync(name, params) }
    }

    @JvmStatic
    fun userId(): String? = getWrapper()?.getUserId()

    @JvmStatic
    fun token(): String? = getWrapper()?.getToken()

    @JvmStatic
    fun invite(message: String?, title: String?) {
        // Both strings are required; either null skips the dialog and reports failure.
        if (message == null || title == null) {
            Log.w(this.javaClass.simpleName, "invite. message is null or title is null.")
            FacebookErrorLog.onGameRequestError()
            return
        }
        launch { getWrapper()?.showGameRequestDialog(message, title) ?: FacebookErrorLog.onGameRequestError() }
    }

    @JvmStatic
    fun shareUrl(shareUrl: String?, quote: String?) {
        if (shareUrl == null) {
            Log.w(this.javaClass.simpleName, "shareUrl. url is null.")
            FacebookErrorLog.onShareError()
            return
        }
        launch { getWrapper()?.shareLink(shareUrl, quote) ?: FacebookErrorLog.onShareError() }
    }

    @JvmStatic
    fun fetchProfile(fields: String?) {
        if (fields == null) {
            Log.w(this.javaClass.simpleName, "fetchProfile. fields is null.")
            FacebookErrorLog.onProfileFailed()
            return
        }
        launch { getWrapper()?.requestUserProfile(fields) ?: FacebookErrorLog.onProfileFailed() }
    }

    @JvmStatic
    fun fetchFriends(fields: String?) {
        if (fields == null) {
            Log.w(this.javaClass.simpleName, "fetchFriends. fields is null.")
            FacebookErrorLog.onFriendsFailed()
            return
        }
        launch { getWrapper()?.requestFriends(fields) ?: FacebookErrorLog.onFriendsFailed() }
    }
}
