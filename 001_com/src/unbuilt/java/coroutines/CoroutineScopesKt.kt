/*
 * Helpers for building, cancelling and querying coroutine scopes, each wrapping a context in
 * ContextScope. Cancelling needs a Job in the scope's context, so createScope and createMainScope
 * always provide one.
 */
package coroutines

import intrinsics.startUndispatchedOrReturn
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import scopes.ContextScope
import scopes.ScopeCoroutine

fun withScopeContext(scope: CoroutineScope, context: CoroutineContext): CoroutineScope {
    return ContextScope(scope.coroutineContext.plus(context))
}

fun createScope(context: CoroutineContext): CoroutineScope {
    // Adding a Job when none is present means a scope from createScope can always be cancelled by
    // cancelScope.
    val base = if (context[Job] != null) context else context.plus(Job())
    return ContextScope(base)
}

fun createMainScope(): CoroutineScope {
    // A SupervisorJob means a failing child does not cancel the scope or its other children.
    return ContextScope(SupervisorJob().plus(Dispatchers.Main))
}

fun cancelScopeWithMessage(scope: CoroutineScope, message: String, cause: Throwable?) {
    cancelScope(scope, cancellationException(message, cause))
}

fun cancelScope(scope: CoroutineScope, cause: CancellationException? = null) {
    // A scope without a Job cannot be cancelled, so this throws IllegalStateException rather than
    // doing nothing.
    val job = scope.coroutineContext[Job]
        ?: throw IllegalStateException(("Scope cannot be cancelled because it does not have a job: " + scope).toString())
    job.cancel(cause)
}

suspend fun <R> coroutineScope(block: suspend CoroutineScope.() -> R): R =
    suspendCoroutineUninterceptedOrReturn { continuation ->
        val scopeCoroutine = ScopeCoroutine(continuation.context, continuation)
        // The block starts undispatched in a ScopeCoroutine that shares the caller's context and
        // resumes the caller's continuation. It returns directly if the block finishes without
        // suspending.
        startUndispatchedOrReturn(scopeCoroutine, scopeCoroutine, block)
    }

fun ensureActive(scope: CoroutineScope) {
    ensureActive(scope.coroutineContext)
}

fun isScopeActive(scope: CoroutineScope): Boolean {
    val job = scope.coroutineContext[Job]
    // A scope with no Job counts as active.
    return job?.isActive ?: true
}
