package com.lansano.otpublishers.headless.cmp.api

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.cmp.CmpDataStore
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import retrofit2.Call
import retrofit2.Response

/**
 * The consent platform's client. Its download calls run a data request at the platform's own
 * address (NetworkRequestHandler's fallback) and store what it answers. sendConsent uploads the
 * consent input to `<domainUrl>/consent/<domainId>.json` (https:// is added to a bare host) as
 * WorkManager work (ConsentUploadWorker), which stores the consent response.
 */
class ConsentApiClient(context: Context) {
    val context: Context = context.applicationContext

    /** Runs [call] to [url]; an accepted answer is stored as banner data and returned, any other gives "". */
    fun downloadBannerData(call: Call<String>?, url: String): String =
        download(call, url) { CmpDataStore(context).saveBannerData(it) }

    /** As downloadBannerData, for preference-center data. */
    fun downloadPcData(call: Call<String>?, url: String, sdk: OTPublishersHeadlessSDK?): String =
        download(call, url) { CmpDataStore(context).savePcData(it, sdk) }

    /** As downloadBannerData, for vendor-list data. */
    fun downloadVendorData(call: Call<String>?, url: String, sdk: OTPublishersHeadlessSDK?): String =
        download(call, url) { CmpDataStore(context).saveVendorData(it, sdk) }

    private fun download(call: Call<String>?, url: String, store: (String) -> Unit): String {
        try {
            val response = call?.execute()
            if (isAccepted(response)) {
                val body = response!!.body()!!
                store(body)
                return body
            }
            OTLogger.log("NetworkRequestHandler", 6, "No data from $url: HTTP ${response?.code()}")
        } catch (e: IOException) {
            OTLogger.log("NetworkRequestHandler", 6, "Data fetch from $url failed: $e")
        }
        return ""
    }

    /**
     * Enqueues the upload of the consent of [interactionType] and returns the work's id. With
     * [trackWorker], the id and payload are stored as the profile's last consent work
     * (synchronously, so they can be read as soon as this returns).
     */
    fun sendConsent(interactionType: String, environment: String, includeProfileData: Boolean, trackWorker: Boolean): UUID {
        val payload = CmpPrefsHelper.buildConsentApiInput(context, interactionType, includeProfileData)
        val common = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0)
        val url = endpoint(common.getString("OTT_BLOBLOCATION", "") ?: "", common.getString("OTT_DOMAIN", "") ?: "")
        val work = OneTimeWorkRequest.Builder(ConsentUploadWorker::class.java)
            .setInputData(Data.Builder().putString("url", url).putString("payload", payload).putString("environment", environment).build())
            .build()
        if (trackWorker) {
            CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").preferences.edit()
                .putString("OT_CMP_SDK_LAST_WORKER_ID", work.id.toString())
                .putString("OT_CMP_SDK_LAST_WORKER_PAYLOAD", payload)
                .commit()
        }
        WorkManager.getInstance(context).enqueue(work)
        return work.id
    }

    private fun endpoint(domainUrl: String, domainId: String): String {
        val base = if (domainUrl.contains("://")) domainUrl else "https://$domainUrl"
        return base.trimEnd('/') + "/consent/" + URLEncoder.encode(domainId, "UTF-8") + ".json"
    }

    /** POSTs [body] to [url] and returns the answer; throws IOException when unreachable or not answered with 2xx. */
    internal fun post(url: String, body: String, environment: String?): String {
        OTLogger.log("NetworkRequestHandler", 3, "POST $url")
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Accept", "application/json")
            if (!environment.isNullOrEmpty()) {
                connection.setRequestProperty("OT-Environment", environment)
            }
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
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

        /** One thread for the library's start and profile work, so a switch follows the start. */
        @JvmField
        val EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor()

        /** A data request's answer counts when it is a 2xx with a body. */
        @JvmStatic
        fun isAccepted(response: Response<String>?): Boolean =
            response != null && response.isSuccessful && !response.body().isNullOrEmpty()
    }
}

/**
 * The consent upload that sendConsent enqueues: it succeeds once the platform's answer is stored
 * (CmpDataStore then broadcasts OTConsentUpdated), and fails when the upload or the store fails.
 */
class ConsentUploadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        return try {
            val client = ConsentApiClient(applicationContext)
            val response = client.post(
                inputData.getString("url") ?: "",
                inputData.getString("payload") ?: "",
                inputData.getString("environment"),
            )
            CmpDataStore(applicationContext).saveConsentApiResponse(response)
            Result.success()
        } catch (e: Exception) {
            OTLogger.log("CPWorker", 6, "Consent upload failed: $e")
            Result.failure()
        }
    }
}
