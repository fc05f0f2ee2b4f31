/*
 * Exercises the FaceBook native-call object through Host. Each call string either starts an SDK
 * screen or sends a Graph request. The test reads the started screen from the Robolectric activity
 * shadow and answers it with a result built by the SDK's own helpers, then compares the scripts
 * sent back to the game. launch, started, answer and loginResult form that loop and are reused by
 * the tests; host is also kept as a field so the @After method can finish it.
 */
package facebook.bridge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.FacebookOperationCanceledException
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.internal.NativeProtocol
import com.facebook.login.LoginClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.Host

/**
 * The FaceBook native-call object through AppActivity: the SDK's own dialogs and login screen are
 * started, and their results are handed back as the SDK's activities would build them.
 */
@RunWith(RobolectricTestRunner::class)
class FacebookBridgeTest {
    /**
     * Class path prefix of every call string; the method name, JVM signature and JSON argument
     * array follow it.
     */
    private val fb = "com/norsalix/green/generalcocossdk/jsb/nativecall/FaceBook"

    private lateinit var host: Host

    private fun launch(): Host {
        // Scripts produced while the activity starts are read and dropped here, so each test's
        // assertions see only what its own calls produce.
        host = Host().launch().also { it.scripts() }
        return host
    }

    /** Ending the activity at once stops its watchdog thread and uploaders before the next test. */
    @After
    fun finish() {
        // host is lateinit, so this throws as well if a test fails before launch.
        host.finish()
    }

    /** The activity the last call started for a result (waiting up to 10 s), with its request code. */
    private fun started(host: Host) = host.await { shadowOf(host.activity).nextStartedActivityForResult } ?: error("nothing started")

    /**
     * Hands the result to the activity as if the started screen had finished, then settles the
     * host so the callback's script is queued before it is read.
     */
    private fun answer(host: Host, request: Intent, resultCode: Int, data: Intent?): List<String> {
        shadowOf(host.activity).receiveResult(request, resultCode, data)
        host.settle()
        return host.scripts()
    }

    /**
     * Takes the LoginClient.Request the SDK put into the login intent, lets the lambda build a
     * result for it, and returns that result under the key the login screen answers with.
     */
    private fun loginResult(request: Intent, result: (LoginClient.Request) -> LoginClient.Result): Intent {
        val loginRequest = request.getBundleExtra("com.facebook.LoginFragment:Request")!!
            .getParcelable<LoginClient.Request>("request")!!
        return Intent().putExtra("com.facebook.LoginFragment:Result", result(loginRequest))
    }

    @Test
    fun logInReportsTheTokenAndLogOutDropsIt() {
        val host = launch()
        assertEquals(false, host.call("$fb isLoggedIn ()Z []"))
        // The single argument is a JSON string that itself holds a JSON array of permissions,
        // hence the double escaping.
        host.call("$fb logIn (Ljava/lang/String;)V [\"[\\\"public_profile\\\",\\\"email\\\"]\"]")
        // started ends the test with an error when no activity was started for a result.
        val login = started(host)
        assertEquals("com.facebook.FacebookActivity", login.intent.component!!.className)
        val data = loginResult(login.intent) {
            assertTrue(it.permissions.toString(), it.permissions.containsAll(setOf("public_profile", "email")))
            // The token's user id and token string are the values that logInSuccess, userId and
            // token must echo back below.
            val token = AccessToken("tok-1", FacebookSdk.getApplicationId(), "user-1", it.permissions, null, null, null, null, null, null)
            LoginClient.Result.createTokenResult(it, token)
        }
        // logInSuccess gets the user id first and the token second.
        assertEquals(listOf("nsdk.fb.logInSuccess(\"user-1\",\"tok-1\")"), answer(host, login.intent, Activity.RESULT_OK, data))
        assertEquals(true, host.call("$fb isLoggedIn ()Z []"))
        assertEquals("user-1", host.call("$fb userId ()Ljava/lang/String; []"))
        assertEquals("tok-1", host.call("$fb token ()Ljava/lang/String; []"))

        host.call("$fb logOut ()V []")
        assertEquals(false, host.call("$fb isLoggedIn ()Z []"))
        // After logOut both getters return null, not empty strings.
        assertNull(host.call("$fb userId ()Ljava/lang/String; []"))
        assertNull(host.call("$fb token ()Ljava/lang/String; []"))
    }

    @Test
    fun logInCancelErrorAndMissingPermissions() {
        val host = launch()
        // A null permissions argument fails at once with logInError and starts no screen, as the
        // null next activity confirms.
        host.call("$fb logIn (Ljava/lang/String;)V [null]")
        assertEquals(listOf("nsdk.fb.logInError()"), host.scripts())
        assertNull(shadowOf(host.activity).nextStartedActivityForResult)

        // Permissions that are no JSON array log in with none: the login screen still starts.
        host.call("$fb logIn (Ljava/lang/String;)V [\"public_profile\"]")
        var login = started(host)
        // A cancelled result with no data maps to logInCancelled, not logInError.
        assertEquals(listOf("nsdk.fb.logInCancelled()"), answer(host, login.intent, Activity.RESULT_CANCELED, null))

        host.call("$fb logIn (Ljava/lang/String;)V [\"[\\\"public_profile\\\"]\"]")
        login = started(host)
        // An error result arriving with RESULT_OK still maps to logInError and leaves the player
        // logged out.
        val data = loginResult(login.intent) { LoginClient.Result.createErrorResult(it, "denied", "no") }
        assertEquals(listOf("nsdk.fb.logInError()"), answer(host, login.intent, Activity.RESULT_OK, data))
        assertEquals(false, host.call("$fb isLoggedIn ()Z []"))
    }

    @Test
    fun shareUrlSucceedsIsCancelledOrFails() {
        val host = launch()
        // shareUrl opens the feed dialog; its link and quote are read back from the dialog's
        // params bundle through NativeProtocol.
        host.call("$fb shareUrl (Ljava/lang/String;Ljava/lang/String;)V [\"https://example.com/game\", \"Play with me\"]")
        var share = started(host)
        val args = NativeProtocol.getMethodArgumentsFromIntent(share.intent)!!
        assertEquals("feed", args.getString("action"))
        assertEquals("https://example.com/game", args.getBundle("params")!!.getString("link"))
        assertEquals("Play with me", args.getBundle("params")!!.getString("quote"))
        // A result bundle carrying a post id counts as success.
        val posted = Bundle().apply { putString("post_id", "post-1") }
        assertEquals(listOf("nsdk.fb.shareSuccess()"),
            answer(host, share.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(share.intent, posted, null)))

        // A null quote still opens the dialog.
        host.call("$fb shareUrl (Ljava/lang/String;Ljava/lang/String;)V [\"https://example.com/game\", null]")
        share = started(host)
        assertEquals(listOf("nsdk.fb.shareCancelled()"), answer(host, share.intent, Activity.RESULT_CANCELED,
            NativeProtocol.createProtocolResultIntent(share.intent, null, FacebookOperationCanceledException())))

        host.call("$fb shareUrl (Ljava/lang/String;Ljava/lang/String;)V [\"https://example.com/game\", \"x\"]")
        share = started(host)
        // An exception in the protocol result gives shareError even though the result code is
        // RESULT_OK.
        assertEquals(listOf("nsdk.fb.shareError()"), answer(host, share.intent, Activity.RESULT_OK,
            NativeProtocol.createProtocolResultIntent(share.intent, null, FacebookException("failed"))))

        // A null link is refused with shareError at once, without waiting for a dialog.
        host.call("$fb shareUrl (Ljava/lang/String;Ljava/lang/String;)V [null, \"x\"]")
        assertEquals(listOf("nsdk.fb.shareError()"), host.scripts())
    }

    @Test
    fun inviteSucceedsIsCancelledOrFails() {
        val host = launch()
        // invite opens the apprequests dialog with the first argument as message and the second as
        // title.
        host.call("$fb invite (Ljava/lang/String;Ljava/lang/String;)V [\"Join me\", \"Invite\"]")
        var invite = started(host)
        val args = NativeProtocol.getMethodArgumentsFromIntent(invite.intent)!!
        assertEquals("apprequests", args.getString("action"))
        assertEquals("Join me", args.getBundle("params")!!.getString("message"))
        assertEquals("Invite", args.getBundle("params")!!.getString("title"))
        val sent = Bundle().apply { putString("request", "request-1") }
        assertEquals(listOf("nsdk.fb.inviteSuccess()"),
            answer(host, invite.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(invite.intent, sent, null)))

        host.call("$fb invite (Ljava/lang/String;Ljava/lang/String;)V [\"Join me\", \"Invite\"]")
        invite = started(host)
        assertEquals(listOf("nsdk.fb.inviteCancelled()"), answer(host, invite.intent, Activity.RESULT_CANCELED,
            NativeProtocol.createProtocolResultIntent(invite.intent, null, FacebookOperationCanceledException())))

        host.call("$fb invite (Ljava/lang/String;Ljava/lang/String;)V [\"Join me\", \"Invite\"]")
        invite = started(host)
        assertEquals(listOf("nsdk.fb.inviteError()"), answer(host, invite.intent, Activity.RESULT_OK,
            NativeProtocol.createProtocolResultIntent(invite.intent, null, FacebookException("failed"))))

        // A null title is refused with inviteError at once, without waiting for a dialog.
        host.call("$fb invite (Ljava/lang/String;Ljava/lang/String;)V [\"Join me\", null]")
        assertEquals(listOf("nsdk.fb.inviteError()"), host.scripts())
    }

    @Test
    fun graphRequestsFailWithoutAnswerAndEventsAreLogged() {
        val host = launch()
        // graph.invalid never resolves (RFC 2606), so the Graph requests get no response body.
        FacebookSdk.setFacebookDomain("invalid")
        // The error for each request arrives later, so awaitScripts polls for it instead of
        // reading scripts right away.
        host.call("$fb fetchProfile (Ljava/lang/String;)V [\"id,name\"]")
        assertEquals(listOf("nsdk.fb.profileRequestError()"), awaitScripts(host))
        host.call("$fb fetchFriends (Ljava/lang/String;)V [\"id,name\"]")
        assertEquals(listOf("nsdk.fb.friendsRequestError()"), awaitScripts(host))
        FacebookSdk.setFacebookDomain("facebook.com")
        // With the usual domain back, null field lists are read without waiting, and both errors
        // are already there in call order.
        host.call("$fb fetchProfile (Ljava/lang/String;)V [null]")
        host.call("$fb fetchFriends (Ljava/lang/String;)V [null]")
        assertEquals(listOf("nsdk.fb.profileRequestError()", "nsdk.fb.friendsRequestError()"), host.scripts())

        // Debug mode plus the APP_EVENTS behaviour makes the SDK log each created event under
        // FacebookSDK.AppEvents, the only trace the test reads; debug is switched off again right
        // after the call.
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        host.call("$fb logEvent (Ljava/lang/String;Ljava/lang/String;)V [\"level_up\", \"{\\\"level\\\":4}\"]")
        FacebookSdk.setIsDebugEnabled(false)
        val created = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").map { it.msg }.filter { it.startsWith("Created app event") }
        assertEquals(1, created.size)
        // The numeric JSON value 4 is logged as the string "4".
        assertTrue(created[0], created[0].contains("\"_eventName\":\"level_up\"") && created[0].contains("\"level\":\"4\""))
        // Logging an event sends no script back.
        assertEquals(emptyList<String>(), host.scripts())
    }

    /** Waits (up to 10 s) for the scripts of a request that runs off the main thread. */
    private fun awaitScripts(host: Host) = host.await { host.scripts().ifEmpty { null } }.orEmpty()
}
