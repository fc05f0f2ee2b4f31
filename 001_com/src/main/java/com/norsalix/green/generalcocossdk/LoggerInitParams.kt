/*
 * Carries the logger settings that initLogger hands unchanged to the session tracker; toString
 * lists all six fields under the name InitLoggerParams.
 */
package com.norsalix.green.generalcocossdk

data class LoggerInitParams(
    val logs: String,
    val secret: String?,
    val metrics: String,
    val batchPeriod: Int,
    val analytics: String,
    val clientActivity: String,
) {
    override fun toString(): String =
        "InitLoggerParams(logs=$logs, secret=$secret, metrics=$metrics, batchPeriod=$batchPeriod, analytics=$analytics, clientActivity=$clientActivity)"
}
