/*
 * Routes the consent library's log lines to android.util.Log; every other member forwards to log
 * with a fixed tag or priority.
 */
package com.lansano.otpublishers.headless.Internal.Log

import android.util.Log

/** The consent library's log, on android.util.Log with the given priority (2 verbose .. 7 assert). */
object OTLogger {
    @JvmStatic
    fun log(tag: String?, level: Int, message: String?) {
        // An out-of-range priority is clamped, so 9 becomes ASSERT (7) and 0 becomes VERBOSE (2);
        // a null tag falls back to OTCMP and a null message to empty.
        Log.println(level.coerceIn(Log.VERBOSE, Log.ASSERT), tag ?: "OTCMP", message ?: "")
    }

    @JvmStatic
    fun a(tag: String?, level: Int, message: String?) = log(tag, level, message)

    @JvmStatic
    fun d(tag: String?, level: Int, message: String?) = log(tag, level, message)

    @JvmStatic
    fun logError(tag: String?, message: String?) = log(tag, Log.ERROR, message)

    @JvmStatic
    fun warn(tag: String?, message: String?) = log(tag, Log.WARN, message)

    @JvmStatic
    fun g(tag: String?, message: String?) = warn(tag, message)

    @JvmStatic
    fun debug(message: String?) = log("OTCMP", Log.DEBUG, message)

    @JvmStatic
    fun c(message: String?) = debug(message)

    // The mobile banner's view model
    @JvmStatic
    fun d(message: String?) = debug(message)
}
