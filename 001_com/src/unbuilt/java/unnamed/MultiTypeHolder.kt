/*
 * Wraps one collaborator object behind many unrelated callback interfaces; the byte `kind` set by
 * the chosen constructor decides what `target` holds and which members may be called. Almost every
 * member casts `target` to the type it expects and forwards to it, so calling a member that does
 * not match the constructor throws ClassCastException. The largest group keeps per-day usage
 * records in SharedPreferences: date strings stored as string sets under group keys, plus
 * "fire-count", "last-used-date" and "fire-global", with every read-modify-write done while
 * holding this instance's monitor. Other groups forward Matroska element callbacks, fan video
 * events out to listener executors, peek ID3 tags, and build or check image memory-cache keys and
 * entries.
 */
package unnamed

import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.media3.common.Metadata
import androidx.media3.common.VideoFrameProcessingException
import androidx.media3.common.VideoSize
import androidx.media3.common.util.ParsableByteArray
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.i

import com.google.android.exoplayer2.extractor.ExtractorInput
import com.google.android.exoplayer2.extractor.mkv.EbmlProcessor
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor

import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.concurrent.CopyOnWriteArraySet

// The kind selects which collaborator `target` holds and how the shared callbacks behave.
class MultiTypeHolder : ViewBoundsCallback, ResultFunction, ContentQueryClient, ActivityResultListener, CancelListener,
    EbmlProcessor, VideoFrameListener, AdLoadListener, StateFactory {
    /**
     * Set once by each constructor; the video callbacks branch on 16, and any other value takes
     * the listener-hub path.
     */
    val kind: Byte
    var target: Any? = null

    /**
     * `extra` is accepted but never stored; only `holder` and `type` are kept.
     */
    constructor(holder: Any?, extra: Any?, type: Byte) {
        kind = type
        target = holder
    }

    constructor(holder: Any?, type: Byte) {
        kind = type
        target = holder
    }

    /**
     * Builds its own target: kind 9 gets the 10-byte scratch buffer that readId3Metadata reads
     * headers into, 19 gets the node list used by refreshNodes, dispatchToAll and pruneEmpty, and
     * any kind not listed gets the TaskRunner used by submitTask.
     */
    constructor(type: Byte) {
        kind = type
        when (type.toInt()) {
            9 -> target = ParsableByteArray(10)
            10 -> {
                val array = SparseArray<Any>(10)
                target = array
            }
            19 -> target = ObjectList(arrayOfNulls<TrackedNode>(16))
            // Kind 23 leaves target null, so every member that casts it fails for this kind.
            23 -> Unit
            else -> target = TaskRunner()
        }
    }

    companion object {
        /**
         * Wraps the cached bitmap in a drawable built with the request context's resources. The
         * two extras are type-checked rather than cast, so a missing or wrongly typed value yields
         * a null disk key and isSampled false instead of an exception.
         */
        @JvmStatic
        fun createSuccessResult(
            chain: RequestChain?,
            request: LoadRequest,
            cacheKey: CacheKey,
            cached: CachedBitmap,
        ): SuccessfulLoad {
            val bitmap = cached.bitmap
            val resources = request.context.resources
            val drawable = BitmapDrawable(resources, bitmap)
            val extras = cached.extras
            val diskKey = extras["coil#disk_cache_key"]
            val diskCacheKey = if (diskKey is String) diskKey else null
            val sampledFlag = extras["coil#is_sampled"]
            val isSampled = (if (sampledFlag is Boolean) sampledFlag else null) ?: false
            // A null chain counts as "placeholder not cached".
            val placeholderCached = chain != null && chain.isPlaceholderCached
            return SuccessfulLoad(drawable, request, 1, cacheKey, diskCacheKey, isSampled, placeholderCached)
        }
    }

    /**
     * Stores today's date as "last-used-date" and then takes that date out of whichever group
     * holds it, so afterwards no group is credited with today until recordFire or recordFireForKey
     * adds it back.
     */
    @Synchronized
    fun recordLastUsedDate() {
        val currentDate = formatDate(System.currentTimeMillis())
        val obj = target as SharedPreferences
        // commit() writes synchronously, so removeFireDate below reads the updated preferences.
        obj.edit().putString("last-used-date", currentDate).commit()
        removeFireDate(currentDate)
    }

    /**
     * Finds the group holding `date` and removes it from that group only; returns quietly when no
     * group holds it. The set is copied because the instance returned by getStringSet must not be
     * modified, and a set left empty is deleted so no empty groups remain for findKeyForDate or
     * pruneStaleDates to scan.
     */
    fun removeFireDate(date: String) {
        synchronized(this) {
            val key = findKeyForDate(date) ?: return
            val currentDates = HashSet((target as SharedPreferences).getStringSet(key, HashSet())!!)
            currentDates.remove(date)
            if (currentDates.isEmpty()) {
                (target as SharedPreferences).edit().remove(key).commit()
            } else {
                (target as SharedPreferences).edit().putStringSet(key, currentDates).commit()
            }
        }
    }

    /**
     * The detach callback runs and the animation is cleared before the view is removed; if no
     * child exists at `offset`, removeViewAt is still called.
     */
    fun removeChildAt(offset: Int) {
        val b = target as RecyclerView
        val view = b.getChildAt(offset)
        if (view != null) {
            b.dispatchChildDetached(view)
            view.clearAnimation()
        }
        b.removeViewAt(offset)
    }

    /**
     * Drops nodes whose owner is no longer attached and refreshes the rest. After removeAt the
     * next node moves into the same index, so the loop continues without advancing: for [A, B, C]
     * with B detached, C is checked at index 1.
     */
    fun refreshNodes() {
        val list = target as ObjectList
        var index = 0
        while (index < list.size) {
            val node = list.items[index] as TrackedNode
            if (!node.owner.isAttached) {
                node.detach()
                list.removeAt(index)
                continue
            }
            // Index advances before refresh, which still uses the node read above.
            index++
            node.refresh()
        }
    }

    /**
     * Only wraps recordGlobalFire; taking the same monitor twice is allowed because JVM monitors
     * are reentrant.
     */
    fun tryRecordGlobalFire(timestamp: Long): Boolean {
        synchronized(this) {
            return recordGlobalFire(timestamp)
        }
    }

    /**
     * Returns true and stores `timestamp` when no "fire-global" exists yet or the stored value
     * falls on a different day as formatDate gives it; otherwise returns false and leaves the
     * stored value alone. For example, a stored 10:00 and a new 23:00 on the same UTC day return
     * false.
     */
    fun recordGlobalFire(timestamp: Long): Boolean {
        synchronized(this) {
            if (!(target as SharedPreferences).contains("fire-global")) {
                (target as SharedPreferences).edit().putLong("fire-global", timestamp).commit()
                return true
            }

            val lastGlobalDate = (target as SharedPreferences).getLong("fire-global", -1L)
            if (isSameDay(lastGlobalDate, timestamp)) {
                return false
            }

            (target as SharedPreferences).edit().putLong("fire-global", timestamp).commit()
            return true
        }
    }

    /**
     * If today is already the last used date, only moves today's entry into `groupName` when
     * another group holds it, and returns without writing when no group holds it. Otherwise adds
     * today to the group, increments "fire-count" and sets "last-used-date" in a single commit.
     */
    fun recordFire(timestamp: Long, groupName: String) {
        synchronized(this) {
            val currentDate = formatDate(timestamp)
            val lastUsedDate = (target as SharedPreferences).getString("last-used-date", "")
            if (lastUsedDate == currentDate) {
                val existingGroup = findKeyForDate(currentDate) ?: return
                if (existingGroup == groupName) return

                recordFireForKey(groupName, currentDate)
                return
            }

            var totalFires = (target as SharedPreferences).getLong("fire-count", 0)
            val nextCount = totalFires + 1
            // Keeps the total under 30: with a stored count of 29, the oldest date is dropped
            // (count becomes 28) and 29 is written below.
            if (nextCount == 30L) {
                removeOldestFire()
                totalFires = (target as SharedPreferences).getLong("fire-count", 0)
            }

            // Copied because the set returned by getStringSet must not be changed in place.
            val highestTimestamps = HashSet((target as SharedPreferences).getStringSet(groupName, HashSet())!!)
            highestTimestamps.add(currentDate)
            (target as SharedPreferences).edit()
                .putStringSet(groupName, highestTimestamps)
                .putLong("fire-count", totalFires + 1)
                .putString("last-used-date", currentDate)
                .commit()
        }
    }

    /**
     * Overwrites "fire-global" unconditionally, unlike recordGlobalFire, which skips same-day
     * writes.
     */
    fun setGlobalFireTime(globalIdx: Long) {
        synchronized(this) {
            (target as SharedPreferences).edit().putLong("fire-global", globalIdx).commit()
        }
    }

    /**
     * Removing `date` from every group first keeps each date in at most one group; "fire-count" is
     * not changed here.
     */
    fun recordFireForKey(key: String, date: String) {
        synchronized(this) {
            removeFireDate(date)
            val dates = HashSet((target as SharedPreferences).getStringSet(key, HashSet())!!)
            dates.add(date)
            (target as SharedPreferences).edit().putStringSet(key, dates).commit()
        }
    }

    /**
     * Takes the most recently queued launch record (pollLast, so last in, first out), looks up the
     * fragment by its `who` and forwards the request code, result code and data. When no launch is
     * queued or the fragment is gone, the result is logged and dropped.
     */
    override fun deliverActivityResult(obj: Any?) {
        val requestPermissions = obj as ActivityResultData
        val fragmentManager = target as FragmentManager
        val launchInfo = fragmentManager.C.pollLast() as LaunchedFragmentRecord?
        if (launchInfo == null) {
            Log.w("FragmentManager", "No Activities were started for result for $this")
            return
        }
        val who = launchInfo.who
        val i = launchInfo.requestCode
        val container = fragmentManager.c
        val fragment = container.c(who)
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment $who")
            return
        }
        fragment.onActivityResult(i, requestPermissions.resultCode, requestPermissions.data)
    }

    /**
     * Ignores its argument and returns target cast to PendingResult.
     */
    override fun apply(obj: Any?): Any? {
        return target as PendingResult
    }

    /**
     * Calls dispatch on every node with no short-circuit and returns true if any call returned
     * true; for results false, true, false all three nodes run and the result is true. The size is
     * read once, so nodes appended during dispatch are not visited.
     */
    fun dispatchToAll(
        source: EventSource,
        event: DispatchEvent,
        receiver: EventTarget,
        reentry: Boolean,
    ): Boolean {
        val list = target as ObjectList
        var z = false
        val c = list.size
        if (c > 0) {
            val items = list.items
            var i = 0
            do {
                val z1 = (items[i] as TrackedNode).dispatch(source, event, receiver, reentry)
                // Once true, z stays true; the loop goes on so every node still receives the
                // event.
                if (!z) {
                    z = z1
                }
                i++
            } while (i < c)
        }
        return z
    }

    /**
     * Walks backwards so removeAt never shifts an index that is still to be visited; nodes whose
     * pending count is zero are dropped.
     */
    fun pruneEmpty(receiver: EventTarget) {
        val list = target as ObjectList
        for (i in list.size - 1 downTo 0) {
            if ((list.items[i] as TrackedNode).pending.count == 0) {
                list.removeAt(i)
            }
        }
    }

    /**
     * The Matroska callbacks below all forward unchanged and need target to be a
     * MatroskaExtractor.
     */
    override fun binaryElement(
        id: Int,
        contentPosition: Int,
        input: ExtractorInput,
    ) {
        (target as MatroskaExtractor).binaryElement(id, contentPosition, input)
    }

    /**
     * Target is the client acquired by the Uri constructor, which can be null; a null client is
     * skipped.
     */
    override fun close() {
        val client = target as ContentProviderClient?
        if (client != null) {
            client.release()
        }
    }

    override fun endMasterElement(id: Int) {
        (target as MatroskaExtractor).endMasterElement(id)
    }

    override fun floatElement(
        id: Int,
        value: Double,
    ) {
        (target as MatroskaExtractor).floatElement(id, value)
    }

    override fun getElementType(id: Int): Int {
        return (target as MatroskaExtractor).getElementType(id)
    }

    override fun integerElement(
        id: Int,
        value: Long,
    ) {
        (target as MatroskaExtractor).integerElement(id, value)
    }

    override fun isLevel1Element(id: Int): Boolean {
        return (target as MatroskaExtractor).isLevel1Element(id)
    }

    override fun startMasterElement(
        id: Int,
        contentPosition: Long,
        contentSize: Long,
    ) {
        (target as MatroskaExtractor).startMasterElement(id, contentPosition, contentSize)
    }

    override fun stringElement(
        id: Int,
        value: String,
    ) {
        (target as MatroskaExtractor).stringElement(id, value)
    }

    /**
     * Keeps today's date only: a group that contains today is reduced to {today}, every other
     * group is removed, and "fire-count" becomes the number of groups kept, or is deleted when
     * none are. For A={older, today} and B={older}, the result is A={today}, B removed, count 1.
     * Non-set entries such as "last-used-date" are untouched, and all edits go out in one commit.
     */
    @Synchronized
    fun pruneStaleDates() {
        val editor = (target as SharedPreferences).edit()
        var size = 0
        for (entry in (target as SharedPreferences).all.entries) {
            if (entry.value !is Set<*>) continue

            val currentDates = formatDate(System.currentTimeMillis())
            val highestTimestamps = entry.value as Set<String>
            val groupName = entry.key as String

            if (highestTimestamps.contains(currentDates)) {
                editor.putStringSet(groupName, mutableSetOf(currentDates))
                size++
            } else {
                editor.remove(groupName)
            }
        }

        // Update the fire count after removing the fire dates
        if (size == 0) {
            editor.remove("fire-count")
        } else {
            editor.putLong("fire-count", size.toLong())
        }
        editor.commit()
    }

    /**
     * Returns each group's dates except today, leaving out groups that hold only today, without
     * changing the stored sets. Each call also stamps "fire-global" with the current time.
     */
    fun getPendingEntries(): ArrayList<HeartBeatEntry> {
        synchronized(this) {
            val list = arrayListOf<HeartBeatEntry>()
            for (entry in (target as SharedPreferences).all.entries) {
                if (entry.value !is Set<*>) continue

                // Remove the current day from the list.
                val newEntry = HashSet(entry.value as Set<String>)
                newEntry.remove(formatDate(System.currentTimeMillis()))

                if (newEntry.isEmpty()) continue

                val key = entry.key as String
                list += HeartBeatEntry(key, ArrayList(newEntry))
            }

            setGlobalFireTime(System.currentTimeMillis())
            return list
        }
    }

    /**
     * Returns the first group found whose set contains `date`, or null; non-set entries such as
     * "fire-count" are skipped.
     */
    fun findKeyForDate(date: String): String? {
        synchronized(this) {
            for (entry in (target as SharedPreferences).all.entries) {
                if (entry.value !is Set<*>) continue

                for (savedDate in (entry.value as Set<*>)) {
                    if (date == savedDate) {
                        return entry.key as String
                    }
                }
            }

            return null
        }
    }

    /**
     * Produces a yyyy-MM-dd string; from API 26 on, the timestamp is converted at the UTC offset.
     * Both branches give zero-padded, year-first strings, so comparing them as strings orders them
     * by date, which removeOldestFire relies on.
     */
    @Synchronized
    fun formatDate(timestamp: Long): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Date(timestamp).toInstant().atOffset(ZoneOffset.UTC).toLocalDateTime()
                .format(DateTimeFormatter.ISO_LOCAL_DATE)
        } else {
            SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(Date(timestamp))
        }
    }

    /**
     * Two timestamps count as the same day exactly when formatDate gives equal strings.
     */
    @Synchronized
    fun isSameDay(timestamp1: Long, timestamp2: Long): Boolean {
        return formatDate(timestamp1) == formatDate(timestamp2)
    }

    /**
     * Finds the smallest date string across all groups, which with the yyyy-MM-dd format is the
     * earliest day, removes it from its group and lowers "fire-count" by one in a single commit.
     */
    fun removeOldestFire() {
        synchronized(this) {
            val totalFires = (target as SharedPreferences).getLong("fire-count", 0L)
            var oldestGroup = ""
            var oldestDate: String? = null

            for (data in (target as SharedPreferences).all.entries) {
                if (data.value !is Set<*>) continue

                for (date in (data.value as Set<String>)) {
                    // The strict comparison keeps the first group found when two groups hold the
                    // same earliest date.
                    if (oldestDate == null || oldestDate > date) {
                        oldestGroup = data.key as String
                        oldestDate = date
                    }
                }
            }

            val dates = HashSet<String?>((target as SharedPreferences).getStringSet(oldestGroup, HashSet())!!)
            dates.remove(oldestDate)
            (target as SharedPreferences).edit()
                .putStringSet(oldestGroup, dates)
                .putLong("fire-count", totalFires - 1)
                .commit()
        }
    }

    override val startAfterPadding: Int
        get() = (target as i).C()

    override val endAfterPadding: Int
        get() {
            val layoutManager = target as i
            return layoutManager.n - layoutManager.D()
        }

    override fun getChildAt(offset: Int): View? {
        return (target as i).u(offset)
    }

    /**
     * Right edge plus the decoration inset and right margin: right 100, inset 4, margin 8 gives
     * 112.
     */
    override fun getDecoratedEnd(view: View): Int {
        val layoutParams = view.layoutParams as DecoratedLayoutParams
        return view.right + layoutParams.insets.right + layoutParams.rightMargin
    }

    /**
     * Left edge minus the decoration inset and left margin: left 20, inset 4, margin 8 gives 8.
     */
    override fun getDecoratedStart(view: View): Int {
        val layoutParams = view.layoutParams as DecoratedLayoutParams
        return view.left - layoutParams.insets.left - layoutParams.leftMargin
    }

    /**
     * Builds a writer from the encoder configuration held in target, writes the object, finishes
     * and flushes; if an IOException is thrown, whatever text was written before it is returned.
     */
    fun toJson(`object`: Any?): String {
        val stringWriter = StringWriter()
        try {
            val config = target as JsonEncoderConfig
            val jsonWriter = ObjectJsonWriter(
                stringWriter,
                config.objectEncoders,
                config.valueEncoders,
                config.fallbackEncoder,
                config.ignoreNullValues,
            )
            jsonWriter.writeObject(`object`)
            jsonWriter.finish()
            jsonWriter.out.flush()
        } catch (e: IOException) {
        }
        return stringWriter.toString()
    }

    /**
     * Stores the request's ad under its slot id in the registry's loadedAds.
     */
    override fun onAdLoaded() {
        val request = target as AdLoadRequest
        (request.registry as AdRegistry).loadedAds.put((request.slot as AdSlot).id, request.ad as LoadedAd)
    }

    /**
     * For kind 16, the sink error becomes the renderer's pending error. For other kinds, each
     * registered listener gets the error on its own executor.
     */
    override fun onError(error: VideoSinkError) {
        when (kind.toInt()) {
            16 -> {
                val renderer = target as VideoRendererState
                renderer.pendingError =
                    renderer.createError(
                        error,
                        error.format,
                        false,
                        7001,
                    )
            }

            else -> {
                val arrayList = (target as FrameProcessorHub).listeners
                // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added or removed
                // while events are posted do not disturb the loop.
                val listeners = arrayList as CopyOnWriteArraySet<FrameListener>
                for (listener in listeners) {
                    // A separate exception object is built for each listener.
                    val videoFrameProcessingException = VideoFrameProcessingException.from(error)
                    listener as FrameListenerEntry

                    val callback = listener.callback
                    listener.executor.execute(ErrorEventTask(listener, callback, videoFrameProcessingException, 25.toByte()))
                }
            }
        }
    }

    /**
     * Kind 16 ignores size changes; other kinds post the new size to every listener's executor.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        when (kind.toInt()) {
            16 -> {}
            else -> {
                val arrayList = (target as FrameProcessorHub).listeners
                val listeners = arrayList as CopyOnWriteArraySet<FrameListener>
                for (listener in listeners) {
                    listener as FrameListenerEntry

                    val callback = listener.callback
                    listener.executor.execute(SizeEventTask(callback, videoSize, 2.toByte()))
                }
            }
        }
    }

    /**
     * For kind 16, this only acts when an output surface exists: it posts a surface event stamped
     * with the current elapsed realtime to the dispatcher's handler, if any, and marks the first
     * frame as reported even when there is no handler.
     */
    override fun dispatchStart() {
        when (kind.toInt()) {
            16 -> {
                val renderer = target as VideoRendererState
                val surface = renderer.outputSurface
                if (surface != null) {
                    val listener = renderer.eventDispatcher
                    val handler = listener.handler as Handler?
                    if (handler != null) {
                        // The time is taken when the event is posted, not when the handler runs
                        // it.
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val task = SurfaceEventTask(
                            listener,
                            surface,
                            elapsedRealtime,
                            1.toByte(),
                        )
                        handler.post(task)
                    }
                    renderer.firstFrameReported = true
                }
            }

            else -> {
                val arrayList = (target as FrameProcessorHub).listeners
                val listeners = arrayList as CopyOnWriteArraySet<FrameListener>
                for (listener in listeners) {
                    listener as FrameListenerEntry

                    val callback = listener.callback
                    listener.executor.execute(ListenerEventTask(callback, 2.toByte()))
                }
            }
        }
    }

    /**
     * For kind 16, frame counters are updated only while an output surface exists; other kinds
     * post a stop event to each listener's executor.
     */
    override fun dispatchStop() {
        when (kind.toInt()) {
            16 -> {
                val renderer = target as VideoRendererState
                if (renderer.outputSurface != null) {
                    renderer.updateFrameCounters(0, 1)
                }
            }

            else -> {
                val arrayList = (target as FrameProcessorHub).listeners
                val listeners = arrayList as CopyOnWriteArraySet<FrameListener>
                for (listener in listeners) {
                    listener as FrameListenerEntry

                    val callback = listener.callback
                    listener.executor.execute(ListenerEventTask(callback, 1.toByte()))
                }
            }
        }
    }

    /**
     * Only kind 16 reacts, and only when a wakeup listener is set.
     */
    override fun dispatchWakeup() {
        return when (kind.toInt()) {
            16 -> (target as VideoRendererState).wakeupListener?.onWakeup() ?: Unit
            else -> {}
        }
    }

    /**
     * Peeks consecutive ID3 tags from the current peek position, decodes only the first and skips
     * the rest, then resets the peek position and moves it past all tags. Two tags with bodies of
     * 100 and 50 bytes give 10+100 + 10+50 = 170 bytes skipped. Only the peek position moves,
     * never the read position.
     */
    fun readId3Metadata(
        input: PeekableInput,
        predicate: Id3FramePredicate,
    ): Metadata? {
        val id3Header = target as ParsableByteArray
        var metadata: Metadata? = null
        var totalSkipped = 0
        while (true) {
            try {
                // Fewer than 10 remaining bytes end the scan through EOFException.
                input.peekFully(id3Header.data, 0, 10)
            } catch (e: EOFException) {
                break
            }
            id3Header.position = 0
            // 4801587 is the "ID3" tag marker
            if (id3Header.readUnsignedInt24() != 4801587) break
            // Skips the two version bytes and the flags byte to reach the four-byte synchsafe
            // size, which counts only the tag body; hence the 10 added for the header.
            id3Header.skipBytes(3)
            val id3Length = id3Header.readSynchSafeInt()
            val id3Size = 10 + id3Length

            if (metadata == null) {
                // The decoder receives the whole tag, so the header already peeked is copied in
                // front of the body.
                val scratch = ByteArray(id3Size)
                System.arraycopy(id3Header.data, 0, scratch, 0, 10)
                input.peekFully(scratch, 10, id3Length)
                metadata = Id3TagDecoder(predicate).decode(id3Size, scratch)
            } else {
                input.advancePeekPosition(id3Length)
            }
            totalSkipped += id3Size
        }
        input.resetPeekPosition()
        input.advancePeekPosition(totalSkipped)
        return metadata
    }

    /**
     * Hands whatever submit returns straight to TaskResults.consume.
     */
    fun submitTask(task: BackgroundTask) {
        TaskResults.consume((target as TaskRunner).submit(task))
    }

    override fun onCancel() {
        (target as CancellableTask).cancel()
    }

    /**
     * Each of the seven parts is cast to the type CombinedState needs; a part of the wrong type
     * throws ClassCastException.
     */
    override fun buildState(): Any {
        val itemStarted = target as StateParts
        return CombinedState(
            itemStarted.primary as StateValue,
            itemStarted.secondary as StateValue,
            itemStarted.tertiary as StateValue,
            itemStarted.quaternary as StateValue,
            itemStarted.firstFlag as StateFlag,
            itemStarted.secondFlag as StateFlag,
            itemStarted.source as StateSource,
        )
    }

    /**
     * Returns null both when no client was acquired and when the remote call fails; the selection
     * has a single placeholder, so selectionArgs supplies its one value.
     */
    override fun queryProvider(
        uri: Uri,
        projection: Array<String>?,
        selectionArgs: Array<String>?,
    ): Cursor? {
        val client = target as ContentProviderClient?
        if (client == null) return null
        try {
            return client.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            return null
        }
    }

    /**
     * Uses the first keyer whose registered class is assignable from the data's class and returns
     * null if none matches. Keyer type 0 treats the data as a File and keys it as path plus
     * last-modified time, so "/a.png" modified at 1000 gives "/a.png:1000". Any other type treats
     * the data as a Uri. With no parameters and no transformations, the key carries the shared
     * empty extras.
     */
    fun createCacheKey(
        obj: LoadRequest,
        any: Any?,
        options: RequestOptions,
        listener: LoadListener,
    ): CacheKey? {
        val eventList = obj.transformations

        var key: String? = null
        val mappers = (target as ImageLoaderCore).components.keyers
        for (i in mappers.indices) {
            @Suppress("UNCHECKED_CAST")
            val (mapper, type) = mappers[i] as Pair<Keyer, Class<*>>
            // The data must be non-null; `!!` throws otherwise.
            if (!type.isAssignableFrom(any!!::class.java)) continue

            key = when (mapper.type) {
                0 -> {
                    any as File
                    "${any.path}:${any.lastModified()}"
                }
                else -> {
                    any as Uri
                    if (any.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
                        // Masking uiMode keeps only the night bits, so the same android.resource
                        // Uri gets different keys in day and night mode.
                        any.toString() + "-" + (options.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
                    } else {
                        any.toString()
                    }
                }
            }
            if (key != null) break
        }
        if (key == null) return null

        val builder = obj.parameters.items
        val identity: Map<*, *>
        if (builder.isEmpty()) {
            identity = EmptyExtras.INSTANCE
        } else {
            identity = LinkedHashMap<Any?, Any?>()
            val iterator = builder.entries.iterator()
            if (iterator.hasNext()) {
                iterator.next()
                CacheKeyErrors.fail()
                return null
            }
        }
        if (eventList.isEmpty() && identity.isEmpty()) {
            return CacheKey(key, Objects.requireNonNull(EmptyExtras.INSTANCE))
        }
        val parameters = LinkedHashMap<Any?, Any?>(identity)
        if (!eventList.isEmpty()) {
            if (eventList.size > 0) {
                eventList[0]
                CacheKeyErrors.fail()
                return null
            }
            parameters["coil#transformation_size"] = options.size.toString()
        }
        return CacheKey(key, parameters)
    }

    /**
     * Returns null when memory-cache reads are disabled. Otherwise checks the strong cache first,
     * then the weak cache under its own lock, and takes the first weak entry whose bitmap is still
     * referenced. A hit is returned only if it still suits the request's config, size and scale.
     */
    fun findCachedBitmap(
        request: LoadRequest,
        cacheKey: CacheKey,
        size: TargetSize,
        scale: Int,
    ): CachedBitmap? {
        if (!CachePolicyChecks.isReadEnabled(request.memoryCachePolicy)) return null

        val memoryCache = (target as ImageLoaderCore).memoryCacheLazy.value as TwoLevelCache?
        var cached: CachedBitmap? = null
        if (memoryCache != null) {
            cached = memoryCache.strongCache.get(cacheKey)
            if (cached == null) {
                val weakCache = memoryCache.weakCache
                synchronized(weakCache) {
                    val list = (weakCache.entries as LinkedHashMap<Any?, Any?>)[cacheKey] as ArrayList<*>?
                    if (list != null) {
                        val count = list.size
                        for (index in 0 until count) {
                            val entry = list[index] as WeakEntry
                            val bitmap = entry.bitmapRef.get() as Bitmap?
                            cached = if (bitmap != null) CachedBitmap(bitmap, entry.extras) else null
                            if (cached != null) break
                        }
                        // Post-increment compares the count before this lookup, so cleanUp runs on
                        // a lookup that finds the counter already at 10 or more.
                        if (weakCache.operationsSinceCleanup++ >= 10) {
                            weakCache.cleanUp()
                        }
                    }
                }
            }
        }

        val hVar = cached ?: return null
        val bitmap = hVar.bitmap
        val config = bitmap.config
        val valid: Boolean = run check@{
            // A bitmap with no reported config is checked as ARGB_8888.
            if (!BitmapChecks.isConfigValid(request, config ?: Bitmap.Config.ARGB_8888)) return@check false

            val obj3 = hVar.extras["coil#is_sampled"]
            val isSampled = (if (obj3 is Boolean) obj3 else null) ?: false
            // A request for the original size accepts only bitmaps that were not sampled down.
            if (size == TargetSize.ORIGINAL) return@check !isSampled

            // A key built with a transformation size matches only that exact size string.
            val transformationSize = cacheKey.extras["coil#transformation_size"] as String?
            if (transformationSize != null) return@check transformationSize == size.toString()

            // If none of the early acceptances below apply, the entry is valid only when the
            // multiplier is exactly 1 or inexact sizes are allowed, and never when a sampled
            // bitmap would have to be scaled up.
            val width = bitmap.width
            val height = bitmap.height
            val widthDimension = size.width
            // A dimension given without pixels counts as unbounded.
            val maxWidth = if (widthDimension is PixelDimension) widthDimension.px else Int.MAX_VALUE
            val heightDimension = size.height
            val maxHeight = if (heightDimension is PixelDimension) heightDimension.px else Int.MAX_VALUE
            val multiplier = ScaleMath.multiplier(width, height, maxWidth, maxHeight, scale)
            val inexact = SizeChecks.allowsInexactSize(request)
            if (inexact) {
                // With inexact sizing, the multiplier is capped at 1 and a match within one pixel
                // on either axis is enough: width 200, clamped 0.5, target 100 gives |100 - 100| =
                // 0.
                val clamped = if (multiplier > 1.0) 1.0 else multiplier
                if (Math.abs(maxWidth - width * clamped) <= 1.0 || Math.abs(maxHeight - clamped * height) <= 1.0) {
                    return@check true
                }
            } else if ((maxWidth == Int.MIN_VALUE || maxWidth == Int.MAX_VALUE || Math.abs(maxWidth - width) <= 1) &&
                (maxHeight == Int.MIN_VALUE || maxHeight == Int.MAX_VALUE || Math.abs(maxHeight - height) <= 1)
            ) {
                // With exact sizing, both axes must be unbounded or within one pixel of the
                // bitmap.
                return@check true
            }
            (multiplier == 1.0 || inexact) && (!(multiplier > 1.0) || !isSampled)
        }
        return if (valid) hVar else null
    }

    /**
     * Always logs the error; the error task is posted only when the event dispatcher has a
     * handler.
     */
    fun onAudioSinkError(e: Exception) {
        androidx.media3.common.util.Log.e("MediaCodecAudioRenderer", "Audio sink error", e)
        val listener = (target as AudioRendererState).eventDispatcher
        val handler = listener.handler as Handler?
        if (handler != null) {
            handler.post(AudioErrorTask(listener, e, 1.toByte()))
        }
    }

    /**
     * Kind 11 holds a ContextHelper built from the context.
     */
    constructor(context: Context) {
        kind = 11
        val handlerContext =
            ContextHelper(
                context,
                2.toByte(),
            )
        target = handlerContext
    }

    /**
     * Kind 8 is the one the date-record methods need: a preferences file named with a fixed prefix
     * plus the given name, opened with mode 0 (MODE_PRIVATE).
     */
    constructor(context: Context, sharedPreferenceName: String) {
        kind = 8
        val sharedPreferences =
            context.getSharedPreferences(
                "FirebaseHeartBeat" + sharedPreferenceName,
                0,
            )
        target = sharedPreferences
    }

    /**
     * Kind 0 wraps the EditText in a helper; kind 1 below does the same for a TextView.
     */
    constructor(editText: EditText) {
        kind = 0
        target = EditTextHelper(editText)
    }

    constructor(textView: TextView) {
        kind = 1
        target = TextViewHelper(textView)
    }

    /**
     * Kind 4 keeps an unstable client, which is null when no provider answers the Uri; close and
     * queryProvider both allow for that.
     */
    constructor(context: Context, uri: Uri) {
        kind = 4
        val acquire = context.contentResolver.acquireUnstableContentProviderClient(uri)
        target = acquire
    }
}
