package com.norsalix.green.generalcocossdk.google

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Host

/**
 * The Google native-call object through AppActivity. Without Play services the silent sign-in
 * fails, so logIn starts the sign-in screen; its result is handed back as that screen builds it.
 */
@RunWith(RobolectricTestRunner::class)
class GoogleWrapperTest {
    private val google = "com/norsalix/green/generalcocossdk/jsb/nativecall/Google"

    /** Calls logIn, checks the sign-in screen started, and answers it with [resultCode] and [data]. */
    private fun logIn(host: Host, resultCode: Int, data: Intent?): List<String> {
        host.call("$google logIn ()V []")
        // The silent sign-in fails on Play services' own thread first.
        val signIn = host.await { shadowOf(host.activity).nextStartedActivityForResult }!!
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.component!!.className)
        assertEquals(14578, signIn.requestCode)
        assertEquals(emptyList<String>(), host.scripts())
        shadowOf(host.activity).receiveResult(signIn.intent, resultCode, data)
        host.settle()
        return host.scripts()
    }

    private lateinit var host: Host

    private fun launch(): Host {
        host = Host().launch().also { it.scripts() }
        return host
    }

    /** Ending the activity at once stops its watchdog thread and uploaders before the next test. */
    @After
    fun finish() {
        host.finish()
    }

    private fun signInResult(status: Status, account: GoogleSignInAccount?) =
        Intent().putExtra("googleSignInStatus", status).putExtra("googleSignInAccount", account)

    @Test
    fun logInReportsTokenAndEmailAndLogOutSignsOut() {
        val host = launch()
        assertEquals(false, host.call("$google isLoggedIn ()Z []"))
        // The library's own factory (obfuscated in play-services-auth): id, idToken, email, names,
        // photo, expiry, obfuscated id, scopes.
        val scopes = setOf(Scope(Scopes.PROFILE), Scope(Scopes.EMAIL), Scope(Scopes.OPEN_ID))
        val account = GoogleSignInAccount.zaa("id-1", "id-token-1", "player@example.com", "Player", null, null, null,
            Long.MAX_VALUE / 1000, "obfuscated-1", scopes)
        assertEquals(listOf("nsdk.google.logInSuccess(\"id-token-1\",\"player@example.com\")"),
            logIn(host, Activity.RESULT_OK, signInResult(Status.RESULT_SUCCESS, account)))

        // The sign-in screen keeps the account it returns in the library's store; log-out clears it.
        zbn.zbc(host.activity).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account)
        assertEquals(true, host.call("$google isLoggedIn ()Z []"))
        host.call("$google logOut ()V []")
        assertEquals(false, host.call("$google isLoggedIn ()Z []"))
    }

    @Test
    fun cancelledFailedOrIncompleteSignInIsALogInError() {
        val host = launch()
        val error = listOf("nsdk.google.logInError()")
        assertEquals(error, logIn(host, Activity.RESULT_CANCELED, null))
        assertEquals(error, logIn(host, Activity.RESULT_CANCELED, signInResult(Status.RESULT_CANCELED, null)))
        // An account without ID token and email.
        assertEquals(error, logIn(host, Activity.RESULT_OK, signInResult(Status.RESULT_SUCCESS, GoogleSignInAccount.createDefault())))
        assertEquals(false, host.call("$google isLoggedIn ()Z []"))
        assertNull(shadowOf(host.activity).nextStartedActivityForResult)
    }
}
