/*
 * Gives script code one static entry, logCustomEvent, that passes a non-null params string to the
 * inherited LoggerWrapper; null params are logged as a warning and dropped.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall.logger

import android.util.Log

import androidx.annotation.Keep

import com.norsalix.green.generalcocossdk.jsb.nativecall.NativeCallBase
import com.norsalix.green.generalcocossdk.logger.LoggerWrapper

@Keep
object Logger : NativeCallBase<LoggerWrapper>() {
    @JvmStatic
    fun logCustomEvent(params: String?) {
        when {
            params != null -> wrapper?.logCustomEvent(params)
            else -> Log.w(javaClass.simpleName, "logCustomEvent. params is null.")
        }
    }
}
