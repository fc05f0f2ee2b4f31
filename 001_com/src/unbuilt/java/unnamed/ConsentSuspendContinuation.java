/*
 * Continuation frame for SuspendRunner.execute: invokeSuspend saves the resumed value in result,
 * sets the sign bit of suspendLabel while keeping its lower bits, and re-enters execute with
 * itself.
 */
package unnamed;

public final class ConsentSuspendContinuation extends Continuation3 {
    public CancelFlag owner;
    public SuspendState state;
    public Object result;
    public int suspendLabel;

    public ConsentSuspendContinuation(Continuation2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.suspendLabel |= Integer.MIN_VALUE;
        return SuspendRunner.execute(null, this);
    }
}
