/*
 * Each instance acts in exactly one role, and a constructor fixes that role by storing a kind byte
 * and filling five untyped slots. The roles include a container that rejects undeclared dependency
 * requests (kind 6), an object factory (get), a bidi-aware cursor measurer over a text Layout
 * (kind 3), a work-state observer, a key-wrapping helper (kind 12), a job rescheduler (kind 9) and
 * an event builder. Only get(), onResult() and toString() branch on kind. Every other method casts
 * the slots straight away, so it must only be called on an instance whose constructor stored the
 * types it expects. Otherwise a cast exception is thrown.
 */
package unnamed

import android.content.Context
import android.text.Layout
import android.text.TextUtils
import android.util.Base64
import com.google.protobuf.Internal
import com.moloco.sdk.internal.MolocoLogger
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.text.Bidi
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.concurrent.Executor
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.CoroutineContext
import org.json.JSONObject

// Several unrelated roles share this class; [kind] selects which one, and each role uses the five slots differently.
class ComponentRegistry : Provider, ComponentListener, ComponentContainer {

    /**
     * Fixed for the lifetime of the instance.
     */
    val kind: Byte
    /**
     * The slots are retyped on every read by casting. The constructor that set them decides what
     * each slot holds.
     */
    var primary: Any? = null
    var secondary: Any? = null
    var tertiary: Any? = null
    var quaternary: Any? = null
    var delegate: Any? = null

    /**
     * Sorts the declared dependencies into five buckets, so that each accessor below can refuse a
     * type the component never declared.
     */
    constructor(
        wi: ComponentSetup,
        delegate: ComponentContainer,
    ) {
        kind = 6
        val directDependencies = HashSet<Qualified>()
        val providerDependencies = HashSet<Qualified>()
        val deferredDependencies = HashSet<Qualified>()
        val setDependencies = HashSet<Qualified>()
        val setProviderDependencies = HashSet<Qualified>()

        val dependencies = wi.dependencies
        val publishedEvents = wi.publishedEvents

        @Suppress("UNCHECKED_CAST")
        for (dependency in dependencies as Set<Dependency>) {
            val injection = dependency.injection
            // The numeric codes are only compared, never interpreted. Type 2 sends a dependency to
            // a set bucket. Injection 0 goes to direct or set, injection 2 goes to deferred, and
            // any other injection goes to provider or set-provider.
            val isSet = dependency.type.toInt() == 2
            val isDirect = injection.toInt() == 0
            val qualified = dependency.qualified

            // Example: injection 0 with type 2 lands in setDependencies, and injection 1 with type
            // 2 lands in setProviderDependencies. Injection 2 goes to deferredDependencies
            // whatever its type.
            if (isDirect) {
                if (isSet) {
                    setDependencies.add(qualified)
                    continue
                }
                directDependencies.add(qualified)
                continue
            }
            if (injection.toInt() == 2) {
                deferredDependencies.add(qualified)
                continue
            }
            if (isSet) {
                setProviderDependencies.add(qualified)
                continue
            }
            providerDependencies.add(qualified)
        }

        // A component that publishes events is implicitly allowed to request Unused, which
        // getComponent then replaces.
        if (!publishedEvents.isEmpty()) {
            directDependencies.add(Qualified.of(Unused::class.java))
        }

        // primary gates getComponent and getInstance, secondary gates getProvider, tertiary gates
        // getDeferred and quaternary gates getSetOf. The read-only wrappers keep callers from
        // widening what is allowed.
        primary = Collections.unmodifiableSet(directDependencies)
        secondary = Collections.unmodifiableSet(providerDependencies)
        tertiary = Collections.unmodifiableSet(deferredDependencies)
        quaternary = Collections.unmodifiableSet(setDependencies)
        Collections.unmodifiableSet(setProviderDependencies)
        // Every request that passes its gate is forwarded unchanged to this container.
        this.delegate = delegate
    }

    /**
     * The class is wrapped as a Qualified and checked against the direct set. An undeclared type
     * never reaches delegate.
     */
    override fun getComponent(type: Class<*>): Any? {
        if ((primary as Set<*>).contains(Qualified.of(type))) {
            val component = (delegate as ComponentContainer).getComponent(type)
            // For Unused the delegate's object is still fetched and cast, so a type mismatch
            // throws. The caller, however, receives a new UnusedImpl rather than that object.
            if (type != Unused::class.java) {
                return component
            }
            component as Unused
            return UnusedImpl()
        }
        // The reporter receives the type and two message fragments. If report returns, the caller
        // gets null rather than a component.
        IllegalStateReporter.report(
            type,
            "Attempting to request an undeclared dependency ",
            ".",
        )
        return null
    }

    /**
     * Checked against the provider set alone, so a type declared only as direct cannot be fetched
     * as a provider.
     */
    override fun getProvider(qualified: Qualified): DependencyProvider? {
        return if ((secondary as Set<*>).contains(qualified)) {
            (delegate as ComponentContainer).getProvider(qualified)
        } else {
            IllegalStateReporter.report(
                qualified,
                "Attempting to request an undeclared dependency Provider<",
                ">.",
            )
            null
        }
    }

    /**
     * Uses the same direct set as getComponent, but keyed by an already qualified type.
     */
    override fun getInstance(qualified: Qualified): Any? {
        return if ((primary as Set<*>).contains(qualified)) {
            (delegate as ComponentContainer).getInstance(qualified)
        } else {
            IllegalStateReporter.report(
                qualified,
                "Attempting to request an undeclared dependency ",
                ".",
            )
            null
        }
    }

    /**
     * Only dependencies declared as set with injection 0 pass this gate.
     */
    override fun getSetOf(qualified: Qualified): Set<*>? {
        return if ((quaternary as Set<*>).contains(qualified)) {
            (delegate as ComponentContainer).getSetOf(qualified)
        } else {
            IllegalStateReporter.report(
                qualified,
                "Attempting to request an undeclared dependency Set<",
                ">.",
            )
            null
        }
    }

    /**
     * Goes through getProvider, so the same gate and reporting apply.
     */
    override fun getProviderFor(type: Class<*>): DependencyProvider? {
        return getProvider(Qualified.of(type))
    }

    /**
     * Only dependencies with injection 2 pass this gate.
     */
    override fun getDeferred(qualified: Qualified): Deferred? {
        return if ((tertiary as Set<*>).contains(qualified)) {
            (delegate as ComponentContainer).getDeferred(qualified)
        } else {
            IllegalStateReporter.report(
                qualified,
                "Attempting to request an undeclared dependency Deferred<",
                ">.",
            )
            null
        }
    }

    /**
     * Reads the kind 14 slots: the JSON in primary, the ColorResolver in secondary, the g instance
     * in tertiary, the optional a instance in quaternary and the b instance in delegate. Builds a
     * new h on every call.
     */
    fun buildPreferenceCenterModel(): com.lansano.otpublishers.headless.UI.DataModels.h {
        val uiProperties = secondary as ColorResolver
        val preferenceCenterData = primary as JSONObject?
        val uiProperty = tertiary as com.lansano.otpublishers.headless.UI.UIProperty.g
        val shouldShowCookieDescription: Boolean

        // When the static a_4 on j is true, the result is always true. Otherwise a null JSON, a
        // missing key or a non-boolean value yields false, because getBoolean throws in the last
        // two cases.
        if (!com.lansano.otpublishers.headless.UI.DataModels.j.a_4) {
            shouldShowCookieDescription = if (preferenceCenterData != null) {
                try {
                    preferenceCenterData.getBoolean("PCShowCookieDescription")
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }
        } else {
            shouldShowCookieDescription = true
        }

        // Each of the four colors is resolved only when its g field is non-null and non-empty;
        // otherwise it is null. The resolver receives the field, the JSON value for the key as
        // returned by r, and two literal fallbacks.
        val backgroundColor = uiProperty.f?.takeIf { it.isNotEmpty() }?.let {
            uiProperties.resolve(
                it,
                com.lansano.otpublishers.headless.UI.DataModels.j.r("PcTextColor", "", preferenceCenterData),
                "#696969",
                "#FFFFFF",
            )
        }

        val toggleOffColor = uiProperty.b?.takeIf { it.isNotEmpty() }?.let {
            uiProperties.resolve(
                it,
                com.lansano.otpublishers.headless.UI.DataModels.j.r("PcBackgroundColor", "", preferenceCenterData),
                "#696969",
                "#FFFFFF",
            )
        }

        val viewsSelectedColor = uiProperty.d?.takeIf { it.isNotEmpty() }?.let {
            uiProperties.resolve(
                it,
                com.lansano.otpublishers.headless.UI.DataModels.j.r("PcButtonColor", "", preferenceCenterData),
                "#6CC04A",
                "#80BE5A",
            )
        }

        val unSelectedItemTextColor = uiProperty.e?.takeIf { it.isNotEmpty() }?.let {
            uiProperties.resolve(
                it,
                com.lansano.otpublishers.headless.UI.DataModels.j.r("PcTextColor", "", preferenceCenterData),
                "#696969",
                "#FFFFFF",
            )
        }

        // Unlike the four colors above, c always goes through orDefault, with null as the default.
        val fallbackColor = ColorResolver.orDefault(uiProperty.c, null)
        // When this is null, the three table fields in the model are null.
        val mobileTable = quaternary as com.lansano.otpublishers.headless.UI.UIProperty.a?

        return com.lansano.otpublishers.headless.UI.DataModels.h(
            shouldShowCookieDescription,
            backgroundColor,
            toggleOffColor,
            viewsSelectedColor,
            unSelectedItemTextColor,
            fallbackColor,
            mobileTable?.c,
            mobileTable?.d,
            mobileTable?.e,
            com.lansano.otpublishers.headless.UI.DataModels.j.r("BConsentText", "", preferenceCenterData),
            com.lansano.otpublishers.headless.UI.mobiledatautils.d.a(preferenceCenterData, uiProperty.l, "Name", true),
            com.lansano.otpublishers.headless.UI.mobiledatautils.d.a(preferenceCenterData, uiProperty.m, "Description", true),
            com.lansano.otpublishers.headless.UI.mobiledatautils.d.b(uiProperty.r as ToggleProperty, uiProperty.b),
            com.lansano.otpublishers.headless.UI.mobiledatautils.d.a(
                preferenceCenterData,
                uiProperty.n,
                "PCenterAllowAllConsentText",
                false,
            ),
            uiProperty,
            (delegate as com.lansano.otpublishers.headless.UI.mobiledatautils.b).u,
        )
    }

    /**
     * Kind 1 builds an EventBus, kind 5 builds a SchedulerService, and any other kind builds a
     * SessionManager. Every call resolves the slot providers again and constructs a new object.
     */
    override fun get(): Any? {
        when (kind.toInt()) {
            1 -> {
                val executor = (primary as Provider).get() as Executor
                val eventDispatcher = (secondary as Provider).get() as SubscriberRegistry
                val errorReporter = (tertiary as ExceptionHandler).get() as ExceptionHandler
                val validator = (quaternary as Provider).get() as EventStore
                val processor = (delegate as Provider).get() as EventStore
                return EventBus(executor, eventDispatcher, errorReporter, validator, processor)
            }
            5 -> {
                val context = (primary as Provider).get() as CoroutineContext
                val clock = (secondary as Provider).get() as Clock
                val logger = (tertiary as Provider).get() as Scheduler
                val scheduler = (quaternary as Provider).get() as ConfigStore
                val loggerProvider = delegate as Provider
                // An existing ProviderLike is passed on unchanged. Any other Provider is wrapped,
                // so the last dependency is not resolved here.
                val providerWrapper = loggerProvider as? ProviderLike ?: DelegatingProvider(loggerProvider)
                return SchedulerService(context, clock, logger, scheduler, providerWrapper)
            }
            else -> {
                // This branch reads primary through value instead of get(), so that slot must hold
                // a ValueHolder rather than a Provider.
                val configuration = (primary as ValueHolder).value as SessionStore
                val clock = (secondary as Provider).get() as Clock
                val validator = (tertiary as Provider).get() as Repository
                val processor = (quaternary as Provider).get() as Cache
                val logger = (delegate as Provider).get() as CoroutineContext
                return SessionManager(configuration, clock, validator, processor, logger)
            }
        }
    }

    /**
     * Uses the kind 9 slots: primary is the launch scope, tertiary the name used in logs, and
     * quaternary the current job. Holding the instance lock makes cancel-then-replace atomic.
     * Without it, two callers could both launch, and one job would be overwritten in the slot
     * while still running.
     */
    fun scheduleTask(
        delay: Long,
        block: Function1<*, *>,
    ) {
        synchronized(this) {
            val activeTask: Cancellable? = quaternary as ScheduledJob?
            if (activeTask != null && activeTask.isActive()) {
                // Only an active job is cancelled; a finished job is simply replaced.
                activeTask.cancel(null)
                MolocoLogger.info("IlrdScheduler", "Task ${tertiary as String?} cancelled")
            }

            // The slot always receives the new job, whether or not an old one was cancelled. The
            // task receives this registry, the delay and the block.
            quaternary = CoroutineLauncher.launch(
                primary as ApiSource,
                null,
                ScheduledTask(this, delay, block, null, 1.toByte()),
                3,
            )
        }
    }

    /**
     * Sends the pending events at most once. Setting tertiary to null afterwards makes later calls
     * do nothing.
     */
    fun dispatchVastEvents(context: com.moloco.sdk.xenoss.sdkdevkit.android.core.services.g) {
        val events = tertiary as List<*>?
        if (events != null) {
            val vastTracker = delegate as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.o1
            val eventSender = secondary as com.moloco.sdk.internal.services.events.c
            // The result of p() on quaternary is taken fresh on each dispatch, alongside the
            // tracker, events, sender and context.
            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.x.k(
                vastTracker,
                events,
                (quaternary as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.h).p(),
                eventSender,
                context,
            )
            tertiary = null
        }
    }

    /**
     * Uses the kind 12 slots. Decodes the Base64 text (DEFAULT flags) as an X.509 public key and
     * builds it with the algorithm name resolved lazily from primary. Then encrypts the raw bytes
     * of the secret key in quaternary and returns the ciphertext unencoded. Bad Base64 or bad key
     * bytes throw before any encryption happens.
     */
    fun encryptWithPublicKey(publicKeyBase64: String): ByteArray {
        val secretKeySpec = quaternary as SecretKeySpec
        // A new Cipher is created per call, so calls never share cipher state. The transformation
        // name comes from the lazy in secondary.
        val cipher = Cipher.getInstance((secondary as SynchronizedLazy<*>).value as String)

        return Base64.decode(publicKeyBase64, 0).let { decodedBytes ->
            val keySpec = X509EncodedKeySpec(decodedBytes)
            KeyFactory.getInstance((primary as SynchronizedLazy<*>).value as String)
                .generatePublic(keySpec)
        }.let { publicKey ->
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            cipher.doFinal(secretKeySpec.encoded)
        }
    }

    /**
     * Appends the pair to the list in secondary. Duplicates are kept, and the order follows the
     * calls.
     */
    fun addRegistration(registration: FloatingWindowInvisibleReceiverRegistration, type: Class<*>) {
        @Suppress("UNCHECKED_CAST")
        (secondary as ArrayList<Pair<Any?, Class<*>>>).add(Pair(registration, type))
    }

    /**
     * Kind 4 only queues the result. Every other kind treats the result as a WorkInfo update and
     * needs the kind 16 slots.
     */
    override fun onResult(result: Any?) {
        when (kind.toInt()) {
            4 -> {
                val queue = secondary as ExecutionQueue
                // Only the task built here carries the result onward; this method does nothing
                // else with it.
                val task = QueuedResult(this, false, result, 12.toByte())
                (queue as Dispatcher).enqueue(task)
            }
            else -> {
                val entry = secondary as Function0<*>
                val workManager = primary as WorkManagerImpl
                val workInfo = result as WorkInfo
                val state = workInfo.state

                // A finished state detaches the observer and runs the callback. State 2 is only
                // logged, as the code's message says, and observation continues. Any other state
                // first calls f.t with the context, work name and store, and then detaches and
                // calls back.
                if (StringFormatter.isFinished(state)) {
                    // In both branches that end observation, the observer is removed before entry
                    // runs.
                    workManager.removeObserver(this)
                    entry()
                } else if (state == 2) {
                    OTLogger.d("CPWorker", 3, "Work is still running")
                } else {
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.f.t(
                        tertiary as Context,
                        quaternary as String,
                        delegate as PreferenceStore,
                    )
                    workManager.removeObserver(this)
                    entry()
                }
            }
        }
    }

    /**
     * Appends the pair to the list in quaternary. Duplicates are kept, and the order follows the
     * calls.
     */
    fun addListener(listener: ProductViewedEventFrame, type: Class<*>) {
        @Suppress("UNCHECKED_CAST")
        (quaternary as ArrayList<Pair<Any?, Class<*>>>).add(Pair(listener, type))
    }

    /**
     * Uses the kind 10 slots. Both calls run while holding the monitor of the service, so they
     * cannot interleave with other code that synchronizes on that object.
     */
    fun provideBidTokenData(): com.moloco.sdk.internal.services.bidtoken.providers.o? {
        val ilrdService = secondary as com.moloco.sdk.internal.ilrd.d
        synchronized(ilrdService) {
            ilrdService.c()
            ilrdService.m.scheduleTask(
                ilrdService.d,
                com.moloco.sdk.internal.ilrd.b(ilrdService, null, 0.toByte()),
            )
        }

        // The session is read after the lock is released.
        val session = ilrdService.q
        // A missing session produces a warning and null, so callers must cope with having no token
        // data.
        if (session == null) {
            MolocoLogger.warn("IlrdService", "provideDataForBidToken() Session is null")
            return null
        }

        // b() is called once, and all six values are copied from that one object.
        val sessionData = session.b()
        return com.moloco.sdk.internal.services.bidtoken.providers.o(
            session.c(),
            session.d,
            sessionData.a,
            sessionData.b,
            sessionData.c,
            sessionData.d,
            sessionData.e_2,
            sessionData.f,
        )
    }

    /**
     * Goes through getDeferred, so the deferred-set gate applies.
     */
    fun getDeferredFor(type: Class<*>): Deferred? {
        return getDeferred(Qualified.of(type))
    }

    /**
     * Clamps the index to the end of its line before measuring. Example: with text of length 20,
     * index 25 maps to the last line, which ends at 20, so the position is measured at 20.
     */
    fun getValueForHorizontalPosition(
        textIndex: Int,
        leftSide: Boolean,
    ): Float {
        val layout = tertiary as Layout
        val lineEnd = layout.getLineEnd(layout.getLineForOffset(textIndex))
        val adjustedIndex = if (textIndex > lineEnd) lineEnd else textIndex

        return if (leftSide) {
            layout.getPrimaryHorizontal(adjustedIndex)
        } else {
            layout.getSecondaryHorizontal(adjustedIndex)
        }
    }

    /**
     * Gives the x coordinate of a cursor at offset. Offsets that are downstream, strictly inside a
     * line, or at either end of the text are measured directly. An upstream offset on a line
     * boundary is measured differently: the method finds the paragraph, builds or reuses that
     * paragraph's Bidi, orders the line's runs visually, and returns the edge of the neighbouring
     * run or of the line.
     */
    fun getCursorPosition(
        offset: Int,
        leftSide: Boolean,
        upstream: Boolean,
    ): Float {
        val paragraphEnds = primary as ArrayList<*>
        val layout = tertiary as Layout

        if (!upstream) {
            return getValueForHorizontalPosition(offset, leftSide)
        }

        // The line chosen with the upstream flag decides whether offset counts as a line boundary.
        val lineIndex = LayoutHelper.lineForOffset(layout, offset, upstream)
        val lineStart = layout.getLineStart(lineIndex)
        val lineEnd = layout.getLineEnd(lineIndex)

        if (offset != lineStart && offset != lineEnd) {
            return getValueForHorizontalPosition(offset, leftSide)
        }

        if (offset == 0 || offset == layout.text.length) {
            return getValueForHorizontalPosition(offset, leftSide)
        }

        // primary holds ascending, exclusive paragraph ends. A negative result becomes the
        // insertion point, and a hit moves one step past it. Example: with ends [6, 12, 20],
        // offset 9 gives -2, which becomes 1. Offset 12 hits at 1, becomes 2, and is then moved
        // back to 1 below.
        val insertIndex = BinarySearch.find(paragraphEnds, offset)
        var paragraphIndex = if (insertIndex < 0) -(insertIndex + 1) else insertIndex + 1
        // An offset lying exactly on a paragraph end belongs to the preceding paragraph.
        if (upstream && paragraphIndex > 0) {
            val previous = paragraphIndex - 1
            if (offset == (paragraphEnds[previous] as Number).toInt()) {
                paragraphIndex = previous
            }
        }

        // Example: paragraph 1 of [6, 12, 20] starts at 6.
        val paragraphStart = if (paragraphIndex == 0) 0 else (paragraphEnds[paragraphIndex - 1] as Number).toInt()
        // -1 is Layout.DIR_RIGHT_TO_LEFT.
        var isRtl = layout.getParagraphDirection(layout.getLineForOffset(paragraphStart)) == -1

        // Trailing whitespace is left out of the range given to Bidi, so end spaces cannot form or
        // shift a run.
        val visibleLineEnd = findWordBoundary(lineEnd, lineStart)
        // createLineBidi expects bounds relative to the paragraph. The run positions it returns
        // are relative to the line, so lineStart is added back below.
        val lineStartInParagraph = lineStart - paragraphStart
        val lineEndInParagraph = visibleLineEnd - paragraphStart

        @Suppress("UNCHECKED_CAST")
        val cachedLines = secondary as ArrayList<Bidi?>
        val flags = quaternary as BooleanArray
        val cachedBidi: Bidi?
        if (flags[paragraphIndex]) {
            cachedBidi = cachedLines[paragraphIndex]
        } else {
            val paragraphEnd = (paragraphEnds[paragraphIndex] as Number).toInt()
            val length = paragraphEnd - paragraphStart
            // delegate keeps a reusable char buffer. A new one is allocated only when the buffer
            // is missing or shorter than the paragraph.
            var chars = delegate as CharArray?
            if (chars == null || chars.size < length) {
                chars = CharArray(length)
            }

            TextUtils.getChars(layout.text, paragraphStart, paragraphEnd, chars, 0)

            // 1 and 0 are Bidi.DIRECTION_RIGHT_TO_LEFT and DIRECTION_LEFT_TO_RIGHT. A paragraph
            // with a single run, or one that needs no bidi at all, is cached as null, and later
            // code treats it as unidirectional.
            cachedBidi = if (Bidi.requiresBidi(chars, 0, length)) {
                val direction = if (
                    layout.getParagraphDirection(layout.getLineForOffset(paragraphStart)) == -1
                ) 1 else 0
                Bidi(chars, 0, null, 0, length, direction).takeIf { it.runCount != 1 }
            } else {
                null
            }

            cachedLines[paragraphIndex] = cachedBidi
            flags[paragraphIndex] = true

            // A buffer handed to a Bidi is not reused; keep the previously cached one instead.
            var spareChars: CharArray? = chars
            if (cachedBidi != null) {
                val currentChars = delegate as CharArray?
                spareChars = if (chars === currentChars) null else currentChars
            }
            // When the Bidi took the very buffer that delegate held, delegate becomes null, so the
            // next paragraph allocates a new buffer.
            delegate = spareChars
        }

        // A single-run line skips the run logic and falls through to the edge choice at the end.
        val lineBidi = cachedBidi?.createLineBidi(lineStartInParagraph, lineEndInParagraph)
        if (lineBidi != null && lineBidi.runCount != 1) {
            val totalRuns = lineBidi.runCount
            // Runs are listed in logical order with absolute offsets. An odd embedding level marks
            // a right-to-left run.
            val bidiRunList = Array(totalRuns) { i ->
                BidiRun(
                    lineBidi.getRunStart(i) + lineStart,
                    lineBidi.getRunLimit(i) + lineStart,
                    lineBidi.getRunLevel(i) % 2 == 1,
                )
            }

            val bidiLevels = ByteArray(lineBidi.runCount) { lineBidi.getRunLevel(it).toByte() }

            // Sorts the run array in place into visual order, using the levels.
            Bidi.reorderVisually(bidiLevels, 0, bidiRunList, 0, totalRuns)

            // At the line start the cursor belongs to the run that begins there. The flag flips
            // when leftSide is set or when the paragraph and the run agree in direction. The
            // neighbouring run in visual order then supplies the x: the previous run when the flag
            // is right-to-left, otherwise the next. The first and last runs fall back to the
            // line's left or right edge.
            if (offset == lineStart) {
                val runIndex = bidiRunList.indexOfFirst { it.start == offset }
                val targetRun = bidiRunList[runIndex]
                if (leftSide || isRtl == targetRun.rtl) {
                    isRtl = !isRtl
                }
                if (runIndex == 0 && isRtl) {
                    return layout.getLineLeft(lineIndex)
                }
                if (runIndex == totalRuns - 1 && !isRtl) {
                    return layout.getLineRight(lineIndex)
                }
                if (isRtl) {
                    return layout.getPrimaryHorizontal(bidiRunList[runIndex - 1].start)
                }
                return layout.getPrimaryHorizontal(bidiRunList[runIndex + 1].start)
            }

            // An offset inside trailing whitespace is pulled back to the visible end, where the
            // last run stops. Example: a line from 10 to 20 with spaces from 17 maps offset 20 to
            // 17.
            val targetPosition = if (offset > visibleLineEnd) findWordBoundary(offset, lineStart) else offset
            val runIndex = bidiRunList.indexOfFirst { it.end == targetPosition }
            val targetRun = bidiRunList[runIndex]
            // At the line end the flag flips only for the right side when the directions differ,
            // the reverse of the rule at the line start.
            if (!leftSide && isRtl != targetRun.rtl) {
                isRtl = !isRtl
            }
            if (runIndex == 0 && isRtl) {
                return layout.getLineLeft(lineIndex)
            }
            if (runIndex == totalRuns - 1 && !isRtl) {
                return layout.getLineRight(lineIndex)
            }
            if (isRtl) {
                return layout.getPrimaryHorizontal(bidiRunList[runIndex - 1].end)
            }
            return layout.getPrimaryHorizontal(bidiRunList[runIndex + 1].end)
        }

        // Without multiple runs, only the first character's direction and the side decide which
        // edge to use. Example: in an LTR paragraph with leftSide false and an LTR first
        // character, the flag flips to true, and offset equal to lineStart returns getLineLeft.
        val rtlCharAt = layout.isRtlCharAt(lineStart)
        if (leftSide || isRtl == rtlCharAt) {
            isRtl = !isRtl
        }

        return if (if (offset == lineStart) isRtl else !isRtl) {
            layout.getLineLeft(lineIndex)
        } else {
            layout.getLineRight(lineIndex)
        }
    }

    // Steps back from end over trailing whitespace (figure space excluded), never going below start.
    fun findWordBoundary(end: Int, start: Int): Int {
        var index = end
        while (index > start) {
            val charAt = (tertiary as Layout).text[index - 1]
            // Example: for text "ab  " with start 0 and end 4, the scan returns 2. When end is at
            // or below start, end is returned unchanged.
            if (charAt != ' ' && charAt != '\n' && charAt != '\u1680' &&
                (charAt < '\u2000' || charAt > '\u200a' || charAt == '\u2007') &&
                charAt != '\u205f' && charAt != '\u3000'
            ) {
                return index
            }
            index--
        }
        return index
    }

    /**
     * Builds one event: the wall and uptime timestamps come from delegate's clocks, the name from
     * secondary, the payload from the transformer with the encoding in tertiary, and the product
     * id from extras when present. The event is then handed to the bus with the callback.
     */
    fun transformAndSend(event: RawEvent, callback: EventCallback) {
        val eventConfig = delegate as EventConfig
        val eventProcessor = primary as EventQuery
        val eventMetadata = secondary as String?
        val eventTransformer = quaternary as EventTransformer?

        if (eventTransformer == null) {
            // When the transformer is null nothing is built or sent, and the callback is not
            // invoked here.
            Nulls.fail("Null transformer")
            return
        }

        val encoding = tertiary as PayloadEncoding?
        val coreDispatcher = eventConfig.eventBus
        // The endpoint is derived again for each event, so the event's own priority is carried
        // with the dispatch.
        val endpointConfig = eventProcessor.withPriority(event.priority)
        val builder = EventBuilder(0)
        builder.metadata = HashMap()
        builder.eventMillis = eventConfig.wallClock.now()
        builder.uptimeMillis = eventConfig.uptimeClock.now()
        builder.name = eventMetadata
        // The transformer's output must be a ByteArray. Any other type throws before anything is
        // queued.
        builder.payload = EventPayload(encoding, eventTransformer.apply(event.payload) as ByteArray)
        builder.code = null
        event.extras?.let {
            builder.productId = it.value
        }

        val finalEvent = builder.build()
        // Sending happens in the task run by the bus's executor, not in this call itself.
        coreDispatcher.executor.execute(
            EventDispatchTask(
                coreDispatcher,
                endpointConfig,
                callback,
                finalEvent,
                3.toByte(),
            ),
        )
    }

    /**
     * Goes through getSetOf, so the set gate applies.
     */
    fun getSetFor(type: Class<*>): Set<*>? {
        return getSetOf(Qualified.of(type))
    }

    /**
     * Only kind 2 overrides this method. The output lists authority, package and query, then each
     * certificate group as bracketed, quoted Base64 strings. DEFAULT flags add a line break after
     * each string.
     */
    override fun toString(): String {
        when (kind.toInt()) {
            2 -> {
                val buffer = StringBuilder("FontRequest {mProviderAuthority: ")
                    .append(primary as String?)
                    .append(", mProviderPackage: ")
                    .append(secondary as String?)
                    .append(", mQuery: ")
                    .append(tertiary as String?)
                    .append(", mCertificates:")
                @Suppress("UNCHECKED_CAST")
                val authorities = quaternary as List<List<ByteArray>>
                for (i in authorities.indices) {
                    buffer.append(" [")
                    val list = authorities[i]
                    for (j in list.indices) {
                        buffer.append(" \"")
                        buffer.append(Base64.encodeToString(list[j], 0))
                        buffer.append("\"")
                    }
                    buffer.append(" ]")
                }
                buffer.append("}")
                buffer.append("mCertificatesArray: 0")
                return buffer.toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Stores the values exactly as given under the caller's kind. Nothing is checked, so each slot
     * must already hold the type that the kind's methods cast to.
     */
    constructor(
        primary: Any?,
        secondary: Any?,
        tertiary: Any?,
        quaternary: Any?,
        delegate: Any?,
        kind: Byte,
    ) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.quaternary = quaternary
        this.delegate = delegate
    }

    /**
     * Fills the slots that buildPreferenceCenterModel reads back.
     */
    constructor(
        preferenceCenterData: JSONObject,
        uiProperties: ColorResolver?,
        uiProperty: com.lansano.otpublishers.headless.UI.UIProperty.g?,
        mobileTable: com.lansano.otpublishers.headless.UI.UIProperty.a?,
        dataUtils: com.lansano.otpublishers.headless.UI.mobiledatautils.d?,
        branding: com.lansano.otpublishers.headless.UI.mobiledatautils.b?,
    ) {
        kind = 14
        primary = preferenceCenterData
        secondary = uiProperties
        tertiary = uiProperty
        quaternary = mobileTable
        delegate = branding
    }

    /**
     * The lazy in tertiary receives this registry and is not computed during construction, so its
     * initializer sees the slots set here. quaternary starts as a thread-safe set that keeps
     * insertion order.
     */
    constructor(
        scope: ApiSource,
        context: Context,
        ilrdService: com.moloco.sdk.internal.ilrd.d,
        adapter: Internal.ListAdapter<*, *>,
    ) {
        kind = 10
        primary = scope
        secondary = ilrdService
        tertiary = Lazies.synchronizedLazy(
            SessionLazyInit(
                adapter,
                context,
                this,
                1.toByte(),
            ),
        )
        quaternary = Collections.synchronizedSet(LinkedHashSet<Any?>())
    }

    /**
     * quaternary starts null, so the first scheduleTask has nothing to cancel.
     */
    constructor(scope: ApiSource, service: com.moloco.sdk.internal.services.i, name: String) {
        kind = 9
        primary = scope
        secondary = service
        tertiary = name
        delegate = SimpleDateFormat("HH:mm:ss")
    }

    /**
     * Kind 12 prepares the key material. Kind 15 and all other kinds end with every slot null; the
     * other kinds clear them explicitly.
     */
    constructor(value: Byte) {
        kind = value
        when (value.toInt()) {
            12 -> {
                primary = Lazies.synchronizedLazy(com.moloco.sdk.internal.v(5.toByte()))
                secondary = Lazies.synchronizedLazy(com.moloco.sdk.internal.v(6.toByte()))
                // algorithm is resolved immediately for both KeyGenerator and SecretKeySpec, so an
                // unknown name throws from this constructor.
                val algorithm = Lazies.synchronizedLazy(com.moloco.sdk.internal.v(7.toByte()))
                tertiary = Lazies.synchronizedLazy(com.moloco.sdk.internal.v(8.toByte()))
                val generator = KeyGenerator.getInstance(algorithm.value as String)
                // Each kind 12 instance generates its own 256-bit key, which is later exported
                // only in encrypted form by encryptWithPublicKey.
                generator.init(256)
                val keyBytes = generator.generateKey().encoded
                quaternary = SecretKeySpec(keyBytes, algorithm.value as String)
                delegate = Lazies.synchronizedLazy(com.moloco.sdk.internal.v(9.toByte()))
            }
            15 -> Unit
            else -> setInitialState()
        }
    }

    private fun setInitialState() {
        primary = null
        secondary = null
        tertiary = null
        quaternary = null
        delegate = null
    }

    /**
     * Fills the slots that dispatchVastEvents reads. quaternary comes from j.a() and delegate from
     * p1.b(); the event list in tertiary stays pending until the first dispatch.
     */
    constructor(
        eventSender: com.moloco.sdk.internal.services.events.c,
        events: List<*>?,
        trackedEvents: ArrayList<*>?,
    ) {
        kind = 13
        val forDomain = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.j.a()
        val emptyProvider = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.p1.b()
        secondary = eventSender
        tertiary = events
        primary = trackedEvents
        quaternary = forDomain
        delegate = emptyProvider
    }

    /**
     * Precomputes paragraph ends as the index after each '\n', ending with the text length.
     * Example: "ab\ncd" gives [3, 5], "ab\n" gives [3] and empty text gives [0].
     */
    constructor(layout: Layout) {
        kind = 3
        tertiary = layout
        val lineBreaks = ArrayList<Int>()
        var start = 0

        do {
            start = (tertiary as Layout).text.indexOf('\n', start)
            if (start < 0) {
                start = (tertiary as Layout).text.length
            } else {
                start++
            }
            lineBreaks.add(start)
        } while (start < (tertiary as Layout).text.length)

        primary = lineBreaks
        // One null cache entry and one false flag per paragraph, indexed the same way as primary.
        secondary = ArrayList<Bidi?>(lineBreaks.size).apply {
            repeat(lineBreaks.size) {
                add(null)
            }
        }
        quaternary = BooleanArray((primary as ArrayList<*>).size)
        (primary as ArrayList<*>).size
    }

    /**
     * Fills the slots that the WorkInfo branch of onResult reads.
     */
    constructor(
        workManager: WorkManagerImpl,
        onFinished: Function0<*>,
        mediaHelper: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.f?,
        context: Context?,
        workName: String?,
        preferenceStore: PreferenceStore?,
    ) {
        kind = 16
        primary = workManager
        secondary = onFinished
        tertiary = context
        quaternary = workName
        delegate = preferenceStore
    }

    /**
     * delegate holds authority, package and query joined with hyphens.
     */
    constructor(authority: String, packageName: String, query: String?, certificates: List<*>) {
        kind = 2
        primary = authority
        secondary = packageName
        tertiary = query
        quaternary = certificates
        delegate = StringConcat.of(authority, "-", packageName, "-", query)
    }

    /**
     * onResult reads only secondary; the other values are stored for other users, and primary is
     * cleared.
     */
    constructor(queue: ExecutionQueue, value: Any?, callback: ResultCallback?, workManager: WorkManagerImpl?) {
        kind = 4
        secondary = queue
        tertiary = value
        quaternary = callback
        delegate = workManager
        primary = null
    }

    /**
     * Each of the five parts is copied into its own new list, so later changes to the bundle do
     * not show up here.
     */
    constructor(bundle: ListBundle) {
        kind = 0
        primary = bundle.first.toList()
        secondary = bundle.second.toList()
        tertiary = bundle.third.toList()
        quaternary = bundle.fourth.toList()
        delegate = bundle.fifth.toList()
    }
}
