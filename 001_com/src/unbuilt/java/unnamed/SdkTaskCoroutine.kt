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
