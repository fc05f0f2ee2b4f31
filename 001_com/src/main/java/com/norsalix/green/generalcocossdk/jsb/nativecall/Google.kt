/*
 * Bridges Google sign-in for native callers: logIn and logOut are launched on the wrapper, while
 * isLoggedIn answers at once.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import com.norsalix.green.generalcocossdk.google.GoogleHandle

object Google : ScopedNativeCall<GoogleHandle>() {
    /**
     * Returns true only when a wrapper exists and the last signed-in account holds every scope in
     * the wrapper's sign-in options. The == true turns a missing wrapper into false.
     */
    @JvmStatic
    fun isLoggedIn() = getWrapper()?.let {
        it.isLoggedInGoogle()
    } == true

    @JvmStatic
    fun logIn() {
        launch { getWrapper()?.logInGoogle() }
    }

    @JvmStatic
    fun logOut() {
        launch { getWrapper()?.logOutGoogle() }
    }
}
