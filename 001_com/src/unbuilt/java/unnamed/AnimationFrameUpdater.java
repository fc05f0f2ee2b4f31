/*
 * Per-frame callback that advances a set of float animations from a frame time in nanoseconds. The
 * frame time comes from timeState when that holds a value, and from the argument otherwise. Start
 * time and restart marks are reset when no start is recorded or the speed from the coroutine
 * context has changed. A speed of 0 snaps every animation to its initial value; any other speed
 * evaluates each unfinished animation at its scaled play time and then publishes whether any is
 * still running.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AnimationFrameUpdater extends LambdaBase implements Function1 {
    public final ObservableState timeState;
    public final FrameState frameState;
    public final SpeedHolder speedHolder;
    public final CoroutineScope2 scope;

    public AnimationFrameUpdater(ObservableState ts, FrameState fs, SpeedHolder sh, CoroutineScope2 s) {
        super(1);
        this.timeState = ts;
        this.frameState = fs;
        this.speedHolder = sh;
        this.scope = s;
    }

    @Override
    public final Object invoke(Object input) {
        long currentTimeNanos = ((Number) input).longValue();
        FrameValue currentTimeMillis = (FrameValue) this.timeState.getValue();
        long frameTimeNanos = currentTimeMillis != null ? ((Number) currentTimeMillis.getValue()).longValue() : currentTimeNanos;
        FrameState state = this.frameState;
        boolean isRunning = true;
        // Long.MIN_VALUE means no start has been recorded yet. A changed speed also restarts
        // everything, because play times computed under the old speed would no longer line up.
        if (state.startTime == Long.MIN_VALUE || this.speedHolder.speed != Timing.timeOf(this.scope.getCoroutineContext())) {
            state.startTime = currentTimeNanos;
            AnimationList animationList = state.animations;
            Object[] elements = animationList.items;
            final int count = animationList.count;
            for (int i = 0; i < count; i++) {
                FloatAnimationState animationState = (FloatAnimationState) elements[i];
                animationState.finished = true;
            }
            this.speedHolder.speed = Timing.timeOf(this.scope.getCoroutineContext());
        }
        float f = this.speedHolder.speed;
        // A zero speed would divide by zero below, so instead every animation jumps to its initial
        // value and is marked for restart. The running state is left unchanged on this path.
        if (f == 0.0f) {
            AnimationList animationList2 = state.animations;
            Object[] elements2 = animationList2.items;
            final int count2 = animationList2.count;
            for (int i = 0; i < count2; i++) {
                FloatAnimationState animationState2 = (FloatAnimationState) elements2[i];
                Object initialValue = animationState2.animation.initialValue;
                animationState2.valueState.setValue(initialValue);
                animationState2.finished = true;
            }
        } else {
            // Elapsed time is divided by the speed, so a speed of 2 makes 100 ms of frame time
            // count as 50 ms of play time.
            long t = (long) ((frameTimeNanos - state.startTime) / f);
            AnimationList animationList3 = state.animations;
            Object[] elements3 = animationList3.items;
            final int count3 = animationList3.count;
            int i = 0;


            while (true) {
                if (i < count3) {
                    FloatAnimationState animationStatet = (FloatAnimationState) elements3[i];
                    // The started flag holds the result of isFinishedAt from the last update, so
                    // animations that have already finished are skipped.
                    boolean finished = animationStatet.started;
                    if (!finished) {
                        animationStatet.owner.runningState.setValue(Boolean.FALSE);
                        // A pending restart anchors this animation's start at the current scaled
                        // time, so its play time begins at zero.
                        if (animationStatet.finished) {
                            animationStatet.finished = false;
                            animationStatet.startTimeNanos = t;
                        }
                        long playTimeNanos = t - animationStatet.startTimeNanos;
                        FloatAnimationSpec floatAnimationSpec = animationStatet.animation;
                        Object value = floatAnimationSpec.valueAt(playTimeNanos);
                        animationStatet.valueState.setValue(value);
                        FloatAnimationSpec animation = animationStatet.animation;
                        boolean isFinished = animation.isFinishedAt(playTimeNanos);
                        animationStatet.started = isFinished;
                    }
                    boolean stillRunning = animationStatet.started;
                    if (!stillRunning) {
                        isRunning = false;
                    }
                    i++;
                    continue;
                }
                break;
            }


            // isRunning ends false as soon as any animation is unfinished, so running is set to
            // true while at least one animation still has frames to play.
            state.running.setValue(!(isRunning));
        }
        return Unit.INSTANCE;
    }
}
