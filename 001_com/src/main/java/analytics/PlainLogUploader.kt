package analytics

import android.app.Activity

import kotlinx.coroutines.CoroutineScope

import logformat.LogFormatter

internal class PlainLogUploader(
    path: String,
    logFileName: String,
    sendingIntervalSeconds: Int,
    activity: Activity,
    okHttpClient: W3.c_2,
    scope: CoroutineScope
) : LogUploader(
    logFilename = logFileName,
    context = activity,
    path = path,
    okHttpClient = okHttpClient,
    scope = scope,
    logFormatter = LogFormatter.Plain.create(),
    sendingIntervalSeconds = sendingIntervalSeconds
) {

    /**
     * Lines are joined without a trailing newline, so an empty list gives an empty payload.
     */
    override fun buildPayload(list: MutableList<String>): String {
        return list.joinToString(separator = "\n")
    }

}
