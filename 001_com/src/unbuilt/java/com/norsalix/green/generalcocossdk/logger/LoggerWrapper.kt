/*
 * Posts custom events as URL-encoded forms to the server address given to initLogger, adding a
 * fixed set of fields to each one. logCustomEvent checks that both the URL and the client exist,
 * sendEvent builds the form inside runInDefaultScope, and sendRequest enqueues it with a
 * RetryCallback. The callback holds the retries left and calls sendRequest again with one fewer.
 * Until initLogger runs, events are dropped with a warning.
 */
package com.norsalix.green.generalcocossdk.logger

import android.util.Log

import androidx.core.content.pm.c_2

import com.norsalix.green.generalcocossdk.ironsource.IronSourceWrapper
import com.norsalix.green.generalcocossdk.jsb.nativecall.logger.Logger
import com.norsalix.green.generalcocossdk.utils.a_2

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

open class LoggerWrapper : IronSourceWrapper() {
    /**
     * Stays null until initLogger parses a valid address, and every event is dropped while it is
     * null.
     */
    private var url: HttpUrl? = null
    private var client: OkHttpClient? = null


    // Resends the request while retries remain and the server answered with neither 200 nor 422.
    private class RetryCallback(
        private val retries: Int,
        private val wrapper: LoggerWrapper,
        private val client: OkHttpClient,
        private val request: Request
    ) :
        Callback {
        override fun onFailure(call: Call, e: IOException) {
            e.printStackTrace()
        }

        /**
         * The body is never read, so the response is closed at once. sendEvent starts the count at
         * 3, and it goes 3, 2, 1, 0, so one event makes at most four requests.
         */
        override fun onResponse(call: Call, response: okhttp3.Response) {
            val code = response.code()
            response.close()
            if (code != 200 && code != 422 && retries > 0) {
                val num = retries - 1
                wrapper.sendRequest(client, request, num)
            }
        }
    }

    private fun getUrl(): HttpUrl? {
        if (url == null)
            Log.w(javaClass.simpleName, "serverURL is null. Call initLogger(url) first.")
        return url
    }

    private fun sendEvent(client: OkHttpClient, url: HttpUrl, params: JSONObject) {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val builder = FormBody.Builder()
            .add("appsflyer_id", getAfId() ?: "")
            .add("os", android.os.Build.VERSION.SDK_INT.toString())
            .add("device", a_2.a.b())
            .add("build_version", c_2.a(packageInfo).toString())

        // A client_time supplied by the caller is used instead of the current time. It is removed
        // from params so that the key loop below does not add it a second time, which changes the
        // caller's JSONObject.
        if (params.has("client_time")) {
            builder.add("client_time", params.getString("client_time"))
            params.remove("client_time")
        } else
            builder.add("client_time", System.currentTimeMillis().toString())

        val keys = params.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // A value that getString rejects is skipped with a stack trace, and the rest of the
            // form is still sent.
            try {
                builder.add(key, params.getString(key))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val resultURL = url.newBuilder().build().toString()
        val request = Request.Builder()
            .url(resultURL)
            .post(builder.build())
            .build()
        sendRequest(client, request, 3)
    }

    private fun logEvent(client: OkHttpClient, url: HttpUrl, params: JSONObject) {
        runInDefaultScope {
            sendEvent(client, url, params)
        }
    }

    internal fun sendRequest(client: OkHttpClient, request: Request, retries: Int) {
        client.newCall(request).enqueue(RetryCallback(retries, this, client, request))
    }

    /**
     * A malformed address leaves url unchanged, which is null on the first call, but the client is
     * still created.
     */
    protected fun initLogger(url: String) {
        Logger.init(this)

        client = OkHttpClient()
        try {
            this.url = HttpUrl.get(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If a_2.a.i returns null, the event is dropped without any warning.
     */
    fun logCustomEvent(str: String) {
        runInDefaultScope {
            val obj = a_2.a.i(str)
            if (obj != null) {
                logCustomEvent(obj)
            }
        }
    }

    override fun onDestroy() {
        Logger.onDestroy()
        super.onDestroy()
    }

    protected fun logCustomEvent(obj: JSONObject) {
        val currentUrl = getUrl()
        // The check covers both fields, which is what lets the !! below pass.
        if (currentUrl != null && client != null) {
            logEvent(client!!, currentUrl, obj)
        }
    }
}
