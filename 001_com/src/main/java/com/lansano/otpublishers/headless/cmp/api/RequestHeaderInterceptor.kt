package com.lansano.otpublishers.headless.cmp.api

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds what a data request asks for: the domain, its storage location, the language and the
 * active profile, as startSDK stored them.
 */
class RequestHeaderInterceptor(private val client: ConsentApiClient) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val prefs = client.context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE
        )
        val request = chain.request().newBuilder()
        for ((header, key) in HEADERS) {
            request.header(header, prefs.getString(key, null) ?: "")
        }
        return chain.proceed(request.build())
    }

    private companion object {
        val HEADERS = listOf(
            "X-Domain-Id" to "OTT_DOMAIN",
            "X-Domain-Location" to "OTT_BLOBLOCATION",
            "X-Language" to "OTT_LANG_CODE",
            "X-Profile-Id" to "OT_ACTIVE_PROFILE_ID",
        )
    }
}
