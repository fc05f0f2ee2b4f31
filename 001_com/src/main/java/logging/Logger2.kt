package logging

import app.jsbridge.JsBridgeBase
import org.json.JSONObject

/**
 * Sends the device-utility module's results to the script (`nsdk.utils.*`, `nsdk.age.*`).
 */
object Logger2 : JsBridgeBase() {

    private const val UTILS = "nsdk.utils"
    private const val AGE = "nsdk.age"

    /** The age check failed, timed out or got unreadable params. */
    fun log(message: String) = callJs("$AGE.onCheckError", message)

    /** The age check answered: `{ageLower, ageUpper, status, installId, date}`. */
    fun logJson(json: JSONObject) = callJs("$AGE.onCheckSuccess", json)

    fun start() = callJs("$UTILS.onBackPressed")

    fun stop() = callJs("$UTILS.onReceiveLowMemoryWarning")

    /**
     * The player is being closed by the user (back or close button). No script call of its own:
     * the removal that follows reports the end through [endDismiss].
     */
    fun beginDismiss() {}

    /** A video player was taken down: by the user, by playback end or by the script. */
    fun endDismiss() = callJs("$UTILS.onVideoEnd")

    fun onWebViewSuccess(url: String) = callJs("$UTILS.onWebViewSuccess", url)

    fun onWebViewError(message: String) = callJs("$UTILS.onWebViewError", message)
}
