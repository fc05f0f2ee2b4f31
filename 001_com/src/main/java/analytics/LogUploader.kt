/*
 * Buffers log values as lines in an app-private file and posts them in batches as gzip bodies
 * built by a subclass. The upload loop runs only after restart(). Each cycle reads the file, sends
 * it, and removes the sent lines unless the call failed or got a 5xx status. One mutex guards
 * every file access, but the request itself runs outside it.
 */
package analytics

import android.app.Activity
import io.ktor.client.HttpClient
import io.ktor.client.plugins.compression.compress
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONException
import java.io.File
import kotlin.time.Duration.Companion.milliseconds

abstract class LogUploader(
    fileName: String,
    activity: Activity,
    private val url: String,
    private val client: HttpClient,
    val scope: CoroutineScope,
    private val contentType: ContentType,
    interval: Int,
) {
    companion object {
        /**
         * Soft cap of 2.5 MiB (2621440 bytes). A line is appended only while the file is below it,
         * so the file can end up one line over.
         */
        private const val MAX_FILE_BYTES = 2.5 * 1024 * 1024
    }


    @Volatile
    private var intervalSeconds: Int = interval

    private var fetchJob: Job? = null
    private var uploadJob: Job? = null
    private val mutex = Mutex()
    private val file = File(activity.filesDir, fileName).apply {
        if (isDirectory) deleteRecursively()
        if (!exists()) createNewFile()
    }

    init {
        setInterval(interval)
    }

    open fun log(value: Any?) {
        scope.launch {
            // When the file is at its cap, the value is posted alone, once, and is dropped if that
            // request fails.
            if (!appendLine(value)) sendBatch(listOf(value.toString()))
        }
    }

    fun stop() {
        uploadJob?.cancel()
        uploadJob = null
    }

    fun restart() = restartLoop()

    fun setInterval(seconds: Int) {
        // Clamped to at least 5, so setInterval(2) gives a 5000 ms pause. The loop reads the value
        // before each delay.
        intervalSeconds = max(5, seconds)
    }

    private fun restartLoop() {
        uploadJob?.cancel()
        uploadJob = scope.launch { uploadLoop() }
    }

    private suspend fun uploadLoop() {
        while (coroutineContext.isActive) {
            fetchJob?.join()
            // The flush is launched in scope, not as a child of this loop, so stop() does not
            // cancel an upload already in flight.
            fetchJob = scope.launch { flushPendingLines() }

            fetchJob?.join()
            delay((intervalSeconds * 1000L).milliseconds)
        }
    }

    private fun readLines(): List<String> {
        val logs = mutableListOf<String>()
        file.forEachLine { line -> if (line.isNotBlank()) logs.add(line) }
        return logs
    }

    private suspend fun flushPendingLines() {
        val pending = mutex.withLock { readLines() }
        if (pending.isEmpty()) return

        val sentCount = pending.size
        // Network errors (null) and 5xx statuses keep the lines for the next cycle. Any other
        // status, 4xx included, discards them.
        val response = sendBatch(pending) ?: return
        if (response.status.value in 500..599) return
        mutex.withLock {
            // Drops only the first sentCount lines, so lines appended during the request survive:
            // 3 sent plus 2 new leaves 2.
            val remains = readLines().drop(sentCount)

            file.writeText(
                remains.joinToString(separator = "\n", postfix = if (remains.isNotEmpty()) "\n" else "")
            )
        }
    }

    private suspend fun sendBatch(lines: List<String>): HttpResponse? =
        try {
            client.post {
                method = HttpMethod.Post
                url(this@LogUploader.url)
                contentType(contentType)
                setBody(buildPayload(lines))
                compress("gzip")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }

    @Throws(JSONException::class)
    protected abstract fun buildPayload(lines: List<String>): String?

    private suspend fun appendLine(value: Any?): Boolean =
        mutex.withLock {
            if (file.length() < MAX_FILE_BYTES) {
                file.appendText("$value\n")
                true
            } else {
                false
            }
        }

}
