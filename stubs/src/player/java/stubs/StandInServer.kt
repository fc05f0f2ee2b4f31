/*
 * Stand-in for the servers the app talks to, which can't be had here: the log, metrics,
 * analytics and client-activity endpoints, the launch-id endpoint and the consent platform's
 * data and upload endpoints. One HTTP server on loopback (port 18480, the port the settings in
 * res/values name). It records every request (method, path, headers, body), hands out launch
 * ids, answers the consent library's banner, preferences and vendors requests (and a vendor's
 * disclosure document) with the request's domain's data files (stubs/data/consent/<domain id>/)
 * and answers consent uploads.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream
import org.json.JSONArray
import org.json.JSONObject

object StandInServer {
    const val PORT = 18480

    data class Request(val method: String, val path: String, val headers: Map<String, String>, val body: String) {
        override fun toString() = "$method $path ${headers.filterKeys { it.startsWith("X-", true) }} $body"
    }

    val requests = CopyOnWriteArrayList<Request>()
    private val nextLaunchId = AtomicInteger(1)
    /** Status the log endpoints answer with; a test sets 500 to see a failing batch. */
    @Volatile var logStatus = 200
    /** When set, the consent data requests are answered with this text instead of the data files (bad data). */
    @Volatile var consentAnswer: String? = null
    private var server: HttpServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        server = bind().apply {
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
    }

    /** Waits while another test run on this machine holds the port (up to ten minutes). */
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

    /** Requests whose path starts with [prefix], in order; they are taken out, the others stay. */
    fun take(prefix: String): List<Request> = requests.filter { it.path.startsWith(prefix) }.also { requests.removeAll(it.toSet()) }

    /** A consent upload is answered with the saved group statuses: each posted purposesStatus, 1 or 0. */
    private fun savedConsent(body: String): String {
        val statuses = JSONObject()
        val purposes = JSONObject(body).optJSONObject("consent")?.optJSONArray("purposesStatus") ?: JSONArray()
        for (i in 0 until purposes.length()) {
            val purpose = purposes.getJSONObject(i)
            if (purpose.has("status")) statuses.put(purpose.getString("groupId"), if (purpose.getBoolean("status")) 1 else 0)
        }
        val storageKeys = JSONObject().put("OT_GroupConsents", statuses).put("OT_LastConsentedDate", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date()))
        return JSONObject().put("storageKeys", storageKeys).toString()
    }

    /** The data file [name] (banner, preferences, vendors) of the domain the request names. */
    private fun consentData(name: String, domainId: String?): Pair<Int, String> {
        val file = File("stubs/data/consent/$domainId", "$name.json")
        val known = !domainId.isNullOrEmpty() && !domainId.startsWith(".") && '/' !in domainId && '/' !in name
        return if (known && file.isFile) 200 to file.readText() else 404 to "not found"
    }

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
            path.startsWith("/consent/") && exchange.requestMethod == "POST" -> 200 to savedConsent(body)
            path.startsWith("/cfw/cmp/v1/") && consentAnswer != null -> 200 to consentAnswer!!
            // A vendor's disclosure document (its address in the vendor data) names its domain in the query.
            path.startsWith("/cfw/cmp/v1/") -> consentData(path.removePrefix("/cfw/cmp/v1/").substringBefore('?'),
                exchange.requestHeaders.getFirst("X-Domain-Id") ?: Regex("[?&]domain=([^&]*)").find(path)?.groupValues?.get(1))
            else -> logStatus to ""
        }
        val bytes = answer.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
