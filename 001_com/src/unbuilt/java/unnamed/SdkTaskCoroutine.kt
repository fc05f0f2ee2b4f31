/*
 * Provides suspend helpers for three jobs: editing stored preferences, caching an init response as
 * Base64 text with success and failure metrics, and fetching consent-platform data over Retrofit
 * and OkHttp. The helpers share no state and need no call order among themselves. In the fetch,
 * the path runs from building the endpoint address, through an optional proxy address, to either
 * the proxied call or a fallback download. It always ends by wrapping the resulting text in a
 * one-key JSON object. A proxied success also clears a header flag in whichever preferences file
 * the profile checks select.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.moloco.sdk.internal.MolocoLogger
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTCustomConfigurator
import com.lansano.otpublishers.headless.Public.DataModel.OTProxyType
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import java.io.IOException
import java.net.URL
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Stores [value] under [key] in [preferences], or removes [key] when [value] is null,
 * then hands the edited preferences to [store].
 */
suspend fun editPreference(
    preferences: EditablePreferences,
    value: Any?,
    key: PreferenceKey,
    store: PreferenceStore,
    ) {
        // A null value means "delete", so callers clear an entry by passing null rather than
        // calling a separate remove; any non-null value, including an empty string, is stored
        // through put.
        if (value != null) {
            preferences.put(key, value)
        } else {
            // Removal goes straight to the backing map, bypassing put, so mutability is ensured
            // explicitly before the map is touched.
            preferences.ensureMutable()
            preferences.map.remove(key)
        }
        // Runs on both branches, so the store receives the preferences after either a write or a
        // removal.
        store.applyEdits(preferences)
    }

/**
 * Writes the serialized response as Base64 text under the key from cacheKey.a() and reports the
 * outcome. Every path, including exceptions inside the try, tags Result and, on failure, Reason on
 * both the metric and a fresh event. The recorder must be a com.moloco.sdk.acm.recorder.c, because
 * the cast runs before the try and a ClassCastException escapes to the caller.
 */
suspend fun writeInitCache(
    recorder: com.moloco.sdk.acm.recorder.b,
    cacheKey: com.moloco.sdk.internal.services.init.a,
    response: com.moloco.sdk.j2,
    store: com.moloco.sdk.internal.services.init.g,
    ) {
        val metricsRecorder = recorder as com.moloco.sdk.acm.recorder.c
        // Created before the try so the catch block can still tag and record it when encoding or
        // committing throws.
        val metric = metricsRecorder.c("SDKInitCacheWrite")

        val tag = "InitCacheImpl"

        try {
            MolocoLogger.info(tag, "Updating cache for cacheKey: ${cacheKey.a()}")

            // Base64.DEFAULT inserts line breaks into longer output, so the stored string may
            // contain newlines.
            val rawBase64 = Base64.encodeToString(response.toByteArray(), Base64.DEFAULT)

            // An empty or null encoding counts as failure and skips the write entirely.
            val encodingFailed = rawBase64.isNullOrEmpty()

            if (encodingFailed) {
                MolocoLogger.warn(tag, "Failed to encode SDKInitResponse for cacheKey: ${cacheKey.a()}")
            }

            val commitSucceeded = if (!encodingFailed) {
                // commit() writes synchronously and returns whether the write reached storage,
                // which is what lets a commit failure be told apart below; apply() would give no
                // result.
                store.a.edit().putString(cacheKey.a(), rawBase64).commit()
            } else {
                false
            }

            // Example: encoding yields text but commit returns false, so success is false and the
            // reason below becomes "commit_failure".
            val success = !encodingFailed && commitSucceeded
            if (success) {
                MolocoLogger.info(tag, "Successfully updated cache for cacheKey: ${cacheKey.a()}")
                metric.a("Result", "success")
                metricsRecorder.b(metric)
                val event = com.moloco.sdk.acm.e("SDKInitCacheWrite")
                event.a("Result", "success")
                metricsRecorder.a(event)
            } else {
                // Only two string reasons come from this branch; thrown exceptions instead report
                // their simple class name, such as "ClassCastException".
                val reason = if (encodingFailed) "encoding_failure" else "commit_failure"
                MolocoLogger.warn(tag, "Failed to update cache for cacheKey: ${cacheKey.a()} with error: $reason")
                metric.a("Result", "failure")
                metric.a("Reason", reason)
                metricsRecorder.b(metric)
                val event = com.moloco.sdk.acm.e("SDKInitCacheWrite")
                event.a("Result", "failure")
                event.a("Reason", reason)
                metricsRecorder.a(event)
            }
        } catch (e: Exception) {
            MolocoLogger.warn(tag, "Failed to update cache for cacheKey: ${cacheKey.a()} with exception", e)
            metric.a("Result", "failure")
            metric.a("Reason", e.javaClass.simpleName)
            metricsRecorder.b(metric)
            val event = com.moloco.sdk.acm.e("SDKInitCacheWrite")
            event.a("Result", "failure")
            event.a("Reason", e.javaClass.simpleName)
            metricsRecorder.a(event)
        }
    }

/**
 * Encodes [payload] as UTF-8 and hands it, together with [target] and [callback],
 * to the request sender held by [holder].
 *
 * @param payload   String sent as the request body.
 * @param holder    Owner of the request sender.
 * @param target    Destination of the request.
 * @param callback  Receives the outcome of the request.
 */
suspend fun sendPayload(
    payload: String,
    holder: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers.d,
    target: String,
    callback: ResultCallback,
    ) {
        // The fourth argument to the sender is always null here; the body is the payload's UTF-8
        // bytes, so a non-ASCII character can take several bytes.
        holder.a
            .a(target, payload.toByteArray(Charsets.UTF_8), callback, null)
    }

/**
 * Returns a JSON object with a single key, "PC" when type equals "PC" ignoring case and "VL" for
 * any other value. A null type also takes the "VL" path, since Kotlin's nullable equals returns
 * false for a null receiver compared with "PC".
 */
suspend fun fetchCmpData(
    headlessSdk: OTPublishersHeadlessSDK,
    contextHolder: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.f,
    type: String?,
    environment: String,
    ): JSONObject {
        val context: Context = contextHolder.b_3
        // Starts as an empty string, so a failure caught in the try leaves "" as the returned
        // value unless an earlier step already assigned it.
        var data: String? = ""
        val cmpDataJSONObject: JSONObject

        if (type.equals("PC", ignoreCase = true)) {
            var urlPC = "https://mobile-data.onetrust.io/cfw/cmp/v1/preferences"
            // Non-production environments are served from the .dev host
            if (environment.length != 0 &&
                (environment.equals("dev", ignoreCase = true) || environment.equals("qa", ignoreCase = true))
            ) {
                // Example: environment "QA" matches ignoring case, so the .io host becomes .dev;
                // an empty or "prod" environment keeps the production host.
                urlPC = urlPC.replace(".io", ".dev", ignoreCase = true)
            }

            // A new API client, interceptor and Retrofit instance are built on every call; nothing
            // is reused between fetches.
            val cmpApiClient = com.lansano.otpublishers.headless.cmp.api.f(context)
            val retrofitBuilder = Retrofit.Builder()
                .baseUrl("https://mobile-data.onetrust.io/")
                .addConverterFactory(ScalarsConverterFactory.create())
            val httpClientBuilder = OkHttpClient.Builder()
            httpClientBuilder.addInterceptor(
                com.lansano.otpublishers.headless.cmp.api.d(cmpApiClient, 3.toByte())
            )
            OTLogger.d("NetworkRequestHandler", 4, urlPC)
            val api = retrofitBuilder
                .client(httpClientBuilder.build())
                .build()
                .create(com.lansano.otpublishers.headless.cmp.api.g::class.java)

            // When a proxy address is configured for this data type, the request goes to it;
            // otherwise the direct address is passed to the fallback download on cmpApiClient.
            val proxyUrl = OTCustomConfigurator.Companion.getProxyDomainURLString(
                OTProxyType.PreferenceCenterData(URL(urlPC))
            )
            val result = JSONObject()

            if (!proxyUrl.isNullOrEmpty()) {
                val request = api.a(proxyUrl)
                try {
                    // execute() blocks the current thread until the response arrives; request is
                    // nullable, so a null request gives a null response.
                    val response: Response<String>? = request?.execute()
                    OTLogger.d(
                        "NetworkRequestHandler",
                        4,
                        "PC response code = ${response?.code()}"
                    )
                    // Only a response accepted by f.g has its body stored and the header flag
                    // cleared; any other response falls through to the direct download.
                    if (com.lansano.otpublishers.headless.cmp.api.f.g(response)) {
                        data = response?.body().toString()
                        OTLogger.d("OTCMP", 3, "PC data fetch api success :  $data")
                        com.lansano.otpublishers.headless.Internal.Helper.a(context, 1.toByte())
                            .c(data, headlessSdk)

                        // Mode 0 is Context.MODE_PRIVATE; this default-user file is used unless
                        // the profile checks below choose another.
                        var sharedPreferences: SharedPreferences? = context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                            0
                        )
                        val profilePreferences: SharedPreferences?
                        val dualReadPreferences: SharedPreferences?
                        val hasProfiles: Boolean
                        // The two checks choose among three targets: j.a_4 with i.L true picks the
                        // active profile's preferences from i.d, i.L alone picks the dual-read
                        // preferences from Preferences.a, and i.L false keeps the default file.
                        if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4 &&
                            com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)
                        ) {
                            val profileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                            profilePreferences = com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.d(
                                context,
                                profileId,
                                sharedPreferences,
                                profileId
                            )
                            dualReadPreferences = null
                            hasProfiles = true
                        } else {
                            if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                                val profileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                                dualReadPreferences = com.lansano.otpublishers.headless.Internal.Preferences.a(
                                    context,
                                    sharedPreferences,
                                    profileId,
                                    1.toByte()
                                )
                                hasProfiles = true
                            } else {
                                dualReadPreferences = null
                                hasProfiles = false
                            }
                            profilePreferences = null
                        }

                        // With profiles enabled the flag is cleared in the active profile's preferences
                        if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4 && hasProfiles) {
                            sharedPreferences = profilePreferences
                        } else if (hasProfiles) {
                            sharedPreferences = dualReadPreferences
                        }

                        // apply() writes asynchronously, so a reader of this flag right after this
                        // call may not yet see the change on disk.
                        sharedPreferences!!.edit()
                            .putBoolean("OT_CMP_ADD_RENAME_HEADER", false)
                            .apply()
                    } else {
                        // The fallback builds a fresh call to the direct address instead of the
                        // proxy, and its return value becomes the data.
                        data = cmpApiClient.b(api.a(urlPC), urlPC, headlessSdk)
                    }

                    // Passes the raw OkHttp send and receive timestamps, in milliseconds, to j.v
                    // with the code 11; vendor fetches pass 12.
                    response?.raw()?.let { okResponse ->
                        com.lansano.otpublishers.headless.UI.DataModels.j.v(
                            11,
                            okResponse.receivedResponseAtMillis,
                            okResponse.sentRequestAtMillis
                        )
                    }
                } catch (e: IOException) {
                    OTLogger.d("OTCMP", 6, "PC data fetch api failed : $e")
                }
            } else {
                data = cmpApiClient.b(api.a(urlPC), urlPC, headlessSdk)
            }

            // JSONObject.put returns the same object, so the result holds one key; if data is
            // null, org.json removes the key and an empty object is returned.
            cmpDataJSONObject = result.put("PC", data)
        } else {
            var urlVL = "https://mobile-data.onetrust.io/cfw/cmp/v1/vendors"
            // Non-production environments are served from the .dev host
            if (environment.length != 0 &&
                (environment.equals("dev", ignoreCase = true) || environment.equals("qa", ignoreCase = true))
            ) {
                urlVL = urlVL.replace(".io", ".dev", ignoreCase = true)
            }

            val cmpApiClient = com.lansano.otpublishers.headless.cmp.api.f(context)
            val retrofitBuilder = Retrofit.Builder()
                .baseUrl("https://mobile-data.onetrust.io/")
                .addConverterFactory(ScalarsConverterFactory.create())
            val httpClientBuilder = OkHttpClient.Builder()
            // Same setup as the "PC" branch, but the interceptor is built with a different byte
            // argument and the proxy lookup uses the VendorData type.
            httpClientBuilder.addInterceptor(
                com.lansano.otpublishers.headless.cmp.api.d(cmpApiClient, 1.toByte())
            )
            val api = retrofitBuilder
                .client(httpClientBuilder.build())
                .build()
                .create(com.lansano.otpublishers.headless.cmp.api.g::class.java)

            val proxyUrl = OTCustomConfigurator.Companion.getProxyDomainURLString(
                OTProxyType.VendorData(URL(urlVL))
            )
            val result = JSONObject()

            if (!proxyUrl.isNullOrEmpty()) {
                val request = api.a(proxyUrl)
                try {
                    OTLogger.d("NetworkRequestHandler", 4, urlVL)

                    val response: Response<String>? = request?.execute()

                    if (com.lansano.otpublishers.headless.cmp.api.f.g(response)) {
                        // On success the vendor text is handed to Helper's k method, where the
                        // "PC" branch uses c; the flag handling that follows is otherwise
                        // identical.
                        data = response?.body().toString()
                        OTLogger.d(
                            "OTCMP",
                            3,
                            "Vendor data fetch api success :  $response"
                        )
                        OTLogger.d(
                            "NetworkRequestHandler",
                            4,
                            "VL response code = ${response?.code()}"
                        )

                        com.lansano.otpublishers.headless.Internal.Helper.a(context, 1.toByte())
                            .k(data, headlessSdk)

                        var sharedPreferences: SharedPreferences? = context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                            0
                        )
                        val profilePreferences: SharedPreferences?
                        val dualReadPreferences: SharedPreferences?
                        val hasProfiles: Boolean
                        if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4 &&
                            com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)
                        ) {
                            val profileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                            profilePreferences = com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.d(
                                context,
                                profileId,
                                sharedPreferences,
                                profileId
                            )
                            dualReadPreferences = null
                            hasProfiles = true
                        } else {
                            if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                                val profileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                                hasProfiles = true
                                dualReadPreferences = com.lansano.otpublishers.headless.Internal.Preferences.a(
                                    context,
                                    sharedPreferences,
                                    profileId,
                                    1.toByte()
                                )
                            } else {
                                dualReadPreferences = null
                                hasProfiles = false
                            }
                            profilePreferences = null
                        }

                        // With profiles enabled the flag is cleared in the active profile's preferences
                        if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4 && hasProfiles) {
                            sharedPreferences = profilePreferences
                        } else if (hasProfiles) {
                            sharedPreferences = dualReadPreferences
                        }

                        sharedPreferences!!.edit().putBoolean(
                            "OT_CMP_ADD_RENAME_HEADER",
                            false
                        ).apply()
                    } else {
                        // Vendor fallback uses cmpApiClient.h, not b, with a fresh call to the
                        // direct address.
                        data = cmpApiClient.h(api.a(urlVL), urlVL, headlessSdk)
                    }

                    response?.raw()?.let { okresponse: okhttp3.Response ->
                        com.lansano.otpublishers.headless.UI.DataModels.j.v(
                            12,
                            okresponse.receivedResponseAtMillis,
                            okresponse.sentRequestAtMillis
                        )
                    }
                } catch (e: Exception) {
                    com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.x(
                        e,
                        "Vendor data fetch api failed : ",
                        "OTCMP"
                    )
                }
            } else {
                data = cmpApiClient.h(api.a(urlVL), urlVL, headlessSdk)
            }

            // Same single-key wrapping as the "PC" branch, under "VL"; a caller can tell which
            // fetch ran by checking which key is present.
            cmpDataJSONObject = result.put("VL", data)
        }
        return cmpDataJSONObject
    }
