/*
 * Continuation that stores the resumed result and re-enters owner.execute with itself.
 */
package unnamed;

public final class ContinuationWrapper extends SuspendContinuation {
    public SuspendingTask parent;
    public Object result;
    public int label;

    public final SuspendingTask owner;

    public ContinuationWrapper(SuspendingTask owner, SuspendContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit leaves the lower bits of label unchanged, so execute, which
        // receives this object, can read both the flag and the earlier bits.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(this);
    }
}
