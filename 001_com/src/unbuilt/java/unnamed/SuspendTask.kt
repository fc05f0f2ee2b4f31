/*
 * Runs one of many small suspend operations, chosen by a type code fixed when the object is built.
 * The operations cover dispatching events to listeners, scheduling coroutines, decoding and
 * gunzipping bid responses, cancelling notification alarms, measuring storage use and fetching
 * banner data over HTTP. Each instance holds up to two values from its constructor, input and
 * payload, and invoke adds a third value, argument, supplied at call time. Each branch reads only
 * the slots it needs and casts them to the types it expects, so a value of the wrong type fails
 * with a ClassCastException. There is no shared state between instances, and an instance can be
 * invoked any number of times.
 */
package unnamed

import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.util.Base64
import android.util.Log
import com.moloco.sdk.internal.MolocoLogger
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTCustomConfigurator
import com.lansano.otpublishers.headless.Public.DataModel.OTProxyType
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.norsalix.green.generalcocossdk.notifications.NotificationPublisher
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.zip.GZIPInputStream
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.text.Charsets
import kotlin.text.StringsKt
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * taskType picks the branch in invoke. input and payload are the values bound at construction, and
 * input is declared var although no branch reassigns it.
 */
class SuspendTask private constructor(private val taskType: Byte, private var input: Any?, private val payload: Any?) {

    /**
     * Builds the banner-fetch task (type 22), with the environment name as input and the client
     * that holds the context as payload.
     */
    constructor(
        apiClient: com.lansano.otpublishers.headless.cmp.api.CmpApiClient,
        environment: String
    ) : this(22, environment, apiClient)

    /**
     * Leaves input null. Only suits branches that read payload and the invoke argument, not input.
     */
    constructor(payload: Any?, taskType: Byte) : this(taskType, null, payload)

    /**
     * Binds both stored values, for branches such as 4, 6, 7 and 9 that read input and payload
     * together.
     */
    constructor(input: Any?, payload: Any?, taskType: Byte) : this(taskType, input, payload)

    /**
     * Returns a branch-specific value: a Boolean, Unit, a map, a parsed result, a String or null.
     * Codes 0 to 22 have their own branches, and every other code falls to the failure callback at
     * the end.
     */
    suspend operator fun invoke(argument: Any?): Any? {

        when (taskType.toInt()) {

            0 -> {
                val env = argument as ComponentRecord
                val task = payload as ComponentRecord

                // Yields true only when the argument is also a ComponentRecordMarker and its kind
                // is not greater than the payload's. For example, kinds 2 and 5 give true, and
                // kinds 5 and 2 give false.
                return if (env is ComponentRecordMarker && env.kind <= task.kind) {
                    true
                } else {
                    false
                }
            }

            // Runs a blocking block so that cancelling the caller's job interrupts the worker
            // thread. An interrupt then surfaces as a coroutine cancellation.
            1 -> {
                val coroutineContext = (argument as CoroutineScope2).coroutineContext
                val block = payload as BlockingTask
                try {
                    val threadState = InterruptibleThreadState()
                    // The completion handle is registered before the block starts, so a job that
                    // is already cancelled still reaches threadState.
                    threadState.cancelHandle =
                        JobUtils.invokeOnCompletion(JobUtils.jobOf(coroutineContext), true, threadState)
                    // Move the thread state to "working" before running the blocking block
                    while (true) {
                        val unsafe = UnsafeAccess.unsafe
                        val offset = InterruptibleThreadState.stateOffset
                        val state = unsafe.getIntVolatile(threadState, offset)
                        // A state of 0, 2 or 3 goes on to run the block. Any other value is handed
                        // to invalidState.
                        if (state != 0) {
                            if (state != 2 && state != 3) {
                                InterruptibleThreadState.invalidState(state)
                            }
                        } else if (!unsafe.compareAndSwapInt(threadState, offset, state, 0)) {
                            // A failed compare-and-swap means another thread changed the state, so
                            // the loop reads it again before deciding.
                            continue
                        }
                        try {
                            // Returning from inside the loop ends it. The finally block resets the
                            // interrupt handling on every exit, including when the block throws.
                            return block.invoke()
                        } finally {
                            threadState.clearInterrupt()
                        }
                    }
                } catch (e: InterruptedException) {
                    // initCause keeps the original InterruptedException as the cause, so stack
                    // traces still show where the block was interrupted.
                    throw CancellationException("Blocking call was interrupted due to parent cancellation")
                        .initCause(e)
                }
            }

            2 -> {
                val scope = argument as CoroutineScope2
                val repo = payload as LifecycleWrapper
                val observable = repo.target

                // The payload is both the wrapper that holds the lifecycle and the observer added
                // to it. If the state is below INITIALIZED, the job in the scope is cancelled
                // instead, and nothing is registered.
                if (observable.state >= LifecycleState.INITIALIZED) {
                    observable.addObserver(repo)
                } else {
                    (scope.coroutineContext[JobKey.KEY] as CancellableJob?)?.cancel(null)
                }
                return Unit
            }

            3 -> {
                argument as CoroutineScope2
                throw NullPointerException()
            }

            // Cancels every scheduled notification whose id is in input, so an empty list does
            // nothing.
            4 -> {
                val eventInfo = input as List<Number>
                val scheduler = payload as NotificationScheduler

                eventInfo.forEach { number ->
                    val id = number.toInt()
                    val alarmManager = scheduler.alarmManager
                    val activity = scheduler.activity
                    val alarmIntent = Intent(activity, NotificationPublisher::class.java)
                    // The request code and the intent target must match those used when the alarm
                    // was set. Otherwise cancel finds no matching PendingIntent and the alarm
                    // still fires.
                    val pendingIntent =
                        PendingIntent.getBroadcast(activity, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    alarmManager.cancel(pendingIntent)

                    // Each id is also removed from the stored schedule, so the stored list stays
                    // in step with AlarmManager.
                    ScheduledNotificationStore.removeScheduled(id, activity)
                }
                return Unit
            }

            5 -> {
                argument as CoroutineScope2
                val templateHandler = payload as Map<*, *>
                // runCatching turns any failure in the pair conversion into a null result instead
                // of an exception.
                return runCatching {
                    val pairs = MapConversions.toPairList(templateHandler).toTypedArray()
                    CollectionsCompat.pairsToMap(*pairs)
                }.getOrNull()
            }

            // Registers the payload as an observer of the input container and returns Unit.
            6 -> {
                val container = payload as com.moloco.sdk.internal.ilrd.d
                (input as ComponentContainer).addObserver(container)
                return Unit
            }

            // Builds an i from the input's h_2 and the payload string, and returns it directly.
            7 -> {
                val onBackPressedDispatcher = payload as String
                return com.moloco.sdk.internal.ilrd.i((input as com.moloco.sdk.internal.ilrd.d).h_2, onBackPressedDispatcher)
            }

            // Logs the event with its toString, then launches a coroutine in the service's a scope
            // that calls b with the event.
            8 -> {
                val scopes = argument as com.moloco.sdk.internal.ilrd.k
                MolocoLogger.info(
                    "IlrdService", "Revenue event: $scopes"
                )
                with(payload as ComponentScope) {
                    with(service as com.moloco.sdk.internal.ilrd.d) {
                        // The launch does not wait for b, so this branch returns Unit before b
                        // runs.
                        CoroutineLauncher.launch(
                            a,
                            EmptyCoroutineContext,
                            StartMode.DEFAULT,
                            { b(scopes) })
                    }
                }
                return Unit
            }

            // Decodes the payload JSON with the input's parser, then passes the decoded object
            // through f.a. The result is wrapped in m0, while a decoding error becomes l0 built
            // from b(details) and any other exception becomes l0 built from a(e).
            9 -> {
                val result: com.moloco.sdk.internal.n0 = try {
                    val parser = (input as com.moloco.sdk.internal.ortb.d).a
                    val json = payload as String
                    val bidResponse = com.moloco.sdk.internal.ortb.f.a(
                        parser.decode(
                            json,
                            com.moloco.sdk.internal.ortb.model.y.serializer()
                        ) as com.moloco.sdk.internal.ortb.model.y
                    )
                    com.moloco.sdk.internal.m0(bidResponse)
                } catch (e: JsonDecodingException) {
                    com.moloco.sdk.internal.l0(com.moloco.sdk.internal.ortb.b(e.details))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    com.moloco.sdk.internal.l0(com.moloco.sdk.internal.ortb.a(e))
                }
                return result
            }

            // Returns the text inside a base64, gzip-compressed payload, or null when either step
            // fails.
            10 -> {
                MolocoLogger.debug(
                    "Base64GzippedBidProcessor",
                    "Starting bid response pre-process with base64 decode and gunzip"
                )
                val data = payload as String
                var output: String? = null

                try {
                    // Base64.DEFAULT rejects malformed input with an IllegalArgumentException,
                    // which the outer catch logs, leaving output null.
                    val bytes = Base64.decode(data, Base64.DEFAULT)
                    MolocoLogger.debug(
                        "Base64GzippedBidProcessor",
                        "Base64 decoded bidresponse: $bytes"
                    )

                    val byteArrayInputStream = ByteArrayInputStream(bytes)
                    // The 2048 is only a buffer size. Decompressed data is read in chunks of up to
                    // 2048 bytes, collected and decoded as UTF-8 once at the end.
                    val gZIPInputStream = GZIPInputStream(byteArrayInputStream, 2048)

                    val outputBytes = ByteArrayOutputStream()
                    val buffer = ByteArray(2048)

                    // The inner try records only whether decompression finished. Its finally
                    // closes both streams whether or not the read loop failed.
                    val unzipped = try {
                        var bytesRead: Int
                        while ((gZIPInputStream.read(buffer).also { bytesRead = it }) != -1) {
                            outputBytes.write(buffer, 0, bytesRead)
                        }
                        true
                    } catch (e: Exception) {
                        MolocoLogger.warn(
                            "Base64GzippedBidProcessor",
                            "Failed to unzip bidresponse, perhaps a non-gzipped response"
                        )
                        false
                    } finally {
                        byteArrayInputStream.close()
                        gZIPInputStream.close()
                    }
                    // Partial text from a failed read is dropped, so callers get either the full
                    // text or null.
                    if (unzipped) {
                        output = String(outputBytes.toByteArray(), Charsets.UTF_8)
                    }

                } catch (e: Exception) {
                    MolocoLogger.warn(
                        "Base64GzippedBidProcessor",
                        "Failed to base64 decode bidresponse, perhpas a non-base64 encoded response"
                    )
                }

                MolocoLogger.debug(
                    "Base64GzippedBidProcessor",
                    "Processed bidresponse: $output"
                )

                // null stands for any failure here. Callers cannot tell a decode failure from a
                // decompression failure by the return value.
                return output
            }

            // Starts two coroutines in the argument scope, both built from the same container with
            // byte tags 0 and 1. It then creates the view and installs it.
            11 -> {
                val scope = argument as CoroutineScope2
                val container = payload as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.f

                CoroutineLauncher.launchWithDefaults(
                    scope,
                    null,
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.e(container, null, 0.toByte()),
                    3
                )

                CoroutineLauncher.launchWithDefaults(
                    scope,
                    null,
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.e(container, null, 1.toByte()),
                    3
                )

                // The view is created after both launches have been scheduled, so those coroutines
                // may run before setAdView is called.
                val adRendererView =
                    com.lansano.otpublishers.headless.Internal.Helper.g.g(container.g_2, container.i)
                (container.getWatermark() as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.r).b(adRendererView)
                container.setAdView(adRendererView)
                return Unit
            }

            // Cancels every job in the input list, logs the close, then calls d0.s().
            12 -> {
                (input as List<CancellableJob>).forEach {
                    it.cancel(null)
                }
                MolocoLogger.info("TemplateFullscreenAd", "Calling close()")

                com.moloco.sdk.internal.publisher.d0.s()
                // The runnable built from the payload runs on the main thread about one second
                // after this call, not immediately.
                Handler(Looper.getMainLooper()).postDelayed(
                    com.appsflyer.b(payload as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.k, 2.toByte()),
                    1000
                )
                return Unit
            }

            // Measures the filesystem that holds the payload's file and stores a usage label on
            // the input.
            13 -> {
                val batteryInfo = input as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.n
                val storageFile =
                    (payload as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.a).a.b
                var storageInfo: com.moloco.sdk.internal.utils.c? = null

                try {
                    // Stats the parent directory when there is one, otherwise the file's own path.
                    // Any exception leaves storageInfo null, and the label is then set to null.
                    val statFs = StatFs(storageFile.parent ?: storageFile.absolutePath)
                    val available = statFs.availableBytes
                    val total = statFs.totalBytes
                    storageInfo = com.moloco.sdk.internal.utils.c(available, total)
                } catch (e: Exception) {
                    // Storage stats are optional; leave them unknown
                }

                // Computes (b - a) * 100 / b in integer arithmetic. For example, a = 50 and b =
                // 200 give 150 * 100 / 200 = 75. A b of 0 or less gives null rather than a
                // division by zero.
                val usedPercentage = storageInfo?.let {
                    if (it.b > 0) ((it.b - it.a) * 100 / it.b).toInt() else null
                }

                // Below 50 gives "low", 50 to 74 gives "medium", and 75 or more gives "high". So
                // the 75 from the example above maps to "high".
                batteryInfo.l = usedPercentage?.let {
                    when {
                        it < 50 -> "low"
                        it < 75 -> "medium"
                        else -> "high"
                    }
                }
                return Unit
            }

            // Forwards each known ad event to the payload's listener. If the listener is null, the
            // event is dropped quietly.
            14 -> {
                val activity = payload as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.o

                when (val event = argument as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.d) {
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b.g ->
                        (activity.adShowListener as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.n?)?.a(true)

                    // Event h and the grouped events below are accepted without any listener call,
                    // but they still return Unit.
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b.h -> Unit

                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b.b ->
                        (activity.adShowListener as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.n?)?.a(false)

                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.a.a ->
                        (activity.adShowListener as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.n?)?.b()

                    is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.c ->
                        (activity.adShowListener as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.n?)?.a(event.a)

                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b.e,
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b.a,
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b.c,
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b.f,
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b.d,
                    -> Unit

                    else -> {
                        // An event type not listed here is reported and yields null, which lets
                        // the caller tell it apart from a handled event.
                        ErrorReporter.report()
                        return null
                    }
                }
                return Unit
            }

            // Passes the argument event's a value to the payload's bridge through i, and returns
            // Unit.
            15 -> {
                val mraidEvent = argument as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.e0
                val status = payload as ShowTask
                (status.bridge as com.facebook.ads.a).i(mraidEvent.a)
                return Unit
            }

            16 -> {
                val event = input as com.facebook.ads.a
                // Prefixes the payload with "javascript:" so that loadUrl runs it as script in the
                // input's renderer.
                val url = payload as String
                (event.b as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.f).loadUrl("javascript:$url")
                return Unit
            }

            17 -> {
                val id = input as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.f
                // The mode's ordinal indexes the generated switch map, so enum constants missing
                // from that map fall to the else case.
                val settings = id.settings
                val mode =
                    payload as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers.e

                // Mapping 1 forces a user gesture, 2 disables it, any other mode keeps the current setting
                settings.mediaPlaybackRequiresUserGesture =
                    when (com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.c.`$SwitchMap$com$moloco$sdk$xenoss$sdkdevkit$android$adrenderer$internal$templates$renderer$events$handlers$e`[mode.ordinal]) {
                        1 -> true
                        2 -> false
                        else -> id.settings.mediaPlaybackRequiresUserGesture
                    }
                return Unit
            }

            // Passes the payload string to a.a on the input handler.
            18 -> {
                val data = payload as String
                (input as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers.d).a.a(data)
                return Unit
            }

            // Invokes the payload callback with the argument event, then returns Unit.
            19 -> {
                val handler = argument as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.d
                (payload as Callback).invoke(handler)
                return Unit
            }

            // Works as a predicate over stream events. It logs progress for f events and returns
            // true only for d or e events.
            20 -> {
                val eventd = argument as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.h

                if (eventd is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.f) {
                    val progress = eventd.b
                    MolocoLogger.info(
                        "VastAdLoaderImpl", "Stream status: ${progress.a}/${progress.b} bytes downloaded"
                    )
                }

                // An f event is logged but still returns false, so it does not count as a match.
                return eventd is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.d ||
                    eventd is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.e
            }

            21 -> {
                val url = input as VastHolder
                // The holder ends up with the matching resource string, or null when nothing
                // matches. This write replaces any value already in the holder.
                var description: String? = null

                when (val data = payload as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.i0) {
                    is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.f0 -> {
                        val mraidUrl = data.a
                        val attributes = mraidUrl.a

                        // The check uses StringsKt.z with the flag set to true, against
                        // "mraid.js".
                        if (StringsKt.z(attributes, "mraid.js", true)) {
                            description = attributes
                        }
                    }

                    is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.g0 -> {
                        val resourceInfo = data.a
                        val attr = resourceInfo.a

                        if (StringsKt.z(attr, "mraid.js", true)) {
                            description = attr
                        }
                    }

                    is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.h0 -> {
                        val info = data.a
                        val resourceType = info.b
                        val resource = info.a

                        // For h0 resources, the check applies only when the resource type is JS.
                        // Any other type leaves description null.
                        if (resourceType == com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.n.JS) {
                            if (StringsKt.z(resource, "mraid.js", true)) {
                                description = resource
                            }
                        }
                    }

                    else -> {
                        // An unknown resource subtype is reported and returns null without
                        // touching the holder.
                        ErrorReporter.report()
                        return null
                    }
                }

                // The holder is only written after a known subtype has been handled.
                url.value = description

                return Unit
            }

            // Fetches banner data through NetworkRequestHandler and returns the response text.
            22 -> return com.lansano.otpublishers.headless.cmp.api.fetchBannerData(
                payload as com.lansano.otpublishers.headless.cmp.api.CmpApiClient, input as String
            )

            else -> {
                // Any type code without a branch of its own reports error code 17 to the optional
                // payload callback, using input as the message.
                val cb: OTCallback? = payload as OTCallback?
                val otResFailure = OTResponse("OTError", 17, input as String, "")
                // Returns Unit when a callback received the failure and null when there was none,
                // so the caller can tell whether it was delivered.
                return if (cb != null) {
                    cb.onFailure(otResFailure)
                    Unit
                } else {
                    null
                }
            }
        }
    }
}
