/*
 * Tear-down callback that, when invoked, cancels the pending callback on the host handler,
 * unregisters the receiver from the host context, and then runs the dispose function held in
 * disposeHolder if one is set.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UnregisterAction implements Function0 {
    public final SessionState host;
    public final SessionCleanup pendingCallback;
    public final ConsentUpdateReceiver receiver;
    public final SettleAction disposeHolder;

    public UnregisterAction(SessionState host, SessionCleanup pendingCallback, ConsentUpdateReceiver receiver, SettleAction disposeHolder) {
        this.host = host;
        this.pendingCallback = pendingCallback;
        this.receiver = receiver;
        this.disposeHolder = disposeHolder;
    }

    @Override
    public final Object invoke() {
        SessionState host = this.host;
        ((Handler)host.mainHandler).removeCallbacks(this.pendingCallback);
        ((Context)host.context).unregisterReceiver(this.receiver);
        // disposeHolder.task is read when invoke runs, so a function stored after construction
        // still runs; a null value is skipped.
        Function0 dispose = (Function0)this.disposeHolder.task;
        if (dispose != null) {
            dispose.invoke();
        }

        return Unit.INSTANCE;
    }
}
