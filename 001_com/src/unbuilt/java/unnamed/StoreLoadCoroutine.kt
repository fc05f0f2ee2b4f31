/*
 * Starts an animation from a new value: the value is converted to a vector and stored on the
 * animated state, and the target and running flag are set. A snapshot of that state is then driven
 * by AnimationRunner.animate, with an AnimationStep callback. finish() is called on both normal
 * completion and cancellation.
 */
package unnamed

import java.util.concurrent.CancellationException

suspend fun storeLoadCoroutine(animated: AnimatedValue, value: Any?,
                               plan: AnimationPlan,
                               startTime: Long
): RunResult {

    val snapshot: AnimationSnapshot

    try {
        val mapper = animated.converter.convert as (Any?) -> ValueVector
        val data = mapper(value)
        animated.state.vector = data

        val target = plan.targetValue
        animated.target.setValue(target)
        animated.running.setValue(true)

        val state = animated.state
        // The snapshot takes a copy of the state's vector made by VectorUtils.copy, and
        // Long.MIN_VALUE is passed as its fifth argument.
        snapshot = AnimationSnapshot(
            state.converter,
            state.valueState.getValue(),
            VectorUtils.copy(state.vector),
            state.frameTime,
            Long.MIN_VALUE,
            state.running
        )

        val outcome = BooleanFlag(0)
        val out = AnimationStep(animated, snapshot, outcome, 1)

        AnimationRunner.animate(snapshot, plan, startTime, out)

        // The result code is 1 when the step set the outcome flag and 2 otherwise.
        val result = RunResult(snapshot, if (outcome.value) {1} else {2})
        animated.finish()
        return result
    } catch (e: CancellationException) {
        animated.finish()
        throw e
    }

}
