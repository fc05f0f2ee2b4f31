package com.norsalix.green.generalcocossdk.google

import app.jsbridge.JsBridgeBase

/**
 * Sends the Google sign-in result to the script (nsdk.google.*).
 */
object LoginBridge : JsBridgeBase() {
    fun logIn(token: String, email: String) {
        callJs("nsdk.google.logInSuccess", token, email)
    }

    /** Every caller reports a sign-in that gave no account, so the script hears a log-in error. */
    fun logOut() {
        callJs("nsdk.google.logInError")
    }
}
