/*
 * Animation state for a Float value. The current value lives in valueState, created from
 * initialValue with a structural equality policy, and getValue reads it from there. The
 * constructor also builds a TargetAnimation from the given specification and Converters.FLOAT,
 * running between the initial and target values.
 */
package unnamed;

public final class FloatAnimationState implements ReadableState {
    public boolean finished;
    public boolean restartPending;
    public long playTimeOffsetNanos;
    public final TransitionOwner owner;
    public Float initialValue;
    public Float targetValue;
    public final ValueState valueState;
    public TargetAnimation animation;

    public FloatAnimationState(TransitionOwner owner, Float initialValue, Float targetValue, AnimationSpecification typeConverter) {
        TwoWayValueConverter converter = Converters.FLOAT;
        this.owner = owner;
        this.initialValue = initialValue;
        this.targetValue = targetValue;
        this.valueState = RuntimeHelpers.mutableStateOf(initialValue, AppProcessHelper.structuralEqualityPolicy);
        this.animation = new TargetAnimation(typeConverter, converter, this.initialValue, this.targetValue, null);
    }

    @Override
    public final Object getValue() {
        return this.valueState.getValue();
    }
}
