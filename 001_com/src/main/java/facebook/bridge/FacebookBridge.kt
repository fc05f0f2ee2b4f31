/*
 * Bridges a host module to the Facebook Android SDK for login and logout, token queries, Graph API
 * profile and friends reads, app event logging, link sharing and game request dialogs. The init
 * block prepares the SDK and registers the login callback before any method is called. Results are
 * not returned to callers: Graph reads and dialog or login outcomes are reported through
 * FacebookErrorLog calls. Login, share and game request results reach their callbacks only after
 * the host forwards activity results to onActivityResult, which feeds all three callback managers.
 * Suspend methods switch to IO or Default dispatchers for blocking requests and JSON parsing.
 */
package facebook.bridge

import android.app.Activity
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
import com.norsalix.green.generalcocossdk.BaseJsbModule
import com.norsalix.green.generalcocossdk.jsb.nativecall.FaceBook
import events.FacebookErrorLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

internal class FacebookBridge(activity: Activity) :
    BaseJsbModule(activity = activity), FacebookHandler {
    private val appEventsLogger: AppEventsLogger = AppEventsLogger.newLogger(activity)
    /**
     * Each flow has its own manager, and every manager must be fed in onActivityResult or its
     * callbacks never fire.
     */
    private val shareCallbackManager: CallbackManager = CallbackManager.Factory.create()
    private val loginCallbackManager: CallbackManager = CallbackManager.Factory.create()
    private val gamingCallbackManager: CallbackManager = CallbackManager.Factory.create()

    init {
        // The SDK is initialized before any other SDK call in this block.
        FacebookSdk.sdkInitialize(activity)
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(activity.application)
        // A single LoginCallback is registered once here, so it receives the outcome of every
        // later logIn call.
        LoginManager.getInstance()
            .registerCallback(loginCallbackManager, LoginCallback())
    }

    // Blocking Graph API GET with the current token; returns the raw response body.
    private suspend fun requestGraph(fields: String?, path: String): String? {
        // executeAndWait blocks its thread, so the request runs on the IO dispatcher while the
        // caller suspends.
        return withContext(Dispatchers.IO) {
            // When nobody is logged in this is null, and the request is still built with it.
            val token = AccessToken.getCurrentAccessToken()
            val bundle = Bundle()
            // A null fields string is stored as-is.
            bundle.putString("fields", fields)
            GraphRequest(
                token,
                path,
                bundle,
                HttpMethod.GET
            ).executeAndWait().rawResponse
        }
    }

    override suspend fun requestUserProfile(fields: String?) {
        val res = requestGraph(fields, "/me")
        // Any non-null body is passed on unparsed; only a null body counts as failure.
        if (res != null) {
            FacebookErrorLog.onProfileLoaded(res)
        } else {
            FacebookErrorLog.onProfileFailed()
        }
    }

    override suspend fun requestFriends(fields: String?) {
        val res = requestGraph(fields, "/me/friends")
        if (res != null) {
            FacebookErrorLog.onFriendsLoaded(res)
        } else {
            FacebookErrorLog.onFriendsFailed()
        }
    }

    override suspend fun logEventAsync(eventName: String?, params: String?) {
        appEventsLogger.logEvent(eventName, parseToBundle(params))
    }

    override fun logout() {
        LoginManager.getInstance().logOut()
    }

    override fun shareLink(url: String, quote: String?) {
        // A new dialog is made per call, but its callback goes to the shared shareCallbackManager.
        val shareDialog = ShareDialog(activity)
        val content: ShareLinkContent = ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setQuote(quote).build()
        // The callback is registered before show so the result has a receiver.
        shareDialog.registerCallback(shareCallbackManager, ShareCallback())
        shareDialog.show(content)
    }

    override fun isLoggedIn(): Boolean {
        return AccessToken.isCurrentAccessTokenActive()
    }

    override fun getToken(): String? {
        // Null when no token is present; the same holds for getUserId.
        return AccessToken.getCurrentAccessToken()?.token
    }

    override fun getUserId(): String? {
        return AccessToken.getCurrentAccessToken()?.userId
    }

    override suspend fun logIn(permissions: String?) {
        // Null permissions and unparsable JSON both pass null; for example
        // ["email","public_profile"] becomes a two-item list.
        LoginManager.getInstance()
            .logIn(
                activity,
                if (permissions == null) {
                    null
                } else {
                    // Only the parsing leaves the caller's dispatcher; logIn itself runs back on
                    // the caller's context.
                    withContext(Dispatchers.Default) {
                        // JSON string array; null when it can't be parsed
                        runCatching {
                            json.decodeFromString<List<String>>(permissions)
                        }.getOrNull()
                    }
                }
            )
    }

    override fun showGameRequestDialog(message: String, title: String) {
        val gameRequestDialog = GameRequestDialog(activity)
        val content: GameRequestContent = GameRequestContent.Builder()
            .setMessage(message)
            .setTitle(title)
            .build()
        gameRequestDialog.registerCallback(gamingCallbackManager, GamingCallback())
        gameRequestDialog.show(content)
    }

    /**
     * Every result goes to all three managers; each acts only on request codes registered with it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        shareCallbackManager.onActivityResult(requestCode, resultCode, data)
        loginCallbackManager.onActivityResult(requestCode, resultCode, data)
        gamingCallbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        FaceBook.onDestroy()
    }
}
