/*
 * Builds JSON upload bodies and stamps outgoing entries with session details, using the
 * LogUploader base with a JSON content type. sendWithMetadata adds device, launch, install,
 * appsFlyerId, session and build fields to an entry's "text" object, then passes the entry to
 * super.log. buildPayload wraps the entry strings it receives in one object tagged with the
 * install id, "android" and the package name. The launch id and session number can be changed from
 * outside at any time.
 */
package analytics

import android.app.Activity
import android.content.pm.PackageInfo

import androidx.core.content.pm.PackageInfoCompat

import kotlinx.coroutines.CoroutineScope

import io.ktor.client.HttpClient
import io.ktor.http.ContentType

import org.json.JSONArray
import org.json.JSONObject

internal class LogEntriesUploader(
    path: String,
    sendingIntervalSeconds: Int,
    logFileName: String,
    activity: Activity,
    okHttpClient: HttpClient,
    scope: CoroutineScope,
    private val installId: String,
    private val deviceName: String,
    private val appsFlyerId: String?,
    @Volatile
    private var sessionNum: Int,
    private val packageInfo: PackageInfo?
) : LogUploader(
    fileName = logFileName,
    activity = activity,
    url = path,
    client = okHttpClient,
    scope = scope,
    contentType = ContentType.Application.Json,
    interval = sendingIntervalSeconds
) {
    @Volatile
    private var launchId: Int = -1

    private val packageName = activity.packageName

    override fun buildPayload(list: List<String>): String {
        val json = JSONObject()
        json.put("computerName", installId)
        json.put("subsystemName", "android")
        json.put("applicationName", packageName)
        val entries = JSONArray()
        for (entry in list) {
            // Strings that do not parse as JSON objects are dropped: from ["{}", "x"], only the
            // first reaches logEntries.
            val entryObj = runCatching { JSONObject(entry) }.getOrNull()
            if (entryObj != null) {
                entries.put(entryObj)
            }
        }
        json.put("logEntries", entries)
        return json.toString()
    }

    // Adds the device, launch and install details to the "text" object before sending.
    fun sendWithMetadata(obj: JSONObject) {
        // optJSONObject gives null when "text" is missing or is not an object; in that case a
        // fresh object is built and replaces it when it is put back below.
        val text = obj.optJSONObject("text") ?: JSONObject()
        text.put("device", deviceName)
        text.put("launch_id", launchId)
        text.put("install_id", installId)
        // With org.json, putting a null value removes the key, so a null appsFlyerId leaves
        // appsflyer_id out.
        text.put("appsflyer_id", appsFlyerId)
        text.put("session_num", sessionNum)
        packageInfo?.let {
            val versionCode = PackageInfoCompat.getLongVersionCode(it).toString()
            text.put("build_version", versionCode)
        }
        obj.put("text", text)
        super.log(obj)
    }

    fun getLaunchId() = launchId
    fun setLaunchId(value: Int) {
        launchId = value
    }

    fun setSessionNum(value: Int) {
        sessionNum = value
    }
}
