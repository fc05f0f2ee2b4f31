/*
 * Bridges Google sign-in for native callers: logIn and logOut are launched on the wrapper, while
 * isLoggedIn answers at once.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import com.google.android.gms.auth.api.signin.GoogleSignIn
import unnamed.AccountSignIn
import unnamed.AccountWrapper

object Google : ScopedNativeCall<AccountWrapper>() {
    /**
     * Returns true only when a wrapper exists and the last signed-in account holds every scope in
     * the wrapper's sign-in options. The == true turns a missing wrapper into false.
     */
    @JvmStatic
    fun isLoggedIn() = getWrapper()?.let {
        val signIn = it as AccountSignIn
        val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(signIn.context)
        val scopeArray = signIn.signInOptions.scopeArray
        GoogleSignIn.hasPermissions(lastSignedInAccount, *scopeArray)
    } == true

    @JvmStatic
    fun logIn() {
        launch { getWrapper()?.logIn() }
    }

    @JvmStatic
    fun logOut() {
        launch { getWrapper()?.logOut() }
    }
}
