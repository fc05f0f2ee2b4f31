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
    public final ContextHandlerPair host;
    public final SessionCleanup pendingCallback;
    public final StateReceiver receiver;
    public final CancelFlag disposeHolder;

    public UnregisterAction(ContextHandlerPair host, SessionCleanup pendingCallback, StateReceiver receiver, CancelFlag disposeHolder) {
        this.host = host;
        this.pendingCallback = pendingCallback;
        this.receiver = receiver;
        this.disposeHolder = disposeHolder;
    }

    @Override
    public final Object invoke() {
        ContextHandlerPair host = this.host;
        ((Handler)host.handler).removeCallbacks(this.pendingCallback);
        ((Context)host.context).unregisterReceiver(this.receiver);
        // disposeHolder.value is read when invoke runs, so a function stored after construction
        // still runs; a null value is skipped.
        Function0 dispose = (Function0)this.disposeHolder.value;
        if (dispose != null) {
            dispose.invoke();
        }

        return Unit.INSTANCE;
    }
}
