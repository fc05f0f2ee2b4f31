/*
 * Enriches analytics and log events for an activity and ties their upload work to the activity's
 * lifecycle. Construction makes a coroutine scope with its own job and reads the package info and
 * ids. It also builds one network client that is shared by a pending log uploader and a pending
 * metrics uploader. Event strings are parsed to JSON on a work dispatcher, given device, install,
 * session and build fields, and then sent by a coroutine launched on the scope. Back presses
 * restart each uploader's loop, and destroy cancels those loops, then the whole scope, and closes
 * the client.
 */
package unnamed

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Build
import com.appsflyer.AppsFlyerLib
import com.norsalix.green.generalcocossdk.jsb.nativecall.Logger
import org.json.JSONObject

class LoggerWrapper(
    activity: Activity,
    loggerInitializer: LoggerInitializer
) : ActivityHelper(activity) {

    /**
     * Read from preferences at construction and set to 1 when the key is absent.
     */
    var sessionCount: Int =
        CoroutineLauncher.preferences(activity).getInt("sessions_count", 1)

    val scope: AppScope
    val buildVersion: PackageInfo?
    val logger: NetworkClient
    val pendingState: PendingLogUploader
    val pendingMetrics: PendingMetricsUploader

    val endpoint = "https://android.app-backend.example/client_event"
    val jobs: List<FlowState>

    init {
        // Adding a fresh job makes the scope cancellable as a unit, which onDestroy relies on.
        val dispatcher = ScopeDispatcher.instance.plus(
            JobFactory.newJob()
        )
        val scope = CoroutineLauncher.newScope(dispatcher)
        this.scope = scope

        // This is null when the package lookup throws, and build_version is then left out of every
        // event.
        buildVersion = runCatching {
            activity.packageManager.getPackageInfo(activity.packageName, 0)
        }.getOrNull()

        logger = NetworkClients.create(ClientEngine.factory, ClientConfig(loggerInitializer, 0.toByte()))

        val installId = getInstallId()
        val buildId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)


        pendingState = PendingLogUploader(
            activity,
            logger,
            scope,
            installId,
            ActivityHelper.getDeviceName(),
            buildId,
            sessionCount,
            buildVersion,
        )

        pendingMetrics = PendingMetricsUploader(
            "pending_metrics",
            activity,
            "https://metrics.app-backend.example/api/v1/metric",
            logger,
            scope,
            ApiSource.instance,
        )

        // Both uploaders are listed so the lifecycle callbacks below can cancel or restart their
        // jobs the same way.
        jobs = listOf(pendingState, pendingMetrics)
    }

    override fun onDestroy() {
        jobs.forEach {
            it.job?.cancel(null)
            it.job = null
        }
        CoroutineLauncher.cancel(scope, null)
        logger.close()
        Logger.onDestroy()
    }

    override fun onBackPressed() {
        jobs.forEach {
            it.job?.cancel(null)
            // Any running job is cancelled first, so each uploader has at most one loop started
            // from here.
            it.job = CoroutineLauncher.launch(it.scope, null, FlowStateLoop(it, null, 1.toByte()), 3)
        }
    }

    suspend fun sendClientEvent(string: String?) {
        // A null string, or a parse that yields null, sends nothing.
        val json = if (string == null) {
            null
        } else {
            CoroutineLauncher.withContext(WorkDispatcher.instance, JsonParseBlock(string, null, 1.toByte())) as JSONObject?
        }
        if (json != null) addDeviceFields(json)
    }

    fun addDeviceFields(json: JSONObject) {
        // All values here are stored as strings. attachPayload instead puts some of the same
        // fields on a nested text object with their own types.
        json.put("device", ActivityHelper.getDeviceName())
            .put("install_id", getInstallId())
            .put("launch_id", pendingState.flushCount.toString())
            .put("os", Build.VERSION.SDK_INT.toString())
            .put("session_num", sessionCount.toString())
            .put("bundle_id", "${activity.packageName}_android")
            .put("client_time", System.currentTimeMillis().toString())
            .put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(activity) ?: "")


        buildVersion?.let {
            json.put("build_version", PackageVersions.versionCode(it).toString())
        }
        CoroutineLauncher.launch(scope, null, SetupCoroutine(this, json, null, 14.toByte()), 3)
    }

    suspend fun sendLogEvent(eventJson: String?) {
        val json = if (eventJson == null) {
            null
        } else {
            CoroutineLauncher.withContext(WorkDispatcher.instance, JsonParseBlock(eventJson, null, 1.toByte())) as JSONObject?
        }
        if (json != null) {
            attachPayload(json)
        }
    }

    fun attachPayload(payload: JSONObject) {
        val state = pendingState
        // An existing nested text object is reused, so the caller's keys survive unless they share
        // a name with the ones added below.
        val text = payload.optJSONObject("text") ?: JSONObject()
        text.put("device", state.deviceName)
        text.put("launch_id", state.flushCount)
        text.put("install_id", state.installId)
        text.put("appsflyer_id", state.appsFlyerId)
        text.put("session_num", state.sessionNum)
        state.packageInfo?.let {
            text.put("build_version", PackageVersions.versionCode(it).toString())
        }
        payload.put("text", text)
        CoroutineLauncher.launch(state.scope, null,
            LogSinkPayload(state, payload, null, 0.toByte()), 3)
    }
}
