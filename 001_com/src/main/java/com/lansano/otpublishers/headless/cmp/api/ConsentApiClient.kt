package com.lansano.otpublishers.headless.cmp.api

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.cmp.CmpDataStore
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import unnamed.WorkManagerProvider
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The consent platform's endpoint for one domain: `<domainUrl>/consent/<domainId>.json` (https://
 * is added to a bare host). GET answers the domain's consent data; POST takes the consent input
 * and answers the consent response, both in the data shape CmpDataStore stores.
 */
class ConsentApiClient(context: Context) {
    private val context = context.applicationContext

    /** The domain data in [language]; throws IOException when unreachable or not answered with 2xx. */
    fun fetchData(domainUrl: String, domainId: String, language: String?): String {
        val query = language?.takeIf { it.isNotEmpty() }?.let { "?language=" + URLEncoder.encode(it, "UTF-8") } ?: ""
        return request("GET", endpoint(domainUrl, domainId) + query, null, null)
    }

    /**
     * Uploads the consent of [interactionType] as background work and returns the work's id. With
     * [trackWorker], the id and payload are stored as the profile's last consent work (synchronously,
     * so they can be read as soon as this returns). A stored response is saved by CmpDataStore,
     * which broadcasts OTConsentUpdated.
     */
    fun sendConsent(interactionType: String, environment: String, includeProfileData: Boolean, trackWorker: Boolean): UUID {
        val payload = CmpPrefsHelper.buildConsentApiInput(context, interactionType, includeProfileData)
        val id = UUID.randomUUID()
        if (trackWorker) {
            CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").preferences.edit()
                .putString("OT_CMP_SDK_LAST_WORKER_ID", id.toString())
                .putString("OT_CMP_SDK_LAST_WORKER_PAYLOAD", payload)
                .commit()
        }
        val common = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0)
        val url = endpoint(common.getString("OTT_BLOBLOCATION", "") ?: "", common.getString("OTT_DOMAIN", "") ?: "")
        WorkManagerProvider.forContext(context).enqueue(id, EXECUTOR) {
            val response = request("POST", url, payload, environment)
            CmpDataStore(context).saveConsentApiResponse(response)
            true
        }
        return id
    }

    private fun endpoint(domainUrl: String, domainId: String): String {
        val base = if (domainUrl.contains("://")) domainUrl else "https://$domainUrl"
        return base.trimEnd('/') + "/consent/" + URLEncoder.encode(domainId, "UTF-8") + ".json"
    }

    private fun request(method: String, url: String, body: String?, environment: String?): String {
        OTLogger.log("NetworkRequestHandler", 3, "$method $url")
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Accept", "application/json")
            if (!environment.isNullOrEmpty()) {
                connection.setRequestProperty("OT-Environment", environment)
            }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            if (code !in 200..299) {
                throw IOException("HTTP $code from $url")
            }
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        private const val TIMEOUT_MS = 10_000

        /** One thread for the library's network and storage work, so a save follows the start. */
        @JvmField
        val EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
