/*
 * Forwards analytics events, the user id and crash reports to the inherited wrapper. A null
 * required argument is logged and dropped, and a call is skipped when no wrapper is set, with no
 * callback in either case.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall.firebase

import android.util.Log

import androidx.annotation.Keep

import com.norsalix.green.generalcocossdk.firebase.d_2
import com.norsalix.green.generalcocossdk.jsb.nativecall.b_2

@Keep
object FireBase : b_2<d_2>() {
    @JvmStatic
    fun logEvent(name: String?, values: String?) {
        if (name != null) {
            wrapper?.logFirEvent(name, values)
        } else {
            Log.w(this.javaClass.simpleName, "logEvent. name is null.")
        }
    }

    @JvmStatic
    fun setUserId(userId: String?) {
        if (userId != null) {
            wrapper?.setFirUserId(userId)
        } else {
            Log.w(this.javaClass.simpleName, "setUserId. userId is null.")
        }
    }

    @JvmStatic
    fun logCrash(message: String?, stack: String?) {
        // A crash report is forwarded only when both message and stack are present; if either is
        // missing, the whole report is dropped.
        if (message != null && stack != null) {
            wrapper?.logFirCrash(message, stack)
        } else {
            Log.w(this.javaClass.simpleName, "logCrash. message is null or stack is null.")
        }
    }
}
