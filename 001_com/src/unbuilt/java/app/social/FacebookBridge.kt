/*
 * Exposes Facebook login, link sharing, game requests, Graph API reads and app event logging to
 * the JavaScript side through JsBridge. Each dialog feature has its own CallbackManager, which is
 * handed to its dialog or to LoginManager. onActivityResult forwards every result to all three
 * managers, so the matching one can dispatch it to its callback class. Graph reads run on the IO
 * dispatcher, and a null result is reported as a failure.
 */
package app.social

import O0.g_2
import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.jsbridge.JsBridge
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.F_2
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.norsalix.green.generalcocossdk.BaseSdkModule
import com.norsalix.green.generalcocossdk.jsb.nativecall.FaceBook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class FacebookBridge(activity: Activity) : BaseSdkModule(activity), FacebookService {

    private val appEvents: AppEventsLogger = AppEventsLogger.newLogger(activity)

    private val shareCallbacks = CallbackManager.Factory.create()
    private val loginCallbacks = CallbackManager.Factory.create()
    private val gamingCallbacks = CallbackManager.Factory.create()

    init {
        F_2.M(activity)
        AppEventsLogger.activateApp(activity.application)

        // Login results reach LoginCallback only because loginCallbacks is registered here and
        // onActivityResult later feeds it.
        LoginManager.getInstance().registerCallback(loginCallbacks, LoginCallback())
    }

    override suspend fun loginWithPermissions(jsonPermissions: String?) {
        // Permissions stay null when the argument is null, when the JSON is malformed, or when it
        // is not an array of strings. For example, "[\"email\"]" gives a one-item list. Decoding
        // runs on the Default dispatcher.
        val permissions = jsonPermissions?.let {
            withContext(Dispatchers.Default) {
                runCatching {
                    val json = BaseSdkModule.json
                    json.decodeFromString(ListSerializer(String.serializer()), it)
                }.getOrNull()
            }
        }
        LoginManager.getInstance().k(getActivity(), permissions)
    }

    override fun shareLink(url: String, quote: String?) {
        val dialog = P0.a_2(getActivity())
        val content = (
                g_2.a_2().h(Uri.parse(url)) as g_2.a_2
                )
            .p(quote)
            .n()

        // Share results reach ShareCallback only through shareCallbacks, which onActivityResult
        // feeds.
        dialog.h(shareCallbacks, ShareCallback())
        dialog.j(content)
    }

    override fun showGameRequest(message: String, title: String) {
        val dialog = com.facebook.gamingservices.a_2(getActivity())

        val content = O0.c_2.b_2()
            .k(message)
            .l(title)
            .a()

        dialog.h(gamingCallbacks, GamingCallback())
        dialog.j(content)
    }

    override suspend fun fetchMe(token: String?) {
        // A null result from the request is reported through onMeFailed, and any non-null string
        // goes to onMeResult unchanged.
        val raw = requestGraph("/me", token)
        if (raw != null) {
            JsBridge.instance.onMeResult(raw)
        } else {
            JsBridge.instance.onMeFailed()
        }
    }

    override suspend fun fetchFriends(token: String?) {
        val raw = requestGraph("/me/friends", token)
        if (raw != null) {
            JsBridge.instance.onFriendsResult(raw)
        } else {
            JsBridge.instance.onFriendsFailed()
        }
    }

    override suspend fun logEvent(eventName: String?, params: String?) {
        appEvents.logEvent(eventName, jsonToBundle(params))
    }

    override fun logOut() {
        LoginManager.getInstance().logOut()
    }

    override fun isLoggedIn(): Boolean =
        AccessToken.g()

    override fun getToken(): String? =
        AccessToken.getCurrentAccessToken()?.token

    override fun getUserId(): String? =
        AccessToken.getCurrentAccessToken()?.userId

    /** Graph API request executed on IO thread */
    private suspend fun requestGraph(path: String, token: String?): String? =
        withContext(Dispatchers.IO) {
            graphRequest(path, token)
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // All three managers receive every result, because the caller cannot tell which feature
        // started the request. Each manager handles only the request codes it knows.
        shareCallbacks.onActivityResult(requestCode, resultCode, data)
        loginCallbacks.onActivityResult(requestCode, resultCode, data)
        gamingCallbacks.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        FaceBook.onDestroy()
    }
}
