/*
 * Builds each log line by joining a message with a value or an exception's message, then passes it
 * to OTLogger.log with the tag and level. The objects forward to one another. The StringBuilder
 * overloads end in ErrorLogHelper.log, which appends to the caller's builder. The String overloads
 * end in ErrorLogHelper2's message-first log, which builds a new string. No object here keeps
 * state.
 */
package com.lansano.otpublishers.headless.Internal.Helper

import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import org.json.JSONObject

/** Logs an exception after the message begun in [message]. */
object ErrorLogHelper {
    @JvmStatic
    fun log(e: Throwable, message: StringBuilder, tag: String, level: Int) {
        // append changes the caller's builder, so a builder used again afterwards still holds the
        // exception message; a null e.message is appended as "null".
        OTLogger.log(tag, level, message.append(e.message).toString())
    }

    @JvmStatic
    fun logError(e: Throwable, message: StringBuilder, tag: String, level: Int) = log(e, message, tag, level)

    @JvmStatic
    fun logException(e: Throwable, message: StringBuilder, tag: String, level: Int) = log(e, message, tag, level)

    /** The TV group detail's argument order. */
    @JvmStatic
    fun log(level: Int, e: Throwable, message: String, tag: String) = log(e, StringBuilder(message), tag, level)
}

object ErrorLogger {
    @JvmStatic
    fun logError(e: Throwable, message: StringBuilder, tag: String, level: Int) = ErrorLogHelper.log(e, message, tag, level)

    @JvmStatic
    fun log(e: Throwable, message: StringBuilder, tag: String, level: Int) = ErrorLogHelper.log(e, message, tag, level)

    /**
     * The message-first order goes to ErrorLogHelper2, which leaves every builder untouched.
     */
    @JvmStatic
    fun log(message: String, e: Throwable, tag: String, level: Int) = ErrorLogHelper2.log(message, e, tag, level)
}

object ErrorLogHelper2 {
    /**
     * Plain concatenation: with a null e.message the line ends in "null".
     */
    @JvmStatic
    fun log(message: String, e: Throwable, tag: String, level: Int) = OTLogger.log(tag, level, message + e.message)

    @JvmStatic
    fun log(e: Throwable, message: StringBuilder, tag: String, level: Int) = ErrorLogHelper.log(e, message, tag, level)

    @JvmStatic
    fun logError(message: String, e: Throwable, tag: String, level: Int) = log(message, e, tag, level)

    /** An error, in the TV group detail's argument order. */
    @JvmStatic
    fun log(e: Throwable, message: String, tag: String) = log(message, e, tag, 6)
}

object LogHelper {
    @JvmStatic
    fun log(message: String, value: String?, tag: String, level: Int) = OTLogger.log(tag, level, message + value)
}

object JsonLogHelper {
    /**
     * A null object is written as "null"; otherwise JSONObject.toString gives the compact text.
     */
    @JvmStatic
    fun log(message: String, json: JSONObject?, tag: String, level: Int) = OTLogger.log(tag, level, message + json)
}

object BooleanLogHelper {
    /**
     * The boolean is appended as "true" or "false".
     */
    @JvmStatic
    fun log(message: String, value: Boolean, tag: String, level: Int) = OTLogger.log(tag, level, message + value)
}

object DebugLogHelper {
    @JvmStatic
    fun log(message: String, json: JSONObject?, tag: String, level: Int) = OTLogger.log(tag, level, message + json)

    /** Logs [message] with [value] and returns a builder that starts with [prefix]. */
    @JvmStatic
    fun logAndCreateBuilder(message: String, value: String?, tag: String, level: Int, prefix: String): StringBuilder {
        // Logs first, then returns a fresh builder so the caller can build the next message, for
        // example for ErrorLogHelper.log.
        OTLogger.log(tag, level, message + value)
        return StringBuilder(prefix)
    }
}

object ErrorLogHelper3 {
    @JvmStatic
    fun log(message: String, e: Throwable, tag: String, level: Int) = ErrorLogHelper2.log(message, e, tag, level)
}
