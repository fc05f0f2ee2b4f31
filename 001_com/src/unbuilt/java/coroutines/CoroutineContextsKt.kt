/*
 * Merges coroutine contexts for new coroutines and scopes, and finds the ThreadLocalRestorer frame
 * that thread context updates apply to. Merging takes a plain plus unless hasPreserveFlag marks a
 * side, in which case combineContexts rebuilds the result element by element. newScopeContext also
 * makes sure a scope ends up with a dispatcher.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.jvm.internal.Ref

fun coroutineNameOf(context: CoroutineContext): String? {
    return null
}

/**
 * When rhs is not flagged this is an ordinary plus, so rhs elements replace lhs elements that have
 * the same key.
 */
fun withContextCopy(lhs: CoroutineContext, rhs: CoroutineContext): CoroutineContext {
    if (!hasPreserveFlag(rhs)) return lhs.plus(rhs)
    return combineContexts(lhs, rhs, false)
}

fun newScopeContext(lhs: CoroutineScope, rhs: CoroutineContext): CoroutineContext {
    val combined = combineContexts(lhs.coroutineContext, rhs, true)
    // The identity check skips a context that is exactly Dispatchers.Default. For example, a scope
    // holding only a Job, merged with a name element, has no interceptor and so gets
    // Dispatchers.Default added.
    return if (combined !== Dispatchers.Default && combined[ContinuationInterceptor] == null) {
        combined.plus(Dispatchers.Default)
    } else {
        combined
    }
}

private fun hasPreserveFlag(context: CoroutineContext): Boolean {
    return context.fold(false) { hasFlag, element -> orFlag(hasFlag, element) }
}

private fun appendElement(p: Ref.ObjectRef<CoroutineContext>, preservePropagatedValues: Boolean, acc: CoroutineContext, element: CoroutineContext.Element): CoroutineContext {
    return acc.plus(element)
}

private fun combineContexts(lhs: CoroutineContext, rhs: CoroutineContext, preservePropagatedValues: Boolean): CoroutineContext {
    val left = hasPreserveFlag(lhs)
    val right = hasPreserveFlag(rhs)
    // When a side is flagged, lhs is rebuilt by folding its elements into an empty context, and
    // rhs is re-folded if flagged. rhs is added last, so its elements still win on matching keys.
    if (!left && !right) return lhs.plus(rhs)
    else {
        val merged = Ref.ObjectRef<CoroutineContext>()
        merged.element = rhs
        val combined = lhs.fold<CoroutineContext>(EmptyCoroutineContext) { acc, element ->
            appendElement(merged, preservePropagatedValues, acc, element)
        }
        if (right) merged.element = merged.element.fold<CoroutineContext>(EmptyCoroutineContext) { acc, element ->
            acc.plus(element)
        }
        return combined.plus(merged.element)
    }
}

private fun orFlag(z: Boolean, element: CoroutineContext.Element): Boolean {
    return z
}

/**
 * The walk starts at the caller of the given frame, because the frame itself is only checked as a
 * boundary. It returns the first ThreadLocalRestorer above that frame, or null on reaching a
 * StackTraceBoundary or the end of the caller chain.
 */
fun findStackTraceFrame(frame: CoroutineStackFrame): ThreadLocalRestorer? {
    var current: CoroutineStackFrame = frame
    do {
        if (current is StackTraceBoundary) return null
        current = current.callerFrame ?: return null
    } while (current !is ThreadLocalRestorer)
    return current as ThreadLocalRestorer
}

/**
 * Acts only when the continuation is a stack frame and the context holds a ThreadContextElement.
 * The restorer found gets the context and fence, and is returned, or null when nothing applies.
 */
fun updateThreadContextElements(continuation: Continuation<*>, context: CoroutineContext, suspendReachabilityFence: Any?): ThreadLocalRestorer? {
    if (continuation !is CoroutineStackFrame) return null
    if (context[ThreadContextElement] != null) {
        val restorer = findStackTraceFrame(continuation)
        restorer?.updateThreadContext(context, suspendReachabilityFence)
        return restorer
    }
    return null
}
