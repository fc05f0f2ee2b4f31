/*
 * Bridges Google sign-in calls to the inherited wrapper, whose type is imported as GoogleWrapper
 * so that it does not clash with the base class of the same name. logIn reports failure through
 * a_2.g when forwarding yields null, and the queries fall back to false or null.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall.google

import androidx.annotation.Keep

import com.norsalix.green.generalcocossdk.jsb.nativecall.b_2
import com.norsalix.green.generalcocossdk.google.b_2 as GoogleWrapper

import v5.a_2

@Keep
object Google : b_2<GoogleWrapper>() {
    @JvmStatic
    fun logIn() {
        (wrapper?.logInGoogle()) ?: run {
            a_2.g()
        }
    }

    @JvmStatic
    fun logOut() {
        runOnUi {
            it.logOutGoogle()
        }
    }

    @JvmStatic
    fun isLoggedIn(): Boolean {
        return wrapper?.isLoggedInGoogle() ?: false
    }

    @JvmStatic
    fun email(): String? {
        return wrapper?.googleEmail()
    }

    @JvmStatic
    fun token(): String? {
        return wrapper?.googleToken()
    }
}
