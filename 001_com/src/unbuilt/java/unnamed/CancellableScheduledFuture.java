/*
 * Exposes a scheduled task as a ScheduledFuture. The constructor schedules a task bound to this
 * future and keeps the returned handle, and that handle answers the delay queries and the
 * ordering.
 */
package unnamed;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class CancellableScheduledFuture
        extends FutureBase
        implements ScheduledFuture {

    public final ScheduledFuture future;

    public CancellableScheduledFuture(FutureScheduler delegate) {
        future = delegate.schedule(new DispatchingTask(this, (byte) 26));
    }

    @Override
    public final void cancelUnderlying() {
        Object obj = state;
        // Interrupts the running task only when the recorded state is a CancelledState marked
        // interrupted; any other state cancels without interrupting.
        future.cancel(obj instanceof CancelledState && ((CancelledState) obj).interrupted);
    }

    @Override
    public final int compareTo(Object other) {
        Delayed delayed = (Delayed) other;
        return future.compareTo(delayed);
    }

    @Override
    public final long getDelay(TimeUnit unit) {
        return future.getDelay(unit);
    }
}
