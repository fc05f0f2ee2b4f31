/*
 * Bridges Facebook login, sharing, event, invite and profile calls from the script side to the
 * inherited wrapper. Requests that expect an answer report failure through a matching a_2 method
 * when a required argument is null. logIn, shareUrl and fetchProfile also report failure when
 * forwarding yields null. logOut and invite hand the wrapper to runOnUi instead of calling it
 * directly. Without a wrapper, the queries return false or null.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall.facebook

import android.util.Log

import androidx.annotation.Keep

import com.norsalix.green.generalcocossdk.facebook.d_2
import com.norsalix.green.generalcocossdk.jsb.nativecall.b_2

import u5.a_2

@Keep
object FaceBook : b_2<d_2>() {
    @JvmStatic
    fun isLoggedIn(): Boolean {
        // A missing wrapper counts as logged out.
        return wrapper?.isLoggedInFb() ?: false
    }

    @JvmStatic
    fun logIn(permissions: String?) {
        if (permissions != null) {
            (wrapper?.logInFb(permissions)) ?: run {
                a_2.m()
            }
        } else {
            Log.w(this.javaClass.simpleName, "logIn. permissions is null.")
            a_2.m()
        }
    }

    @JvmStatic
    fun logOut() {
        runOnUi {
            it.logOutFb()
        }
    }

    @JvmStatic
    fun logEvent(name: String?, values: String?) {
        if (name != null) {
            wrapper?.logFbEvent(name, values)
        } else {
            Log.w(this.javaClass.simpleName, "logEvent. name is null.")
        }
    }

    @JvmStatic
    fun userId(): String? {
        return wrapper?.userIdFb()
    }

    @JvmStatic
    fun token(): String? {
        return wrapper?.tokenFb()
    }

    @JvmStatic
    fun invite(appLinkUrl: String?, previewImageUrl: String?) {
        // Both URLs are required; if either is missing, the invite is dropped and a_2.j is called.
        if (appLinkUrl != null && previewImageUrl != null) {
            runOnUi {
                it.inviteFb(appLinkUrl, previewImageUrl)
            }
        } else {
            Log.w(this.javaClass.simpleName, "invite. message is null or title is null.")
            a_2.j()
        }
    }

    @JvmStatic
    fun shareUrl(shareUrl: String?, quote: String?) {
        if (shareUrl != null) {
            (wrapper?.shareFb(shareUrl, quote)) ?: run {
                a_2.r()
            }
        } else {
            Log.w(this.javaClass.simpleName, "shareUrl. url is null.")
            a_2.r()
        }
    }

    @JvmStatic
    fun fetchProfile(fields: String?) {
        if (fields != null) {
            (wrapper?.fetchFbProfile(fields)) ?: run {
                a_2.o()
            }
        } else {
            Log.w(this.javaClass.simpleName, "fetchProfile. fields is null.")
            a_2.o()
        }
    }

    @JvmStatic
    fun fetchFriends(fields: String?) {
        if (fields != null) {
            (wrapper?.fetchFbFriends(fields)) ?: run {
                // Friends fetch failures go to a_2.g, which is separate from the profile path's
                // a_2.o.
                a_2.g()
            }
        } else {
            Log.w(this.javaClass.simpleName, "fetchFriends. fields is null.")
            a_2.g()
        }
    }
}
