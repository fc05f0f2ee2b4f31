/*
 * Sends log entries as plain text through LogUploader; buildPayload is the only part that differs
 * from the JSON uploader.
 */
package analytics

import android.app.Activity

import kotlinx.coroutines.CoroutineScope

import io.ktor.client.HttpClient
import io.ktor.http.ContentType

internal class PlainLogUploader(
    path: String,
    logFileName: String,
    sendingIntervalSeconds: Int,
    activity: Activity,
    okHttpClient: HttpClient,
    scope: CoroutineScope
) : LogUploader(
    fileName = logFileName,
    activity = activity,
    url = path,
    client = okHttpClient,
    scope = scope,
    contentType = ContentType.Text.Plain,
    interval = sendingIntervalSeconds
) {

    /**
     * Joins with newlines and adds no trailing newline: ["a","b"] gives "a\nb", and an empty list
     * gives "".
     */
    override fun buildPayload(list: List<String>): String {
        return list.joinToString(separator = "\n")
    }

}
