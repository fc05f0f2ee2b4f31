/*
 * Reference-counts one playback Looper. A looper passed to the constructor is used as it is.
 * Otherwise the first acquire starts a dedicated HandlerThread, and the release that brings the
 * count back to zero quits it, so the next acquire starts a fresh thread. All state changes happen
 * under lock, and every acquireLooper must be paired with exactly one releaseLooper.
 */
package unnamed;

import android.os.HandlerThread;
import android.os.Looper;

import androidx.media3.common.util.Assertions;

public final class PlaybackThreadHolder {
    public final Object lock = new Object();
    public Looper looper;
    public HandlerThread handlerThread;
    public int refCount;

    public PlaybackThreadHolder(Looper looper) {
        this.looper = looper;
        this.handlerThread = null;
        this.refCount = 0;
    }

    public final Looper acquireLooper() {
        synchronized (lock) {
            Looper looper = this.looper;
            if (looper == null) {
                // A missing looper is only expected when nothing holds a reference and no thread
                // is alive; anything else is a broken pairing.
                Assertions.checkState(refCount == 0 && handlerThread == null);
                HandlerThread handlerThread = new HandlerThread("ExoPlayer:Playback", -16);
                this.handlerThread = handlerThread;
                handlerThread.start();
                looper = handlerThread.getLooper();
                this.looper = looper;
            }
            refCount++;
            return looper;
        }
    }

    public final void releaseLooper() {
        synchronized (lock) {
            int i = refCount;
            Assertions.checkState(i > 0);
            refCount = i - 1;
            // Only an owned thread is quit. A looper supplied to the constructor is never cleared,
            // because handlerThread stays null for it.
            if (i == 1 && handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
                looper = null;
            }
        }
    }
}
