/*
 * Collects session and device data for a game and sends it to remote endpoints through one shared
 * HTTP client and one background coroutine scope. A session counter is read from default
 * preferences at construction, raised by reset, persisted and handed to the log uploader. Two
 * uploaders, one for log entries and one for metrics, share that client and scope; onPause and
 * onResume stop and restart both. JSON payloads are enriched with install, device, OS, launch and
 * build fields and sent as query parameters of fire-and-forget GET requests. onDestroy cancels the
 * scope, then closes the client.
 */
package analytics

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Build
import androidx.core.content.edit
import androidx.core.content.pm.PackageInfoCompat
import androidx.preference.PreferenceManager
import com.appsflyer.AppsFlyerLib
import com.norsalix.green.generalcocossdk.BaseSdkModule
import com.norsalix.green.generalcocossdk.LoggerInitParams
import com.norsalix.green.generalcocossdk.jsb.nativecall.Logger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.compression.ContentEncoding
import io.ktor.client.plugins.compression.ContentEncodingConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.get
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

class SessionTracker(activity: Activity, params: LoggerInitParams) : BaseSdkModule(activity), GameSession {
    /**
     * Defaults to 1 when the preference key is absent, so a first launch reports session 1.
     */
    private var sessionCount = PreferenceManager.getDefaultSharedPreferences(activity).getInt("sessions_count",1)
    /**
     * SupervisorJob keeps one failed upload from cancelling the other coroutines in the scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Null when the lookup throws; build_version is then left out of sendState and mergeState
     * payloads.
     */
    private val packageInfo: PackageInfo? = try {
        activity.packageManager.getPackageInfo(activity.packageName, 0)
    } catch (e: Throwable) {
        null
    }
    /**
     * Server errors are retried up to 3 times with growing delays, and each request and socket is
     * limited to 10 seconds. Every request made with this client carries the X-Secret header,
     * including those sent by both uploaders.
     */
    private val httpClient = HttpClient(CIO) {
        install(HttpTimeout) {
            requestTimeoutMillis = 10_000
            socketTimeoutMillis = 10_000
        }
        install(ContentEncoding) {
            mode = ContentEncodingConfig.Mode.All
            gzip()
        }
        install(HttpRequestRetry) {
            retryOnServerErrors(maxRetries = 3)
            exponentialDelay()
        }
        install(ContentNegotiation) {
            json()
        }
        defaultRequest {
            header("X-Secret", params.secret)
        }
    }
    /**
     * Kotlin initializes properties in declaration order, so this must stay below sessionCount,
     * scope, packageInfo and httpClient, which it reads at construction.
     */
    private val pendingLogs = LogEntriesUploader(
        path = params.logs,
        sendingIntervalSeconds = params.batchPeriod,
        logFileName = "pending_logs",
        activity = activity,
        okHttpClient = httpClient,
        scope = scope,
        installId = getInstallId(),
        deviceName = getDeviceName(),
        appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity),
        sessionNum = sessionCount,
        packageInfo = packageInfo
    )
    private val pendingMetrics = PlainLogUploader(
        path = params.metrics,
        sendingIntervalSeconds = params.batchPeriod,
        activity = activity,
        okHttpClient = httpClient,
        scope = scope,
        logFileName = "pending_metrics"
    )
    override val metricSender: LogUploader get() = pendingMetrics
    /**
     * Must follow both uploaders, or the list would hold uninitialized values.
     */
    private val tasks = listOf(pendingLogs, pendingMetrics)
    private val projectKey = params.analytics
    private val serverUrl = params.clientActivity

    override fun onPause() {
        tasks.forEach { it.stop() }
    }

    override fun onResume() {
        tasks.forEach { it.restart() }
    }

    override fun getScore()= sessionCount

    override fun applyState(params: JSONObject) {
        pendingLogs.sendWithMetadata(params)
    }

    override fun getCoins(): Int {
        return pendingLogs.getLaunchId()
    }

    /**
     * Mutates the caller's object in place, replacing any existing keys of these names, and posts
     * to serverUrl. Unlike sendState it sends the session count as param_n and adds no bundle_id.
     */
    override fun mergeState(params: JSONObject) {
        params.put("device", getDeviceName())
        params.put("install_id", getInstallId())
        params.put("launch_id", "${pendingLogs.getLaunchId()}")
        params.put("os", "${Build.VERSION.SDK_INT}")
        params.put("param_n", "${getScore()}")
        val appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        params.put("appsflyer_id", appsFlyerId ?: "")
        params.put("client_time", "${System.currentTimeMillis()}")
        packageInfo?.let { params.put("build_version", "${PackageInfoCompat.getLongVersionCode(it)}") }
        postParams(params, serverUrl)
    }

    override fun switchScene(name: String) {
        // A failed lookup yields an empty string, which parses to 0 below and selects "rc".
        val build = try { activity.packageManager.getPackageInfo(activity.packageName, 0).let { PackageInfoCompat.getLongVersionCode(it) }.toString()} catch (e: Exception) {""}
        val bundleId = activity.packageName
        val gameName = when (bundleId){
            "puzzle.merge.adventure" -> "adventure"
            "com.moonactive.dreambay" -> "dreambay"
            "puzzle.merge.drama" -> "drama"
            else -> "hotel"
        }
        val buildNum = build.toLongOrNull() ?: 0
        // For example, version code 1234 gives "prod", while 999 or an unreadable version gives
        // "rc", so an unlisted package with version 999 yields namespace "rc-hotel-android".
        val tmp = if (buildNum >= 1000) "prod" else "rc"
        val namespace = "$tmp-$gameName-android"
        val metadata = listOf(
            "install_id" to getInstallId(),
            "build_version" to build,
            "game" to gameName,
            "platform" to "android",
            "namespace" to namespace
        )
        // Produces "name|1|" followed by key<>value pairs joined with "<>" plus a trailing "<>",
        // such as "start|1|install_id<>X<>...<>namespace<>rc-hotel-android<>".
        pendingMetrics.log("$name|1|${metadata.joinToString(separator = "<>") { "${it.first}<>${it.second}" }}<>")
    }

    override fun reset() {
        // For example, a stored count of 1 becomes 2, goes to the log uploader and is written back
        // under sessions_count.
        sessionCount = getScore() + 1
        pendingLogs.setSessionNum(getScore())
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        sharedPrefs.edit {
            putInt("sessions_count", getScore())
        }
    }

    override suspend fun loadSave(name: String?) {
        // A name that does not parse to a JSON object makes the call return silently; the same
        // holds for saveProgress and syncProgress.
        val data = this.parseJsonObject(name) ?: return
        this.applyState(data)
    }

    override suspend fun saveProgress(name: String?) {
        val data = this.parseJsonObject(name) ?: return
        this.sendState(data)
    }

    override fun moveTo(sessionId: Int, durationId: Int) {
        // The first argument sets the log uploader's interval and the second the metrics
        // uploader's.
        pendingLogs.setInterval(sessionId)
        pendingMetrics.setInterval(durationId)
    }

    override fun getSessionId() = activity.packageName

    override fun bindAccount(url: String, form: String?) {}

    override suspend fun syncProgress(name: String?) {
        val data = this.parseJsonObject(name) ?: return
        this.mergeState(data)
    }

    override suspend fun fetchConfig(s: String?) {
        this.pendingMetrics.log(s)
    }
    override fun unlock(url: String) {
        // On failure the result is dropped and the current launch id stays in place; on success
        // the body is decoded from JSON into LaunchData.
        scope.launch {
            val response = runCatching {
                httpClient.get(url).body<LaunchData>()
            }
            response.onSuccess {
                pendingLogs.setLaunchId(it.launchId)
            }
        }
    }

    /**
     * Posts to projectKey. Adds the same identifiers as mergeState, plus session_num and a
     * bundle_id of the package name with "_android" appended.
     */
    override fun sendState(params: JSONObject) {
        params.put("device", getDeviceName())
        params.put("install_id", getInstallId())
        params.put("launch_id", "${pendingLogs.getLaunchId()}")
        params.put("os", "${Build.VERSION.SDK_INT}")
        params.put("session_num", "${getScore()}")
        params.put("bundle_id", "${activity.packageName}_android")
        params.put("client_time", "${System.currentTimeMillis()}")
        val appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        params.put("appsflyer_id", appsFlyerId ?: "")
        packageInfo?.let { params.put("build_version", "${PackageInfoCompat.getLongVersionCode(it)}") }
        postParams(params, projectKey)
    }

    /**
     * Sends the params as query parameters to the url in the background, ignoring failures.
     */
    private fun postParams(params: JSONObject, url: String) {
        // Returns at once; runCatching drops any network or decoding failure, so the caller gets
        // no result.
        scope.launch {
            runCatching {
                httpClient.request(HttpRequestBuilder().apply {
                    url(url)
                    params.keys().forEach { key ->
                        params.opt(key)?.let {
                            // Each value is sent as its toString() text, so nested objects become
                            // JSON text inside one parameter.
                            parameter(key, it.toString())
                        }
                    }
                    method = HttpMethod.Get
                })
            }
        }
    }

    override fun onDestroy() {
        // Cancels the scope before closing the client, which stops pending posts and uploads
        // launched on the scope.
        scope.cancel()
        httpClient.close()
        Logger.onDestroy()
    }
}
