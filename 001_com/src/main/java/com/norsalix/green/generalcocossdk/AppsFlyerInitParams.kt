/*
 * Holds the key and link that initAppsFlyer passes to the AppsFlyer bridge.
 */
package com.norsalix.green.generalcocossdk

data class AppsFlyerInitParams(
    val key: String,
    val oneLink: String
) {
    override fun toString(): String = "InitAppsFlyerParams(key=$key, oneLink=$oneLink)"
}
