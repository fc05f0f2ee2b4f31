/*
 * Forwards attribution calls from the script side to the inherited wrapper of type d_2. Getters
 * return null and other calls do nothing when no wrapper is set. Null names or ids are logged and
 * dropped without any failure callback.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall.appsflyer

import android.util.Log

import androidx.annotation.Keep

import com.norsalix.green.generalcocossdk.appsflyer.d_2
import com.norsalix.green.generalcocossdk.jsb.nativecall.b_2

@Keep
object AppsFlyer : b_2<d_2>() {
    @JvmStatic
    fun getId(): String? {
        return wrapper?.getAfId()
    }

    @JvmStatic
    fun logEvent(name: String?, values: String?) {
        if (name != null) {
            // The values argument may be null and is passed through unchanged; only the name is
            // required.
            wrapper?.logAfEvent(name, values)
        } else {
            Log.w(this.javaClass.simpleName, "logEvent. name is null.")
        }
    }

    @JvmStatic
    fun setUserId(userId: String?) {
        if (userId != null) {
            wrapper?.setAfUserId(userId)
        } else {
            Log.w(this.javaClass.simpleName, "setUserId. userId is null.")
        }
    }

    @JvmStatic
    fun getConversionInfo(): String? {
        return wrapper?.getAfConversionInfo()
    }
}
