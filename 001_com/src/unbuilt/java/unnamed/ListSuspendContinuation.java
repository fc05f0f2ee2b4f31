/*
 * Continuation frame bound to a ListSource: invokeSuspend stores the resumed value in result, sets
 * the sign bit of suspendLabel without touching its lower bits, and calls source.load again with
 * itself.
 */
package unnamed;

import java.util.List;

public final class ListSuspendContinuation extends Continuation3 {
    public Object result;
    public int suspendLabel;
    public List items;
    public ListHelper helper;
    public final ListSource source;

    public ListSuspendContinuation(ListSource listSource, Continuation3 continuation) {
        super(continuation);
        this.source = listSource;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.suspendLabel |= Integer.MIN_VALUE;
        return source.load(null, this);
    }
}
