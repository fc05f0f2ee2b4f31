/*
 * Merges many one-argument lambdas into a single Function1 whose invoke switches on a fixed
 * caseIndex byte, casting the untyped input to the type each branch expects. Branches fall into
 * three groups: callbacks that change a builder or options object and return Unit; pure functions
 * that compute a value, such as a random int, a null test, a serializer lookup or text for a type
 * projection or a key=value pair; and overlay branches that pass an OverlayContext to a factory
 * with a fixed id string. The index is chosen once at construction and never changes, so each
 * instance behaves as one lambda. An input of the wrong type throws ClassCastException.
 */
package unnamed

import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.ortb.model.g1
import com.moloco.sdk.internal.p
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.i
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.fullscreen.FullscreenWebviewActivity
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.l

import kotlin.reflect.KClass
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance

import okhttp3.OkHttpClient

/**
 * Several single-argument lambdas merged into one class; [caseIndex] selects which body runs.
 */
class LambdaDispatcher(@JvmField val caseIndex: Byte) : Function1<Any?, Any?> {

    /**
     * Always selects case 11, the type-projection renderer.
     */
    constructor(type: KTypeImpl) : this(11)

    /**
     * Side-effect branches yield Unit and the others yield their computed value. Any index outside
     * 0..28, including negative values of the signed byte, reaches the else branch.
     */
    override fun invoke(input: Any?): Any? {
        return when (caseIndex.toInt()) {
            0 -> {
                val config = input as CompressionBuilder
                config.mode = CompressionMode.All
                val registerCodec = config.registry

                // The encoder is registered under the gzip encoding, then gzip is removed from
                // except; lowercase leaves the literal unchanged.
                val name = "gzip".lowercase()
                registerCodec.encoders[ContentEncoding(name)] = NoOpEncoder.instance
                config.except.remove("gzip")
                Unit
            }
            1 -> {
                val opt = input as ConnectionOptions
                opt.unused = RetryPolicy(0)
                val limits = ConnectionLimits(false)
                opt.maxAttempts = 3
                opt.window = limits
                // commit runs last, after the retry policy, the limit of 3 attempts and the window
                // have been set.
                ConnectionOptions.commit(opt)
                Unit
            }
            2 -> {
                val cc = input as RegistryBuilder
                val codec: LogSink = LogSinks.defaultSink
                val format: ResultCallback = UploadPolicy.defaultPolicy
                val decoder = ContentDecoder(codec)
                val decoderFormat: ResultHandler
                if (format == format) {
                    decoderFormat = AppProcessHelper.variant10
                } else {
                    decoderFormat = MultiKindHolder(format = format, ref = 19)
                }
                val entry = RegistrationEntry(decoder, format, decoderFormat)
                // The entry pairs a decoder over the default log sink with the default upload
                // policy and is added to the builder's entries.
                cc.entries.add(entry)
                Unit
            }
            3 -> {
                val cfg = input as FlagHolder
                cfg.enabled = true
                Unit
            }
            4 -> {
                val token = input as String
                val logger: NsdkLogger = DefaultEventLogger.instance
                val value = "nsdk.notifications.didRegisterPushNotifications"
                // Records the push-registration event with the received token as its parameters.
                logger.log(name = value, parameters = token)
                Unit
            }
            5 -> {
                val builder = input as OkHttpClient.Builder
                // Redirects are turned off for both plain and SSL hops, so a 3xx response is
                // returned as is, while connection failures are still retried.
                builder.followRedirects(false)
                builder.followSslRedirects(false)
                builder.retryOnConnectionFailure(true)
                Unit
            }
            6 -> {
                val client = input as OkHttpClient; Unit
            }
            // If nextInt(bound) returns values from 0 up to bound exclusive, the result lies in
            // 65536..Int.MAX_VALUE: 0 gives 65536 and 2147418111 gives 2147483647, so the sum
            // never overflows.
            7 -> RandomSource.instance.generator().nextInt(2147418112) + 65536
            8 -> input == null
            9 -> {
                val clz = input as KClass<Any>
                val kSerializer = JobBase.lookupSerializer(clazz = clz)
                // An InterfaceSerializer is created only when the lookup finds no serializer and
                // the class is an interface; every other miss yields null.
                kSerializer ?: if (AnalyticsConsentUtils.javaClassOf(clz).isInterface) InterfaceSerializer(clz = clz) else null
            }
            10 -> {
                val clz = input as KClass<Any>
                var serializer = JobBase.lookupSerializer(clazz = clz)
                if (serializer == null && AnalyticsConsentUtils.javaClassOf(clz).isInterface) {
                    serializer = InterfaceSerializer(clz)
                }

                // Uses the same lookup as case 9, but a serializer that is found is wrapped by
                // JobScheduler.asNullable; a miss still yields null.
                if (serializer != null) JobScheduler.asNullable(serializer = serializer) else null
            }
            11 -> {
                val args = input as KTypeProjection
                // A null variance marks the star projection.
                if (args.variance == null) {
                    "*"
                } else {
                    val typeStr: KTypeImpl? = args.type as? KTypeImpl
                    // A KTypeImpl renders itself through renderString(true); any other type falls
                    // back to its toString.
                    val typeStr2 = (typeStr?.let { it.renderString(true) } ?: "${args.type}")

                    // For example, an OUT projection of a type rendered as T gives "out T", IN
                    // gives "in T" and INVARIANT gives just "T".
                    when (args.variance) {
                        KVariance.INVARIANT -> typeStr2
                        KVariance.IN -> "in $typeStr2"
                        KVariance.OUT -> "out $typeStr2"
                        // Variance was already checked to be non-null above; this branch only
                        // makes the when exhaustive.
                        null -> throw NoWhenBranchMatchedException()
                    }
                }

            }
            12 -> {
                // Renders a pair as "key=value", or as the bare key when the value is null: ("a",
                // 1) gives "a=1" and ("a", null) gives "a".
                val pair = input as Pair<String, Any?>
                val key = pair.first
                val token = pair.second
                (token?.let { "$key=$it" } ?: key)
            }
            13 -> {
                val params = input as ParamsBuilder
                val value = (params.b as RequestMeta).token
                val tp = TokenParam(value, null)
                // The token is wrapped in a TokenParam whose second argument is null and stored
                // under AppProcessHelper.variant16.
                params.put(AppProcessHelper.variant16, tp)
                Unit
            }
            14 -> {
                val opts = input as FlagHolder
                opts.enabled = true
                Unit
            }
            15 -> {
                val cfg = input as ConfigurationBuilder
                // Both keys receive the same ByteTag value.
                cfg.put(ProviderKeys.key, ByteTag(18))
                cfg.put(FallbackKeys.key, ByteTag(18))
                Unit
            }
            16 -> {
                val m = input as RequestMeta
                // The token is read again on every invocation and copied into m.token.
                val token = (com.moloco.sdk.xenoss.sdkdevkit.android.core.a.a.value as com.moloco.sdk.xenoss.sdkdevkit.android.core.b).a.value as String
                m.token = token
                Unit
            }
            17 -> {
                val sc = input as g1?
                if (sc != null) {
                    // Both branches make the same three calls; a null input is first replaced by
                    // the g1 held in p.a.value, and the result of i is returned.
                    val shared = p.b(sc, false)
                    val prep = p.f(sc, false)
                    i(prep, shared, shared)
                } else {
                    val sc2 = p.a.value as g1
                    val shared2 = p.b(sc2, false)
                    val p2 = p.f(sc2, false)
                    i(p2, shared2, shared2)
                }
            }
            18 -> {
                val model = input as g1?
                if (model != null) {
                    // Identical to case 17, including the fallback to p.a.value for a null input.
                    val shared = p.b(model, false)
                    val prep = p.f(model, false)
                    i(prep, shared, shared)
                } else {
                    val fallback = p.a.value as g1
                    val shared2 = p.b(fallback, false)
                    val prep2 = p.f(fallback, false)
                    i(prep2, shared2, shared2)
                }
            }
            19 -> {
                val cfg2 = input as FlagHolder
                run {
                    // Case 19 differs from cases 3 and 14 only in also setting strict.
                    cfg2.strict = true
                    Unit
                }
                cfg2.enabled = true; Unit
            }
            20 -> {
                val ctx = input as OverlayContext
                // The context is registered as the factory before it is bound under the same type
                // name.
                OverlayRegistry.register(
                    type = "Watermark Overlay",
                    factory = ctx,
                )
                OverlayRegistry.bind(type = "Watermark Overlay", factory = ctx)
                Unit
            }
            21 -> {
                val service = input as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.d; Unit
            }
            22 -> {
                val msg = input as String; Unit
            }
            23 -> {
                val err = input as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.d; Unit
            }
            24 -> {
                val entry = input as TaskEntry
                val weakRef = FullscreenWebviewActivity.b
                // The back press is swallowed: the branch only logs a debug message and returns
                // Unit.
                MolocoLogger.debug("FullscreenWebviewActivity", "Back press detected, but disabled")
                Unit
            }
            // This case and those that follow, including else, pass the context to a factory call
            // with a fixed id string and return that call's result.
            25 -> {
                val ctx = input as OverlayContext
                (com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.a.a("Ad Badge", ctx))
            }
            26 -> {
                val url = input as String
                l.a.a(url)
            }
            27 -> {
                val cf = input as OverlayContext
                (com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.rewardedcountdowntimer.a.a(
                    "rewarded_countdown_timer",
                    cf,
                ))
            }
            28 -> {
                val cf = input as OverlayContext
                (com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.rewardedcountdowntimer.a.b(
                    "rewarded_countdown_timer_custom",
                    cf,
                ))
            }
            else -> {
                (com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.rewardedcountdowntimer.b.a("custom_countdown_timer_text", input as OverlayContext))
            }
        }
    }
}
