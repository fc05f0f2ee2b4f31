/*
 * Packs nine unrelated suspend tasks into one coroutine class: the kind byte picks the task, and
 * four argument slots plus a receiver hold its inputs. create copies an instance for a new
 * completion, usually storing the scope or channel it is given as receiver, and invoke runs create
 * followed by invokeSuspend(Unit). Each invokeSuspend branch is a small state machine. On first
 * entry started is false, so the branch reads its slots, sets started and makes one suspending
 * call; if that returns COROUTINE_SUSPENDED, the method is re-entered later with the result and
 * takes the started path. Kinds 3 and 6 rely on cleanup helpers that run on both success and
 * failure.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.f
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import java.io.File
import java.nio.charset.Charset
import kotlin.coroutines.CoroutineContext
import kotlinx.serialization.KSerializer

/** Suspend lambda shared by several call sites; [kind] selects the body that runs. */
class SuspendTaskLambda : SuspendLambdaBase, Function2<Any?, Any?, Any?> {
    /** Set once the body has been entered, so a resume continues after the suspension point. */
    @JvmField
    var started: Boolean = false

    /**
     * Selects the branch in create and invokeSuspend; values 0 through 7 have their own branches,
     * and anything else, including the 8 set by the first constructor, takes the else branch that
     * starts one child per source.
     */
    @JvmField
    val kind: Byte

    /**
     * Unlike most slots this is a var, because kind 3 overwrites it with the observer handle
     * before suspending so the resume path can release it; the else branch reads its source list
     * from here.
     */
    @JvmField
    var firstArg: Any? = null

    @JvmField
    val secondArg: Any?

    @JvmField
    val thirdArg: Any?

    @JvmField
    val fourthArg: Any?

    @JvmField
    var receiver: Any? = null

    /**
     * Builds a kind 8 instance; the parameters arrive in a different order from the slots, so
     * sources goes to firstArg and sdk to fourthArg, matching the casts in the else branches.
     */
    constructor(
        sdk: OTPublishersHeadlessSDK,
        target: f,
        key: String,
        sources: List<*>,
        completion: CoroutineContinuation
    ) : super(2, completion) {
        kind = 8
        firstArg = sources
        secondArg = target
        thirdArg = key
        fourthArg = sdk
    }

    /**
     * Builds a kind 3 instance; firstArg stays null here and gets the observer handle only once
     * the body runs.
     */
    constructor(
        driver: RecompositionDriver,
        block: RecompositionBlock,
        clock: FrameClockSource,
        completion: CoroutineContinuation
    ) : super(2, completion) {
        kind = 3
        secondArg = driver
        thirdArg = block
        fourthArg = clock
    }

    /**
     * General form for kinds whose receiver is supplied later through create's value argument;
     * receiver stays null until then.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        completion: CoroutineContinuation?,
        kind: Byte
    ) : super(2, completion) {
        this.kind = kind
        firstArg = first
        secondArg = second
        thirdArg = third
        fourthArg = fourth
    }

    /**
     * Variant that fixes the receiver up front, used by kinds 2 and 5 to 7, whose create ignores
     * the value argument and carries the existing receiver over.
     */
    constructor(
        receiver: Any?,
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        completion: CoroutineContinuation?,
        kind: Byte
    ) : super(2, completion) {
        this.kind = kind
        this.receiver = receiver
        firstArg = first
        secondArg = second
        thirdArg = third
        fourthArg = fourth
    }

    /**
     * Makes a fresh instance with the same kind and slots for a new completion, so started begins
     * false again; kinds 0, 1, 3, 4 and the else kind store value as the new receiver, while kinds
     * 2 and 5 to 7 keep the current receiver.
     */
    override fun create(value: Any?, completion: CoroutineContinuation): CoroutineContinuation {
        val second = secondArg
        val fourth = fourthArg
        val third = thirdArg
        when (kind.toInt()) {
            0 -> {
                val lambda = SuspendTaskLambda(
                    firstArg as LifecycleHolder,
                    second as LifecycleState,
                    third as CoroutineContext,
                    fourth as SuspendBlock,
                    completion,
                    0.toByte()
                )
                lambda.receiver = value
                return lambda
            }
            1 -> {
                val converter = firstArg as SerializationConverter
                val serializer = third as KSerializer<*>
                val charset = fourth as Charset
                val lambda = SuspendTaskLambda(converter, secondArg, serializer, charset, completion, 1.toByte())
                lambda.receiver = value
                return lambda
            }
            2 -> return SuspendTaskLambda(
                receiver as ValueCollector,
                firstArg as SourceHolder,
                second as TargetSpec,
                third as KeySpec,
                fourth as Bitmap?,
                completion,
                2.toByte()
            )
            3 -> {
                val lambda = SuspendTaskLambda(
                    second as RecompositionDriver,
                    third as RecompositionBlock,
                    fourth as FrameClockSource,
                    completion
                )
                lambda.receiver = value
                return lambda
            }
            4 -> {
                val lambda = SuspendTaskLambda(
                    firstArg as EventSource,
                    second as EventConsumer,
                    third as EventMapper,
                    fourth as EventProcessor,
                    completion,
                    4.toByte()
                )
                lambda.receiver = value
                return lambda
            }
            5 -> return SuspendTaskLambda(
                receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.j,
                firstArg as String,
                second as File,
                third as String,
                fourth as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.c,
                completion,
                5.toByte()
            )
            6 -> return SuspendTaskLambda(
                receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.a,
                firstArg as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.o,
                second as AdRendererHost,
                third as Context,
                fourth as String,
                completion,
                6.toByte()
            )
            7 -> return SuspendTaskLambda(
                receiver as WebClient,
                firstArg as String,
                second as String?,
                third as ByteArray?,
                fourth as RequestConfigurer,
                completion,
                7.toByte()
            )
            else -> {
                val sources = firstArg as List<*>
                val target = second as f
                val key = third as String
                val lambda = SuspendTaskLambda(fourth as OTPublishersHeadlessSDK, target, key, sources, completion)
                lambda.receiver = value
                return lambda
            }
        }
    }

    /**
     * Used as a Function2 where p1 is the scope or channel and p2 the completion; kinds 0 and 1
     * cast p1 to their own types, every other kind casts it to TaskScope.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind.toInt()) {
            0 -> (create(p1 as FlowProducerScope, p2 as CoroutineContinuation) as SuspendTaskLambda).invokeSuspend(Unit)
            1 -> (create(p1 as OutputChannel, p2 as CoroutineContinuation) as SuspendTaskLambda).invokeSuspend(Unit)
            else -> (create(p1 as TaskScope, p2 as CoroutineContinuation) as SuspendTaskLambda).invokeSuspend(Unit)
        }
    }

    /**
     * Returns COROUTINE_SUSPENDED when the inner call suspended, otherwise the branch's value;
     * throwOnFailure rethrows a failed result on first entry and on resume, so an error from the
     * awaited call surfaces here.
     */
    override fun invokeSuspend(result: Any?): Any? {
        when (kind.toInt()) {
            // Runs the block each time the lifecycle reaches the requested state.
            0 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                // On resume the awaited call has finished and only its failure matters, so the
                // branch falls through to return Unit.
                if (started) {
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = receiver as FlowProducerScope
                    val lifecycle = firstArg as LifecycleHolder
                    val state = secondArg as LifecycleState
                    val block = ContextSwitchLambda(thirdArg as CoroutineContext, fourthArg as SuspendBlock, scope, null, 2.toByte())
                    started = true
                    // A requested state of INITIALIZED is refused through illegalArgument before
                    // any work starts.
                    if (state == LifecycleState.INITIALIZED) {
                        RequireErrors.illegalArgument("repeatOnLifecycle cannot start work with the INITIALIZED lifecycle state.")
                        return null
                    }
                    var outcome: Any?
                    if (lifecycle.currentState() == LifecycleState.DESTROYED) {
                        outcome = Unit
                    } else {
                        // runScope suspends this coroutine until the scoped task ends; any value
                        // that is not the suspend marker is collapsed to Unit, so the branch
                        // always returns Unit.
                        outcome = CoroutineBuilders.runScope(ScopedTaskLambda(lifecycle, state, block, null, 1.toByte()), this)
                        if (outcome != suspended) {
                            outcome = Unit
                        }
                    }
                    if (outcome == suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Serializes the value into the output channel.
            1 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                if (started) {
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val channel = receiver as OutputChannel
                    val converter = firstArg as SerializationConverter
                    val value = secondArg as SuspendBlock
                    val serializer = thirdArg as KSerializer<*>
                    val charset = fourthArg as Charset
                    started = true
                    // The converter writes the value through the serializer and charset into the
                    // channel; only a suspended return delays completion, and any other return
                    // becomes Unit.
                    if (converter.serialize(value, serializer, charset, channel, this) == suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            2 -> {
                if (started) {
                    ResultChecks.throwOnFailure(result)
                    return result
                }
                ResultChecks.throwOnFailure(result)
                val collector = receiver as ValueCollector
                // The last argument records only whether a Bitmap was supplied, as a flag; the
                // bitmap itself is not passed on.
                val operation = CollectOperation(
                    collector,
                    (firstArg as SourceHolder).source,
                    0,
                    collector,
                    secondArg as TargetSpec,
                    thirdArg as KeySpec,
                    (fourthArg as Bitmap?) != null
                )
                started = true
                // collect may return COROUTINE_SUSPENDED, which is passed straight up; otherwise
                // its value is the lambda's result, and on resume the result is returned
                // unchanged.
                return operation.collect(collector, this)
            }
            // Registers the driver as running, invalidates known compositions and runs the block.
            3 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val job: JobHandle
                val handle: ObserverHandle
                if (!started) {
                    ResultChecks.throwOnFailure(result)
                    // The job of the scope this body runs in becomes the driver's runner job and
                    // is compared again in releaseRunner.
                    job = ContextJobs.jobOf((receiver as TaskScope).getCoroutineContext())
                    val driver = secondArg as RecompositionDriver
                    driver.registerRunnerJob(job)
                    // The observer handle is kept so releaseRunner can dispose of it however the
                    // run ends.
                    handle = SnapshotRegistry.registerApplyObserver(DriverCallbackLambda(secondArg as RecompositionDriver, 6.toByte()))
                    val info = (secondArg as RecompositionDriver).recomposerInfo
                    var running: MutableStateHolder
                    var current: LinkedPersistentSet
                    var updated: LinkedPersistentSet
                    // Lock-free append of info to the shared running set: read the current set,
                    // build an updated copy, and retry if compareAndSet fails. If info is already
                    // linked, updated is current and the loop exits without writing. In an empty
                    // set info becomes both first and last, with both links at the terminator. In
                    // a set ending in A, A's entry becomes (A's previous, info) and info gets (A,
                    // terminator), so info becomes last.
                    do {
                        running = RecompositionDriver.runningRecomposers
                        current = running.getValue() as LinkedPersistentSet
                        val end = ChainTerminator.INSTANCE
                        val links = current.links
                        if (links.containsKey(info)) {
                            updated = current
                        } else if (current.isEmpty()) {
                            val newLinks = links.put(info, LinkEntry(end, end))
                            updated = LinkedPersistentSet(info, info, newLinks)
                        } else {
                            val last = current.lastElement
                            val entry = links.get(last)!! as LinkEntry
                            val newLinks = links.put(last, LinkEntry(entry.previous, info)).put(info, LinkEntry(last, end))
                            updated = LinkedPersistentSet(current.firstElement, info, newLinks)
                        }
                    } while (current !== updated && !running.compareAndSet(current, updated))
                    val outcome: Any?
                    try {
                        val owner = secondArg as RecompositionDriver
                        val compositions: List<*>
                        synchronized(owner.stateLock) {
                            compositions = owner.knownCompositions()
                        }
                        val size = compositions.size
                        for (index in 0 until size) {
                            (compositions[index] as TrackedComposition).invalidateAll()
                        }
                        val runner = RunnerLambda(thirdArg as RecompositionBlock, fourthArg as FrameClockSource, null, 17.toByte())
                        // job and handle are parked in receiver and firstArg before suspending,
                        // because locals are lost across suspension and the resume branch reads
                        // them back from there.
                        receiver = job
                        firstArg = handle
                        started = true
                        outcome = CoroutineBuilders.runScope(runner, this)
                    } catch (e: Throwable) {
                        releaseRunner(handle, job)
                        throw e
                    }
                    if (outcome == suspended) {
                        return suspended
                    }
                } else {
                    handle = firstArg as ObserverHandle
                    job = receiver as JobHandle
                    // On resume a failed result is also released before rethrowing, so cleanup
                    // happens on every exit after registration.
                    try {
                        ResultChecks.throwOnFailure(result)
                    } catch (e: Throwable) {
                        releaseRunner(handle, job)
                        throw e
                    }
                }
                releaseRunner(handle, job)
                return Unit
            }
            4 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                if (started) {
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = receiver as TaskScope
                    val source = firstArg as EventSource
                    // The emitter captures the scope with the consumer, mapper and processor; it
                    // is wrapped with this coroutine's context before the source collects into it.
                    val emitter = EmitterLambda(scope, secondArg as EventConsumer, thirdArg as EventMapper, fourthArg as EventProcessor, null)
                    started = true
                    val context = getContext()
                    val collectLambda = ContextCollectLambda(context, emitter, null)
                    val outcome = (source as EventSourceImpl).collectInto(collectLambda, this)
                    if ((if (outcome != suspended) Unit else outcome) == suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Downloads the media off the main thread, then drops the pending entries for the key.
            5 -> {
                val key = firstArg as String
                val cache = receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.j
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                if (started) {
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val loader = cache.b
                    val file = secondArg as File
                    val url = thirdArg as String
                    val stream = fourthArg as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.c
                    started = true
                    if (CoroutineBuilders.runWithContext(
                            BlockingDispatcher.INSTANCE,
                            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.c(loader, key, file, stream, url, null),
                            this
                        ) == suspended
                    ) {
                        return suspended
                    }
                }
                // Reached on both immediate and resumed completion; a failed result throws
                // earlier, so in that case the entries for the key stay in f and g_2.
                cache.f.remove(key)
                cache.g_2.remove(key)
                return Unit
            }
            // Shows the VAST ad and always closes the activity once it completes or fails.
            6 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                if (!started) {
                    ResultChecks.throwOnFailure(result)
                }
                val job: JobHandle
                try {
                    val outcome: Any?
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                        outcome = result
                    } else {
                        // These static fields on VastActivity are set before the task starts and
                        // are cleared again by closeVastActivity.
                        VastActivity.f = receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.a
                        val options = firstArg as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.o
                        VastActivity.g = options.h
                        val task = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.a(
                            secondArg as AdRendererHost,
                            thirdArg as Context,
                            options,
                            fourthArg as String,
                            null
                        )
                        started = true
                        outcome = CoroutineBuilders.runScope(task, this)
                        if (outcome == suspended) {
                            return suspended
                        }
                    }
                    // The task's result, immediate or resumed, is returned as the job once the
                    // activity has been closed.
                    job = outcome as JobHandle
                } catch (e: Throwable) {
                    closeVastActivity()
                    throw e
                }
                closeVastActivity()
                return job
            }
            // Posts the body to the url and reports whether the status is 2xx.
            7 -> {
                val byteArrayClass = ByteArray::class.java
                val url = firstArg as String
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val outcome: Any?
                if (started) {
                    ResultChecks.throwOnFailure(result)
                    outcome = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val client = receiver as WebClient
                    val encoding = secondArg as String?
                    val body = thirdArg as ByteArray?
                    val configure = fourthArg as RequestConfigurer
                    val builder = RequestBuilder()
                    builder.setMethod(RequestMethod.POST)
                    UrlBuilders.takeFrom(builder.url, url)
                    // Content-Encoding is added only for a non-null, non-blank encoding; null,
                    // empty or whitespace leaves the header out.
                    if (encoding != null && !encoding.isBlank()) {
                        builder.headers.append("Content-Encoding", encoding)
                    }
                    // A null body sends EmptyBody typed as ByteArray, an OutgoingBody is sent as
                    // is with no type, and any other body is sent typed as ByteArray.
                    if (body == null) {
                        builder.body = EmptyBody.INSTANCE
                        val classRef = TypeLookup.classOf(byteArrayClass)
                        var resolved: ResolvedType? = null
                        // If typeOf throws, the failure is ignored and the descriptor is built
                        // from the class alone with a null resolved type.
                        try {
                            resolved = TypeLookup.typeOf(byteArrayClass)
                        } catch (e: Throwable) {
                        }
                        builder.setBodyType(TypeDescriptor(classRef, resolved))
                    } else if ((body as Any) is OutgoingBody) {
                        builder.body = body
                        builder.setBodyType(null)
                    } else {
                        builder.body = body
                        val classRef = TypeLookup.classOf(byteArrayClass)
                        var resolved: ResolvedType? = null
                        try {
                            resolved = TypeLookup.typeOf(byteArrayClass)
                        } catch (e: Throwable) {
                        }
                        builder.setBodyType(TypeDescriptor(classRef, resolved))
                    }
                    // The configurer runs after the method, url, header and body are set, so it
                    // can change them or add to them.
                    RequestConfigs.applyTo(builder, configure)
                    com.moloco.sdk.internal.publisher.d0.u(builder, 5000L)
                    // POST is set again after the configurer, so the request always goes out as
                    // POST whatever the configurer chose.
                    builder.setMethod(RequestMethod.POST)
                    val statement = RequestStatement(builder, client)
                    started = true
                    outcome = statement.execute(this)
                    if (outcome == suspended) {
                        return suspended
                    }
                }
                val status = (outcome as WebResponse).status()
                MolocoLogger.debugBuildLog("HttpClient", "Response status: $status for url: $url")
                var success = 0
                val value = status.value
                // Success means 200 <= status < 300, measured against the two constants: 204 gives
                // true, while 302 and 199 give false, and the method returns that Boolean.
                if (value - StatusCode.OK.value >= 0) {
                    if (value - StatusCode.MULTIPLE_CHOICES.value < 0) {
                        success = 1
                    }
                }
                return success != 0
            }
            // Starts one child task per source and waits for all of them.
            else -> {
                if (started) {
                    ResultChecks.throwOnFailure(result)
                    return result
                }
                ResultChecks.throwOnFailure(result)
                val scope = receiver as TaskScope
                val sources = firstArg as List<*>
                val target = secondArg as f
                val key = thirdArg as String
                val sdk = fourthArg as OTPublishersHeadlessSDK
                val jobs = ArrayList<Any?>(CollectionHelpers.sizeOrDefault(sources, 10))
                @Suppress("UNCHECKED_CAST")
                for (source in sources as Iterable<String>) {
                    jobs.add(CoroutineBuilders.startChild(scope, null, ScopedTaskLambda(sdk, target, source, key, null), 3))
                }
                started = true
                // With an empty source list no child starts, and jobs is empty when it is passed
                // here; on resume the await result is returned unchanged.
                return JobUtils.awaitAllJobs(jobs, this)
            }
        }
    }

    /** Detaches the observer, clears the runner job and unregisters the driver. */
    private fun releaseRunner(handle: ObserverHandle, job: JobHandle) {
        // The observer is disposed of first, then the runner job and state are updated under the
        // lock, and last the driver's info is removed from the running set.
        handle.dispose()
        val driver = secondArg as RecompositionDriver
        synchronized(driver.stateLock) {
            // The runner job is cleared only while it is still this run's job, so a different job
            // registered in the meantime is left in place.
            if (driver.runnerJob === job) {
                driver.runnerJob = null
            }
            driver.deriveStateLocked()
        }
        RecomposerTracking.removeRunning((secondArg as RecompositionDriver).recomposerInfo)
    }

    /** Close the VastActivity */
    private fun closeVastActivity() {
        // finish is called only when an activity is currently held; the static fields are cleared
        // either way, so the next show starts from nulls.
        val activity: Activity? = VastActivity.e.get() as VastActivity?
        activity?.finish()
        VastActivity.h = null
        VastActivity.f = null
        VastActivity.k = null
        VastActivity.g = null
        com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.x.h()
    }
}
