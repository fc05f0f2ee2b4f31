/*
 * Signs a user in with Google and reports the outcome to LoginBridge as either a token plus email
 * or a logout. The constructor builds sign-in options that ask for an ID token for clientId and
 * for the email. When those options are null, the login methods do nothing or report logout.
 * logInGoogle reuses the last signed-in account if it already grants the requested scopes.
 * Otherwise startSignIn tries a silent sign-in and then falls back to the interactive intent,
 * whose result arrives in onActivityResult under rcSignIn. prepareLogInData is the single point
 * that turns an account into logIn or logOut.
 */
package com.norsalix.green.generalcocossdk.google

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.norsalix.green.generalcocossdk.BaseSdkModule
import com.norsalix.green.generalcocossdk.jsb.nativecall.Google

open class GoogleWrapper(activity: Activity, clientId: String): BaseSdkModule(activity), GoogleHandle {
    // constants
    private val rcSignIn = 14578


    // variables which depends on config
    private var signInOption : GoogleSignInOptions? = null

    init {
        initGoogle(clientId)
    }



    /**
     * Login is reported only when both the email and the ID token are present. If either is
     * missing, the result is logOut, so the bridge always gets exactly one outcome.
     */
    private fun prepareLogInData(signInAccount: GoogleSignInAccount) {
        val email = signInAccount.email
        val token = signInAccount.idToken
        if (email != null && token != null) {
            LoginBridge.logIn(token, email)
        } else {
            LoginBridge.logOut()
        }
    }

    private fun startSignIn(signInOption: GoogleSignInOptions) {
        val client = GoogleSignIn.getClient(activity, signInOption)
        // try a silent sign-in first, fall back to the interactive flow
        client.silentSignIn().addOnCompleteListener(activity) {
            if (it.isSuccessful) {
                val acc: GoogleSignInAccount? = it.result
                // A successful task is taken to hold an account, and !! throws if it does not.
                prepareLogInData(acc!!)
            } else {
                // The result comes back through onActivityResult, matched by rcSignIn.
                activity.startActivityForResult(client.signInIntent, rcSignIn)
            }
        }
    }




    //// common public methods
    fun googleEmail(): String? = GoogleSignIn.getLastSignedInAccount(activity)?.email

    /**
     * Returns an ID token only if the last sign-in used options that requested one.
     */
    fun googleToken(): String? = GoogleSignIn.getLastSignedInAccount(activity)?.idToken

    // protected
    protected fun initGoogle(clientId: String){

        // The scopeArray of these options is what isLoggedInGoogle and logInGoogle check an
        // account against.
        signInOption = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(clientId)
            .requestEmail()
            .build()
    }

    override fun isLoggedInGoogle() : Boolean {
        if (signInOption != null){
            return GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(activity), *(signInOption!!.scopeArray))
        }
        return false
    }

    override fun logInGoogle() {
        if (signInOption != null) {
            val account = GoogleSignIn.getLastSignedInAccount(activity)
            if (account != null) {
                // An account without the requested scopes goes through the full sign-in again.
                if (!GoogleSignIn.hasPermissions(account, *(signInOption!!.scopeArray))) {
                    startSignIn(signInOption!!)
                } else {
                    prepareLogInData(account)
                }
            }  else {
                startSignIn(signInOption!!)
            }
        } else {
            // Without options no sign-in is possible, so logout is reported at once.
            LoginBridge.logOut()
        }
    }
    override fun logOutGoogle() {
        if (signInOption != null){
            // The sign-out task is not awaited, and LoginBridge is not told here.
            GoogleSignIn.getClient(activity, signInOption!!).signOut()
        }
    }

    // default methods
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes are left to the super call.
        if (requestCode == rcSignIn){
            if (data != null){
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                val acc = result?.signInAccount
                // A missing result, a failed result or a missing account all end in logOut.
                if (result != null && result.isSuccess && acc!=null){
                    prepareLogInData(acc)
                } else {
                    LoginBridge.logOut()
                }
            } else {
                LoginBridge.logOut()
            }
        }
    }

    override fun onDestroy() {
        Google.onDestroy()
        super.onDestroy()
    }

}
