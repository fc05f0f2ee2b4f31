/*
 * Extends the AppsFlyer layer with Facebook login, sharing, game invites, Graph queries and event
 * logging, and reports results to script through FaceBookJs. initFaceBook creates the logger and
 * three CallbackManager instances. Invite, share and event logging check these fields, so calls
 * made before it either report an error or are dropped. onActivityResult passes every activity
 * result to all three managers, which is how dialog and login outcomes reach their callbacks.
 * onDestroy tears down the FaceBook bridge before the parent chain cleans up.
 */
package com.norsalix.green.generalcocossdk.facebook

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.appevents.AppEventsLogger
import com.facebook.gamingservices.GameRequestDialog
import com.facebook.login.LoginManager
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.norsalix.green.generalcocossdk.appsflyer.AppsFlyerWrapper
import com.norsalix.green.generalcocossdk.jsb.jscall.FaceBookJs
import com.norsalix.green.generalcocossdk.jsb.nativecall.facebook.FaceBook
import com.norsalix.green.generalcocossdk.utils.ParamUtils

open class FaceBookWrapper : AppsFlyerWrapper() {
    private var logger: AppEventsLogger? = null

    private var shareCallbackManager: CallbackManager? = null
    private var loginCallbackManager: CallbackManager? = null
    private var inviteCallbackManager: CallbackManager? = null

    protected fun initFaceBook() {
        FaceBook.init(this)

        FacebookSdk.sdkInitialize(this)
        AppEventsLogger.activateApp(application)

        logger = AppEventsLogger.newLogger(this)

        shareCallbackManager = CallbackManager.Factory.create()
        loginCallbackManager = CallbackManager.Factory.create()
        // Login results go to one LoginResultCallback for the life of the activity, whereas share
        // and invite register a new callback on each dialog they create.
        LoginManager.getInstance().registerCallback(loginCallbackManager, LoginResultCallback()
        )
        inviteCallbackManager = CallbackManager.Factory.create()
    }

    fun isLoggedInFb(): Boolean {
        return AccessToken.isCurrentAccessTokenActive()
    }

    fun logInFb(permissions: String) {
        runOnUiThread {
            val permissionList = ParamUtils.parseList(permissions)
            // A null list from parseList means the permissions string could not be used, so the
            // script gets a login error instead of a login attempt.
            permissionList?.let {
                LoginManager.getInstance().logIn(this, permissionList)
            } ?: run {
                FaceBookJs.onLoginError()
            }
        }
    }

    fun logOutFb() {
        LoginManager.getInstance().logOut()
    }

    /**
     * Both userIdFb and tokenFb return null when there is no current access token.
     */
    fun userIdFb(): String? {
        return AccessToken.getCurrentAccessToken()?.userId
    }

    fun tokenFb(): String? {
        return AccessToken.getCurrentAccessToken()?.token
    }

    fun inviteFb(message: String, title: String) {
        // A null manager means initFaceBook has not run, so the script is told the invite failed.
        inviteCallbackManager?.let {
            val gameRequestDialog = GameRequestDialog(this)
            val gameRequestContent = GameRequestContent.Builder()
                .setMessage(message)
                .setTitle(title)
                .build()
            gameRequestDialog.registerCallback(it, InviteResultCallback())
            gameRequestDialog.show(gameRequestContent)
        } ?: run {
            FaceBookJs.onInviteError()
        }
    }

    fun fetchFbFriends(fields: String) {
        request(fields, "/me/friends", { FaceBookJs.onFriendsSuccess(it) }, { FaceBookJs.onFriendsError() })
    }

    fun fetchFbProfile(fields: String) {
        request(fields, "/me", { FaceBookJs.onProfileSuccess(it) }, { FaceBookJs.onProfileError() })
    }

    fun shareFb(url: String, quote: String?) {
        shareCallbackManager?.let {
            val shareDialog = ShareDialog(this)
            val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setQuote(quote)
                .build()
            shareDialog.registerCallback(it, ShareResultCallback())
            // WEB mode is passed explicitly, so the share always opens as a web dialog rather than
            // in a mode the SDK picks.
            shareDialog.show(
                content,
                ShareDialog.Mode.WEB
            )
        } ?: run {
            FaceBookJs.onShareError()
        }
    }

    fun logFbEvent(name: String, params: String?) {
        // With no logger the event is dropped without any report; the parameters are parsed inside
        // the scoped block just before logging.
        logger?.let {
            runInDefaultScope {
                val parameters = ParamUtils.parseBundle(params)
                it.logEvent(name, parameters)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        shareCallbackManager?.onActivityResult(requestCode, resultCode, data)
        loginCallbackManager?.onActivityResult(requestCode, resultCode, data)
        inviteCallbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    private fun request(
        fields: String,
        path: String,
        onSuccess: (String) -> Unit,
        onError: () -> Unit
    ) {
        // fields selects which Graph fields come back, for example "id,name" on /me.
        val parameters = Bundle()
        parameters.putString("fields", fields)
        // Runs asynchronously with whatever access token is current, which may be null; success
        // and error reach the script only through the given lambdas.
        GraphRequest(
            AccessToken.getCurrentAccessToken(),
            path,
            parameters,
            HttpMethod.GET,
            GraphRequest.Callback {
                // The raw response text is handed on as is; a missing body counts as failure
                it.rawResponse?.let { result ->
                    onSuccess(result)
                } ?: onError()
            }
        ).executeAsync()
    }

    override fun onDestroy() {
        FaceBook.onDestroy()
        super.onDestroy()
    }
}
