package app.watchdog

import android.os.Handler
import android.os.Looper

/**
 * Watches the main thread: each round it posts a tick to the main looper and sleeps [threshold] ms.
 * When the tick has not run by then, the interceptor gets the time (epoch ms) the tick was posted
 * and answers how many ms more to wait, or 0 to report; the listener then gets an [AnrReport] with
 * the main thread's stack. One report per block: the next tick that runs re-arms it.
 * [threshold] may be changed while the thread runs; it applies from the next round.
 */
class AnrWatchdog(@Volatile var threshold: Int) : Thread("|ANR-WatchDog|") {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: ((AnrReport) -> Unit)? = null
    private var interceptor: ((Long) -> Long)? = null

    /** Time the unanswered tick was posted; 0 once the main thread has run it. */
    @Volatile
    private var tickPostedAt = 0L
    @Volatile
    private var reported = false
    private val ticker = Runnable {
        tickPostedAt = 0L
        reported = false
    }

    init {
        isDaemon = true
    }

    fun setANRListener(listener: (AnrReport) -> Unit): AnrWatchdog {
        this.listener = listener
        return this
    }

    fun setANRInterceptor(interceptor: (Long) -> Long): AnrWatchdog {
        this.interceptor = interceptor
        return this
    }

    override fun run() {
        var wait = threshold.toLong()
        while (!isInterrupted) {
            if (tickPostedAt == 0L) {
                tickPostedAt = System.currentTimeMillis()
                mainHandler.post(ticker)
            }
            try {
                sleep(wait)
            } catch (e: InterruptedException) {
                return
            }
            wait = threshold.toLong()
            val postedAt = tickPostedAt
            if (postedAt != 0L && !reported) {
                val postpone = interceptor?.invoke(postedAt) ?: 0L
                if (postpone > 0) {
                    wait = postpone
                    continue
                }
                reported = true
                listener?.invoke(AnrReport(Looper.getMainLooper().thread))
            }
        }
    }
}
