/*
 * Bridges logging, analytics, session and launch-id features to native callers. The String
 * overloads and the commands go through launch and reach the wrapper when the block runs, while
 * the JSONObject overloads call the wrapper directly on the caller's thread. The getters answer at
 * once with fallbacks when no wrapper exists: an empty name, and -1 for counts and ids. logMetric
 * builds a tagged metric line and hands it to the wrapper's metric sender on that sender's own
 * scope.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import analytics.GameSession
import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat
import kotlinx.coroutines.launch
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
        getWrapper()?.let { wrapper ->
            val context = wrapper.activity
            // A failed package lookup leaves info null, so buildVersion becomes the empty string,
            // which later parses to 0 and always reports rc.
            val info: PackageInfo? = try {
                context.packageManager.getPackageInfo(context.packageName, 0)
            } catch (e: Exception) {
                null
            }
            val buildVersion = info?.let { PackageInfoCompat.getLongVersionCode(it).toString() } ?: ""
            val game = when (context.packageName) {
                "puzzle.merge.adventure" -> "adventure"
                "com.example.dreambay" -> "dreambay"
                "puzzle.merge.drama" -> "drama"
                else -> "hotel"
            }
            // builds from version 1000 on report to production
            val environment = if ((buildVersion.toLongOrNull() ?: 0L) >= 1000L) "prod" else "rc"
            val installId = wrapper.getInstallId()
            // Pairs are joined with <> as key=value. With install id abc, build 1203 and an
            // unlisted package, the tags read
            // install_id=abc<>build_version=1203<>game=hotel<>platform=android<>namespace=prod-hotel-android.
            val tags = listOf(
                "install_id" to installId,
                "build_version" to buildVersion,
                "game" to game,
                "platform" to "android",
                "namespace" to "$environment-$game-android"
            ).joinToString("<>") { "${it.first}=${it.second}" }
            val metricSender = wrapper.metricSender
            // The line is the name, then |1|, then the tags, with a trailing <> separator at the
            // end.
            val line = "$name|1|$tags<>"
            // Sending runs on the metric sender's own scope rather than through this object's
            // launch.
            metricSender.scope.launch { metricSender.log(line) }
        }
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
