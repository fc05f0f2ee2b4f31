/*
 * Continuation that carries a suspend function's state: a StateHolder, an error, the last result
 * and a label. invokeSuspend records the result, marks the label and re-enters
 * SuspendFunctions.run with itself, passing null for the other three arguments.
 */
package unnamed;

public final class ResultContinuation extends BaseContinuation {
    public StateHolder holder;
    public Throwable error;
    public Object result;
    public int label;

    public ResultContinuation(Continuation2 completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumed call.
        this.label |= Integer.MIN_VALUE;
        return SuspendFunctions.run(null, null, null, this);
    }
}
