package com.norsalix.green.generalcocossdk.google

/**
 * What the Google native-call object asks of the Google sign-in module.
 */
interface GoogleHandle {
    fun isLoggedInGoogle(): Boolean
    fun logInGoogle()
    fun logOutGoogle()
}
