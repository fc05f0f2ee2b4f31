package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

/**
 * Runs background work under an id and lets others follow its state by that id (the app's small
 * stand-in for a work manager; androidx.work is not in the build). The state is kept for the
 * process lifetime, so work followed after it finished still reports its final state.
 */
class WorkManagerProvider private constructor() {
    private val handles = ConcurrentHashMap<UUID, WorkHandle>()

    fun workerHandle(id: UUID): WorkHandle = handles.getOrPut(id) { WorkHandle() }

    /** Runs [work] on [executor]; it succeeds when [work] returns true without throwing. */
    fun enqueue(id: UUID, executor: Executor, work: () -> Boolean) {
        val handle = workerHandle(id)
        handle.post(ResultPayload.ENQUEUED)
        executor.execute {
            handle.post(ResultPayload.RUNNING)
            val ok = runCatching(work).getOrDefault(false)
            handle.post(if (ok) ResultPayload.SUCCEEDED else ResultPayload.FAILED)
        }
    }

    companion object {
        private val instance = WorkManagerProvider()

        @JvmStatic
        fun forContext(context: Context): WorkManagerProvider = instance
    }
}

/** The state of one piece of work; observers hear the current state and every later one. */
class WorkHandle {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val observers = mutableListOf<ComponentListener>()
    private var state: ResultPayload? = null

    fun observe(observer: ComponentListener) {
        mainHandler.post {
            observers.add(observer)
            state?.let { observer.onResult(it) }
        }
    }

    fun removeObserver(observer: ComponentListener) {
        mainHandler.post { observers.remove(observer) }
    }

    internal fun post(code: Int) {
        mainHandler.post {
            val payload = ResultPayload(code)
            state = payload
            observers.toList().forEach { it.onResult(payload) }
        }
    }
}
