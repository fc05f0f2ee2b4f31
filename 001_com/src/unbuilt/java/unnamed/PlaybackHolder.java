/*
 * Holds two untyped references and a flag, and the kind byte set by each constructor decides what
 * they mean. Kind 2 holds pointer changes. Kind 0 holds a noisy-audio receiver registration. Kind
 * 3 forwards one load result. Kind 4 pairs a string with an option. Kind 5 tracks image requests
 * with a pending list. The byte constructor pairs a slot map with a queue of callbacks for any
 * byte other than 5. Each method casts first and second to the types of one role, so calling it on
 * a holder built for another role fails with ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import kotlin.jvm.functions.Function0;

public final class PlaybackHolder implements ComponentListener {
    public final byte kind;
    public final Object first;
    public final Object second;
    /**
     * Role-specific state: registered for kind 0, result delivered for kind 3, paused for kind 5
     * (restarted requests are queued instead of begun), the caller's boolean for kind 4; the
     * slot-map role resets it to false in release and commit.
     */
    public boolean flag;

    public PlaybackHolder(PointerChanges changes, ShortcutHelper event) {
        this.kind = 2;
        this.first = changes;
        this.second = event;
    }

    public PlaybackHolder(Context context, Handler handler, com.google.android.exoplayer2.a listener) {
        this.kind = 0;
        // Only the application context is stored, so the later registration is made against the
        // application rather than against the context passed in.
        this.first = context.getApplicationContext();
        this.second = new NoisyAudioReceiver(this, handler, listener);
    }

    @Override
    public void onResult(Object data) {
        // Set before forwarding, so the flag already reads true while the listener handles the
        // data.
        this.flag = true;
        ((LoadListener) this.second).onLoadFinished((DataLoader) this.first, data);
    }

    @Override
    public final String toString() {
        // Kind 5 reports the number of tracked requests and the paused flag, kind 3 uses the
        // listener's text, and every other kind falls back to the default object text.
        switch (this.kind) {
            case 3:
                return ((LoadListener) this.second).toString();
            case 5:
                return super.toString() + "{numRequests=" + ((Set) this.first).size() + ", isPaused=" + this.flag + "}";
            default:
                return super.toString();
        }
    }

    public PlaybackHolder(DataLoader loader, LoadListener listener) {
        this.kind = 3;
        this.flag = false;
        this.first = loader;
        this.second = listener;
    }

    public PlaybackHolder(String str, OptionValue option, boolean z) {
        this.kind = 4;
        this.first = str;
        this.second = option;
        this.flag = z;
    }

    public PlaybackHolder(byte b) {
        this.kind = b;
        switch (b) {
            case 5:
                // A weak-keyed set, so a tracked request that nothing else references strongly can
                // disappear from it without an explicit remove.
                this.first = Collections.newSetFromMap(new WeakHashMap());
                this.second = new ArrayList();
                return;
            default:
                long[] emptyGroup = ScatterConstants.EMPTY_GROUP;
                this.first = new SlotMap();
                // The callback queue starts with an array of 16 Function0 slots.
                this.second = new ObjectVector(new Function0[16]);
                return;
        }
    }

    /**
     * Linear search of the ShortcutHelper's pointers for the first entry whose id matches j under
     * CollectionHelpers.idsEqual; returns that pointer's issuesEnterExit, and false when the list
     * is empty or no id matches.
     */
    public boolean isSelected(long j) {
        Object obj;
        ArrayList arrayList = (ArrayList) ((ShortcutHelper) this.second).pointers;
        int size = arrayList.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                obj = null;
                break;
            }
            obj = arrayList.get(i);
            if (CollectionHelpers.idsEqual(((PointerData) obj).id, j)) {
                break;
            }
            i++;
        }
        PointerData pointer = (PointerData) obj;
        if (pointer != null) {
            return pointer.issuesEnterExit;
        }
        return false;
    }

    /**
     * Clears the map and the flag first, then invokes every queued callback in insertion order,
     * and only then empties the queue; the count is read once before the loop, so callbacks run
     * against an already cleared map.
     */
    public void release() {
        ((SlotMap) this.first).clear();
        this.flag = false;
        ObjectVector vector = (ObjectVector) this.second;
        int i = vector.size;
        if (i > 0) {
            Object[] content = vector.content;
            int i2 = 0;
            do {
                ((Function0) content[i2]).invoke();
                i2++;
            } while (i2 < i);
        }
        vector.clear();
    }

    /**
     * Both removals always run, the set first and then the pending list, and the result is true if
     * either held the request. A null request counts as removed with nothing done. Only a request
     * that was found is cleared, so passing an untracked request leaves it untouched.
     */
    public boolean remove2(ImageRequest request) {
        boolean z = true;
        if (request == null) {
            return true;
        }
        boolean remove = ((Set) this.first).remove(request);
        if (!((ArrayList) this.second).remove(request) && !remove) {
            z = false;
        }
        if (z) {
            request.clear();
        }
        return z;
    }

    /**
     * Copies each tracked node's record from its own transaction's records map onto the node, then
     * empties the map, the flag and the callback queue without running the callbacks, unlike
     * release. A node with no record in its transaction stops the commit before anything is
     * cleared.
     */
    public void commit() {
        SlotMap map = (SlotMap) this.first;
        Object[] keys = map.keys;
        long[] metadata = map.metadata;
        // length is the index of the last metadata word scanned; with fewer than two metadata
        // words the scan is skipped and only the clearing runs.
        int length = metadata.length - 2;
        if (length >= 0) {
            int i = 0;
            while (true) {
                long j = metadata[i];
                // a group whose slots are not all empty or deleted
                if (((((~j) << 7) & j) & (-9187201950435737472L)) != -9187201950435737472L) {
                    // Eight slots per group except the last: for i below length, i - length is
                    // negative, its complement non-negative and the shift gives 0, so 8; for i ==
                    // length, ~0 >>> 31 is 1, so 7.
                    int i2 = 8 - (~(i - length) >>> 31);
                    for (int i3 = 0; i3 < i2; i3++) {
                        // The low byte of j belongs to slot i3; only a byte under 128 leads to a
                        // key being read, and the shift by 8 after each slot brings the next
                        // slot's byte down.
                        if ((255 & j) < 128) {
                            // Group i, slot i3 is key index i*8 + i3; for example group 2, slot 3
                            // reads keys[19].
                            TrackedNode node = (TrackedNode) keys[(i << 3) + i3];
                            NodeRecord record = (NodeRecord) ((SlotMap) AnalyticsConsentUtils.transactionOf(node).records).get(node);
                            if (record != null) {
                                node.record = record;
                            } else {
                                Checks.failState("committing a node that was not updated in the current transaction");
                                throw null;
                            }
                        }
                        j >>= 8;
                    }
                    // A group with fewer than eight slots only occurs at i == length, so the scan
                    // ends after it.
                    if (i2 != 8) {
                        break;
                    }
                }
                if (i == length) {
                    break;
                } else {
                    i++;
                }
            }
        }
        map.clear();
        this.flag = false;
        ((ObjectVector) this.second).clear();
    }

    /**
     * Walks a snapshot of the tracked set, so clearing or beginning requests cannot disturb the
     * loop. Completed requests and those whose status, read under the request's own lock, equals 6
     * are left alone. Every other request is cleared and then either begun again at once or, while
     * flag is set, put on the pending list instead.
     */
    public void pauseAll() {
        ArrayList snapshot = CollectionHelpers.snapshotOf((Set) this.first);
        int size = snapshot.size();
        for (int i = 0; i < size; i++) {
            ImageRequest request = (ImageRequest) snapshot.get(i);
            if (!request.isComplete()) {
                boolean z = true;
                synchronized (request.lock) {
                    if (request.status != 6) {
                        z = false;
                    }
                }
                if (!z) {
                    request.clear();
                    boolean z2 = this.flag;
                    Object obj = this.second;
                    if (!z2) {
                        request.begin();
                    } else {
                        ((ArrayList) obj).add(request);
                    }
                }
            }
        }
    }

    /**
     * The flag mirrors whether the receiver is registered, so repeating a call with the same value
     * does nothing; this avoids registering the receiver twice and avoids unregistering one that
     * is not registered, which Context.unregisterReceiver rejects with an exception.
     */
    public void setNoisyReceiverRegistered(boolean z) {
        NoisyAudioReceiver receiver = (NoisyAudioReceiver) this.second;
        Context context = (Context) this.first;
        if (z && !this.flag) {
            // The filter carries the platform's audio-becoming-noisy broadcast action, and the
            // receiver is registered as not exported.
            Util.registerReceiverNotExported(context, receiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
            this.flag = true;
        } else if (!z && this.flag) {
            context.unregisterReceiver(receiver);
            this.flag = false;
        }
    }
}
