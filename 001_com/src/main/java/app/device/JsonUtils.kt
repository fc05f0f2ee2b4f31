/*
 * Turns a JSONObject's top-level keys into a map of their unconverted stored values.
 */
package app.device

import org.json.JSONObject

fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { get(it) }
