package analytics

import android.app.Activity
import org.json.JSONObject

/**
 * The logger module as the flat [com.norsalix.green.generalcocossdk.jsb.nativecall.Logger] sees it.
 * The member names are the module's; the job each one does is named beside it.
 */
interface GameSession {
    val activity: Activity
    fun getInstallId(): String
    /** The metrics uploader. */
    val metricSender: LogUploader
    /** Session count. */
    fun getScore(): Int
    /** Launch id, -1 until the server has answered. */
    fun getCoins(): Int
    /** Application (package) name. */
    fun getSessionId(): String
    /** Counts one more session. */
    fun reset()
    /** Asks the server at url for a launch id. */
    fun unlock(url: String)
    /** Log event, batched to the logs URL. */
    fun applyState(params: JSONObject)
    suspend fun loadSave(name: String?)
    /** Analytics event, sent to the analytics URL. */
    fun sendState(params: JSONObject)
    suspend fun saveProgress(name: String?)
    /** Custom event, sent to the client-activity URL. */
    fun mergeState(params: JSONObject)
    suspend fun syncProgress(name: String?)
    /** Metrics text, batched to the metrics URL. */
    suspend fun fetchConfig(s: String?)
    /** One metric by name. */
    fun switchScene(name: String)
    /** Batch periods of the logs and the metrics, in seconds. */
    fun moveTo(sessionId: Int, durationId: Int)
    /** Analytics endpoint. */
    fun bindAccount(url: String, form: String?)
}
