/*
 * Stores the value it is resumed with and re-enters PlayerHost.execute with itself to continue the
 * suspended work.
 */
package unnamed;

public final class SuspendStateContinuation extends Continuation3 {
    public PendingTask task;
    public TaskState state;
    public Object result;
    public int suspendFlags;

    public SuspendStateContinuation(Continuation2 continuation2) {
        super(continuation2);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        int flags = this.suspendFlags;
        // Sets the top bit and keeps the other flag bits before re-entering.
        this.suspendFlags = flags | Integer.MIN_VALUE;
        return PlayerHost.execute(null, null, this);
    }
}
