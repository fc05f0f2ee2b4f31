/*
 * Stand-in for the servers the app talks to, which can't be had here: the log, metrics,
 * analytics and client-activity endpoints, the launch-id endpoint and the consent platform's
 * data endpoint. One HTTP server on loopback (port 18480, the port the settings in res/values
 * name). It records every request (method, path, headers, body), hands out launch ids, and serves
 * the consent data files under stubs/data/consent.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream

object StandInServer {
    const val PORT = 18480

    data class Request(val method: String, val path: String, val headers: Map<String, String>, val body: String) {
        override fun toString() = "$method $path ${headers.filterKeys { it.startsWith("X-", true) }} $body"
    }

    val requests = CopyOnWriteArrayList<Request>()
    private val nextLaunchId = AtomicInteger(1)
    /** Status the log endpoints answer with; a test sets 500 to see a failing batch. */
    @Volatile var logStatus = 200
    private var server: HttpServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        server = bind().apply {
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
    }

    /** Waits while another test JVM on this machine holds the port (up to ten minutes). */
    private fun bind(): HttpServer {
        repeat(600) {
            try {
                return HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0)
            } catch (e: java.net.BindException) {
                Thread.sleep(1000)
            }
        }
        return HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0)
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Requests that arrived since the last call, in order; the list is emptied. */
    fun take(): List<Request> = requests.toList().also { requests.removeAll(it.toSet()) }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.toString()
        val raw = exchange.requestBody.readBytes()
        val gzip = exchange.requestHeaders.getFirst("Content-Encoding").equals("gzip", true)
        val body = (if (gzip) GZIPInputStream(raw.inputStream()).readBytes() else raw).toString(Charsets.UTF_8)
        val headers = exchange.requestHeaders.mapValues { it.value.joinToString(",") }
        requests.add(Request(exchange.requestMethod, path, headers, body))
        val (status, answer) = when {
            path.startsWith("/launch") ->
                200 to """{"launchId":${nextLaunchId.getAndIncrement()},"remoteAddress":"${exchange.remoteAddress.address.hostAddress}","serverTimeMillis":${System.currentTimeMillis()}}"""
            path.startsWith("/consent/") -> {
                val file = File("stubs/data/consent", path.removePrefix("/consent/").substringBefore('?'))
                if (file.isFile && !file.name.startsWith(".")) 200 to file.readText() else 404 to "not found"
            }
            else -> logStatus to ""
        }
        val bytes = answer.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
