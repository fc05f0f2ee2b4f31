/*
 * Buffers log lines in per-session files under the app's files directory and uploads them by POST
 * through a Ktor client. saveLog appends under a mutex to the file named by sessionId. Each send
 * cycle takes the same mutex, switches sessionId so later writes go to a new file, and reads up to
 * 50 files into bodies built by the subclass's createLogData. Uploads run concurrently, and a file
 * is deleted only after a response outside 500–599, so failed files are retried next cycle. The
 * loop starts at construction, sends at once, then repeats every delaySeconds.
 */
package app.session

import android.app.Activity
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import kotlin.io.forEachLine
import kotlin.math.max

abstract class FileLogSender(
    dir: String,
    activity: Activity,
    private val url: String,
    private val client: HttpClient,
    private val eventOnError: String,
    @Volatile private var delaySeconds: Int,
) {
    private val dir: File = File(activity.filesDir, dir).also { it.mkdirs() }
    /**
     * Keeps appends apart from the read-and-rotate step, so a file is never read mid-append.
     */
    private val mutex = Mutex()
    private var sessionId = UUID.randomUUID().toString()
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the loop or other writes.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    init {
        scope.launch { sendLoop() }
    }

    private suspend fun sendLoop() {
        if (!scope.isActive) return
        sendPendingFiles()
        while (true) {
            // Read on each iteration, so setDelaySeconds applies from the next wait; a value of 30
            // gives 30000 ms.
            val delaySecondsCopy = delaySeconds
            delay(delaySecondsCopy * 1000L)
            if (!scope.isActive) return
            sendPendingFiles()
        }
    }

    /**
     * Starts a new session file and sends up to 50 of the pending log files, one request each
     */
    private suspend fun sendPendingFiles() {
        val logFiles = mutex.withLock {
            sessionId = UUID.randomUUID().toString()
            // A null listing sends nothing, and empty or blank files are deleted by readLogFile
            // and skipped.
            dir.listFiles()?.asSequence()?.take(50)?.mapNotNull { file ->
                readLogFile(file)
            }?.toList()
        }

        // Returns only after every upload finishes, so the next delay starts after this cycle.
        supervisorScope {
            logFiles?.forEach { launch { sendFile(it) } }
        }
    }

    /**
     * Only delete file after response is received
     */
    private suspend fun sendFile(data: FileLogData) {
        // An exception yields null and keeps the file; a 404 response deletes it, while a 503
        // keeps it for retry.
        runCatching {
            val request = HttpRequestBuilder().apply {
                method = HttpMethod.Post
                url(this@FileLogSender.url)
                contentType(data.contentType)
                setBody(data.body)
                header(HttpHeaders.AcceptEncoding, "gzip")
                method = HttpMethod.Post
            }

            HttpStatement(request, client).execute()
        }.getOrNull()?.let { response ->
            if (response.status.value !in 500..599) {
                data.file.delete()
            }
        }
    }

    private fun readLogFile(file: File): FileLogData? {
        if (file.length() <= 0L) {
            file.delete()
            return null
        }

        val lines = mutableListOf<String>()
        // Blank lines are dropped, and a file holding only blank lines is deleted.
        file.forEachLine { if (it.isNotBlank()) lines.add(it) }
        if (lines.isEmpty()) {
            file.delete()
            return null
        }

        return createLogData(file, lines)
    }

    protected abstract fun createLogData(file: File, lines: List<String>): FileLogData

    open fun writeJson(body: JSONObject) {
        saveLog(body.toString())
    }

    protected fun saveLog(text: String) {
        scope.launch {
            mutex.withLock {
                val files = dir.listFiles()
                // Runs before the append, so 53 files lose the 3 oldest and the new session file
                // can leave 51.
                if (files != null && files.size > 50) {
                    // keep only the 50 most recently modified files
                    files.sortedWith(ModifiedTimeComparator()).drop(50)
                        .forEach { it.delete() }
                }

                runCatching {
                    val file = File(dir, "$sessionId.json")
                    file.appendText("$text\n")
                }
            }
        }
    }

    private class ModifiedTimeComparator : Comparator<File> {
        override fun compare(a: File, b: File): Int =
            b.lastModified().compareTo(a.lastModified())
    }

    /**
     * Zero or a negative value becomes 1.
     */
    fun setDelaySeconds(seconds: Int) {
        delaySeconds = max(1, seconds)
    }

}
