// Relies on internals of kotlinx.coroutines and of the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed

abstract class CoroutineHelpers {
    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <R, T> runUndispatched(
            scope: ScopeCoroutine<T>,
            receiver: R,
            block: suspend R.() -> T,
        ): Any? = runInternal(scope, true, receiver, block)

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <R, T> runUnconfined(
            scope: ScopeCoroutine<T>,
            receiver: R,
            block: suspend R.() -> T,
        ): Any? = runInternal(scope, false, receiver, block)

        /**
         * Runs block in the current thread with scope as its continuation. It returns
         * COROUTINE_SUSPENDED if the block suspended or scope still waits for children. Otherwise
         * it completes scope and returns the unboxed value or throws its failure.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <R, T> runInternal(
            scope: ScopeCoroutine<T>,
            rethrowAny: Boolean,
            receiver: R,
            block: suspend R.() -> T
        ): Any? {
            var result = try {
                // Compiled suspend lambdas are invoked directly as two-argument functions. Other
                // blocks go through startCoroutineUninterceptedOrReturn.
                if (block !is BaseContinuationImpl) {
                    block.startCoroutineUninterceptedOrReturn(receiver, scope)
                } else {
                    (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, scope)
                }
            } catch (e: Throwable) {
                // A DispatchException completes scope with its cause, which is then thrown. Any
                // other throwable becomes an exceptional result for makeCompletingOnce.
                if (e is DispatchException) throwCancelCause(scope, e)
                else CompletedExceptionally(e)
            }
            if (result === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            val new = scope.makeCompletingOnce(result)
            // COMPLETING_WAITING_CHILDREN means scope finishes only after its children, so the
            // caller sees a suspension.
            if (new === COMPLETING_WAITING_CHILDREN) {
                return COROUTINE_SUSPENDED
            }
            scope.afterCompletionUndispatched()
            if (new is CompletedExceptionally) {
                val p = new.cause
                // runUndispatched rethrows any failure. runUnconfined treats a timeout raised for
                // this scope differently: it throws the block's own exception if there was one,
                // else it returns the block's value, e.g. 42 despite the timeout.
                if (rethrowAny || isNotOwnFailure(scope, p))
                    throw p
                else if (result is CompletedExceptionally) {
                    throw result.cause
                }
            } else result = new.unboxState()
            return result

        }

        /**
         * True unless e is a TimeoutCancellationException raised for this very scope.
         */
        private fun isNotOwnFailure(scope: ScopeCoroutine<*>, e: Throwable): Boolean =
            e !is TimeoutCancellationException || e.coroutine !== scope

        private fun throwCancelCause(scope: ScopeCoroutine<*>, e: DispatchException): Nothing {
            scope.makeCompleting(CompletedExceptionally(e.cause))
            throw e.cause
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <R, T> startCoroutine(
            block: suspend R.() -> T,
            receiver: R,
            completion: Continuation<T>
        ) {
            // The continuation returned by the debug probe is used for the rest of the start.
            val intercept = probeCoroutineCreated(completion)
            var result: Any? = null
            try {
                val context = intercept.context
                // Thread-context elements of the completion's context apply only while the block
                // runs synchronously, and they are restored even when it throws.
                val threadCtx = updateThreadContext(context, null)
                try {
                    probeCoroutineResumed(intercept)
                    result = if (block !is BaseContinuationImpl) {
                        block.startCoroutineUninterceptedOrReturn(receiver, intercept)
                    } else {
                        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, intercept)
                    }
                } finally {
                    restoreThreadContext(context, threadCtx)
                }
            } catch (ex: Throwable) {
                // Synchronous throws reach completion as a failure, with a DispatchException
                // unwrapped to its cause.
                intercept.resumeWith(Result.failure(if (ex is DispatchException) ex.cause else ex)
                )
                return
            }
            // A suspended block resumes completion itself later. An immediate value is delivered
            // here.
            if (result !== COROUTINE_SUSPENDED) {
                intercept.resumeWith(Result.success(result as T))
            }
        }
    }
}
