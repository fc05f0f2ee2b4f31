/*
 * Coroutine body that computes a new state from a stored value and publishes it to two holders.
 * create copies the owner and the value onto a new continuation, invoke runs that copy with Unit,
 * and invokeSuspend finishes without suspending.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StateSetterCoroutine extends SuspendBlock implements Function1 {
    public final StateHolder owner;
    public final Comparable value;

    public StateSetterCoroutine(StateHolder stateHolder, Comparable comparable, Continuation2 continuation2) {
        super(1, continuation2);
        owner = stateHolder;
        value = comparable;
    }

    @Override
    public final Continuation2 create(Continuation2 continuation2) {
        return new StateSetterCoroutine(owner, value, continuation2);
    }

    @Override
    public final Object invoke(Object continuation) {
        return ((StateSetterCoroutine) create((Continuation2) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * prepare runs before compute. The same computed object is then set on the mutable state first
     * and on liveState second, so both hold the identical value.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultChecks.throwOnFailure(obj);
        owner.prepare();
        Object computed = owner.compute(value);
        owner.state.mutableState.setValue(computed);
        owner.liveState.setValue(computed);
        return Unit.INSTANCE;
    }
}
