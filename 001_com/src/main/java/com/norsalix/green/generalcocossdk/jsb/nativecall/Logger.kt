/*
 * Bridges logging, analytics, session and launch-id features to native callers. The String
 * overloads and the commands go through launch and reach the wrapper when the block runs, while
 * the JSONObject overloads call the wrapper directly on the caller's thread. The getters answer at
 * once with fallbacks when no wrapper exists: an empty name, and -1 for counts and ids. logMetric
 * hands the metric name to the wrapper, which builds the tagged metric line and queues it for the
 * metrics URL.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import analytics.GameSession
import org.json.JSONObject

object Logger : ScopedNativeCall<GameSession>() {
    @JvmStatic
    fun incrementSession() {
        launch { getWrapper()?.reset() }
    }

    @JvmStatic
    fun applicationName() = getWrapper()?.let { it.getSessionId() }.orEmpty()
    @JvmStatic
    fun getSessionCount() = getWrapper()?.getScore() ?: -1
    @JvmStatic
    fun getLaunchId() = getWrapper()?.let { it.getCoins() } ?: -1
    @JvmStatic
    fun requestLaunchId(url: String) {
        launch { getWrapper()?.unlock(url) }
    }

    @JvmStatic
    fun logEvent(params: JSONObject) {
        getWrapper()?.applyState(params)
    }

    @JvmStatic
    fun logEvent(params: String) {
        launch { getWrapper()?.loadSave(params) }
    }

    @JvmStatic
    fun logAnalytics(params: JSONObject) {
        getWrapper()?.sendState(params)
    }

    @JvmStatic
    fun logAnalytics(params: String) {
        launch { getWrapper()?.saveProgress(params) }
    }

    @JvmStatic
    fun logMetrics(params: String) {
        launch { getWrapper()?.fetchConfig(params) }
    }

    @JvmStatic
    fun logMetric(name: String) {
        getWrapper()?.switchScene(name)
    }

    @JvmStatic
    fun updateBatchPeriod(logs: Int, metrics: Int) {
        launch { getWrapper()?.moveTo(logs, metrics) }
    }

    @JvmStatic
    fun initAnalytics(url: String, secret: String?) {
        launch { getWrapper()?.bindAccount(url, secret) }
    }

    @JvmStatic
    fun logCustomEvent(params: JSONObject) {
        getWrapper()?.mergeState(params)
    }
}
