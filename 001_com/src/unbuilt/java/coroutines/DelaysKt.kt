/*
 * Suspending waits built on a cancellable continuation. delay schedules the resume through the
 * Delay taken from the context's dispatcher, falling back to defaultDelay, while awaitForever
 * never schedules one and so ends only through cancellation. The Duration overload converts to
 * whole milliseconds first.
 */
package coroutines

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

suspend fun awaitForever(): Nothing = suspendCoroutineUninterceptedOrReturn<Nothing> { continuation ->
    val cancellable = CancellableContinuationImpl(continuation.intercepted(), 1)
    cancellable.initCancellability()
    cancellable.getResult()
}

suspend fun delay(duration: Long) {
    // A zero or negative duration returns at once without suspending.
    if (duration <= 0L) return
    suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
        val cancellable = CancellableContinuationImpl(continuation.intercepted(), 1)
        cancellable.initCancellability()
        // Long.MAX_VALUE is never scheduled, so that call waits until the coroutine is cancelled.
        if (duration < Long.MAX_VALUE) getDelayOrDefault(cancellable.context).scheduleResumeAfterDelay(duration, cancellable)
        cancellable.getResult()
    }
}

fun getDelayOrDefault(context: CoroutineContext): Delay {
    val interceptor = context[ContinuationInterceptor]
    // A dispatcher that also implements Delay does the timing itself; any other interceptor, or
    // none, falls back to defaultDelay.
    val delay = if (interceptor is Delay) interceptor else null
    return delay ?: defaultDelay
}

suspend fun delay(duration: Duration) {
    delay(toDelayNanos(duration))
}

// Rounds a positive duration up to whole milliseconds; anything else becomes 0.
fun toDelayNanos(duration: Duration): Long = when (duration.isPositive()) {
    // For example, 1.5 ms plus 999999 ns is 2.499999 ms, which becomes 2, while exactly 1 ms gives
    // 1.999999 ms, which becomes 1.
    true -> duration.plus(999999L.toDuration(DurationUnit.NANOSECONDS)).inWholeMilliseconds
    false -> 0L
}
