/*
 * A Runnable that carries one target and one long and, depending on kind, passes the long on to a
 * single receiver when run, so one class can stand for several deferred calls.
 */
package unnamed;

import androidx.media3.common.util.Util;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.vungle.ads.internal.presenter.MRAIDPresenter;

import kotlin.Unit;

public final class DispatchRunnable2 implements Runnable {
    public final byte kind;
    public final Object target;
    public final long value;

    public DispatchRunnable2(Object obj, long j, byte b) {
        this.kind = b;
        this.target = obj;
        this.value = j;
    }

    @Override
    public final void run() {
        byte b = this.kind;
        long j = this.value;
        Object obj = this.target;
        // Kinds 0 and 2, and every kind above 3, hand the target and the value to static methods
        // of the target's class.
        switch (b) {
            case 0:
                AudioRendererEventListener.EventDispatcher.a((AudioRendererEventListener.EventDispatcher) obj, j);
                return;
            case 1:
                // Kind 1 gives the value to the sink's position listener as the advancing
                // position; castNonNull only casts, so a missing listener fails at the call
                // itself.
                Util.castNonNull((PositionListener) ((EventSink) obj).listener).onAudioPositionAdvancing(j);
                return;
            case 2:
                MRAIDPresenter.b((MRAIDPresenter) obj, j);
                return;
            case 3:
                // Kind 3 acts once per shared flag: the first run sets it and writes the timeout
                // message with the value as milliseconds, and later runs against the same flag do
                // nothing.
                MutableFlag mutableFlag = (MutableFlag) ((CallbackDispatcher) obj).timeoutFlag;
                if (!mutableFlag.value) {
                    mutableFlag.value = true;
                    NsdkBridge.shared.log("Timeout after " + j + " ms");
                    Unit unit = Unit.INSTANCE;
                }
                Unit unit2 = Unit.INSTANCE;
                return;
            default:
                com.ironsource.gl.b((com.ironsource.gl) obj, j);
                return;
        }
    }
}
