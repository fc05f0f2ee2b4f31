/*
 * Runs a plain, non-suspending action on the calling thread while a BlockingEventLoop is attached
 * to a context built from the given one. runBlockingInScope first switches to the given context
 * with withContext and uses the resulting coroutine context.
 */
package coroutines

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun <T> runBlocking(context: CoroutineContext, action: () -> T): T = runBlockingImpl(context, action)

suspend fun <T> runBlockingInScope(context: CoroutineContext = EmptyCoroutineContext, action: () -> T): T = withContext(context) {
    runBlockingImpl(this.coroutineContext, action)
}

private fun <T> runBlockingImpl(context: CoroutineContext, action: () -> T): T = try {
    BlockingEventLoop().run {
        attach(newEventLoopContext(context))
        try {
            action()
        } finally {
            close()
        }
    }
} catch (e: InterruptedException) {
    throw CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e)
}
