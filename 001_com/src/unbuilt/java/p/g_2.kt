/*
 * Runs i_2 requests through one private suspend method, g. b runs g in the caller's coroutine, and
 * c launches it on this object's own scope. g wraps the request with the field k, rebuilds it via
 * R().d(a()).b(), and reports each stage to the listener from f. It then runs j.execute in the
 * request's y() context and passes A.r_2 results to the method k and A.f_2 results to the method
 * j.
 */
package p

import A.i_2
import A.q_2

import E.a
import E.l
import E.r_2
import E.t_2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri

import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl

internal class g_2(
    private val a: Context,
    private val b: A.c_2,
    private val c: Lazy<y.c_2?>,
    private val d: Lazy<*>,
    private val e: Lazy<*>,
    private val f: c_2.d_2,
    private val g: b_2,
    private val h: E.o,
    logger: r_2?
) : e_2 {
    /**
     * SupervisorJob keeps one failing child from cancelling the scope or other enqueued requests.
     * Main.immediate skips the re-dispatch when the code is already on the main thread.
     */
    private val i = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate +
            // Uncaught failures go to the logger from [h], if there is one.
            CoroutineExceptionHandler { _, _ -> h() }
    )
    private val j = t_2(this, a, h.d())
    private val k = q_2(this, j, null)
    private val l: Lazy<y.c_2?> = c
    private val m: Lazy<*> = d

    // Create the component registry.
    override val components: b_2 = g
        .h()
        // Mappers
        .d(x.c_2(), HttpUrl::class.java)
        .d(x.g_2(), String::class.java)
        .d(x.b_2(), Uri::class.java)
        .d(x.f_2(), Uri::class.java)
        .d(x.e_2(), Integer::class.java)
        .d(x.a_2(), ByteArray::class.java)
        // Keyers
        .c(w.c_2(), Uri::class.java)
        .c(w.a_2(h.a()), File::class.java)
        // Fetchers
        .b(u.k_2.b_2(e, d, h.e()), Uri::class.java)
        .b(u.j_2.a_2(), File::class.java)
        .b(u.a_2.a_3(), Uri::class.java)
        .b(u.e_2.a_2(), Uri::class.java)
        .b(u.l.b_2(), Uri::class.java)
        .b(u.f_2.a_2(), Drawable::class.java)
        .b(u.b_2.a_2(), Bitmap::class.java)
        .b(u.c_2.a_2(), ByteBuffer::class.java)
        // Decoders
        .a(s.d_2.c_2(h.c(), h.b()))
        .e()

    private val o = components.c() + v.a_2(this, k, null)
    private val p = AtomicBoolean(false)

    /**
     * Init blocks run after the property initializers above them, so j.c() runs once, with j, k
     * and components already built.
     */
    init {
        j.c()
    }

    override fun a(): A.c_2 = b

    /**
     * coroutineScope ties the run to the caller's job, so cancelling the caller cancels it; the
     * EXECUTE type skips the z().a() wait.
     */
    override suspend fun b(request: i_2): A.j_2 = coroutineScope {
        g(request, REQUEST_TYPE_EXECUTE)
    }

    /** Enqueue the [request] to be executed. */
    override fun c(request: i_2): A.e_2 {
        // The job belongs to scope i rather than to the caller, so it outlives the caller's call.
        // A C.d_2 target wraps it through target.view.l().b, and any other target through A.m.
        val job = i.async {
            // Failed results are reported to the logger from [h], if there is one.
            g(request, REQUEST_TYPE_ENQUEUE).also { if (it is A.f_2) h() }
        }

        return when (val target = request.M()) {
            is C.d_2 -> target.view.l().b(job)
            else -> A.m(job)
        }
    }

    /**
     * Reading l.value runs the lazy c on first use; l(level) shares that same value.
     */
    override fun d(): y.c_2? = l.value

    fun h(): r_2? = null

    fun l(level: Int) {
        c.value?.a(level)
    }

    private suspend fun g(initialRequest: i_2, type: Int): A.j_2 {
        // Wrap the request to manage its lifecycle.
        val requestDelegate = k.g(initialRequest, coroutineContext.job)
        // Paired with b() in the finally block, which runs on every exit path, cancellation
        // included.
        requestDelegate.a()
        val request = initialRequest.R().d(a()).b()
        val eventListener = f.a(request)

        try {
            // This throw lands in the catch below and becomes a failure result there, unless it is
            // a CancellationException.
            if (request.m() == A.k_2.a) throw A.l()

            requestDelegate.c()

            // Enqueued requests wait until the lifecycle is started.
            if (type == REQUEST_TYPE_ENQUEUE) request.z().a()

            // Use a bitmap from the memory cache as placeholder, if there is one.
            val cached = d()?.let { cache -> request.G()?.let { cache.b(it) } }?.a()
            // cached is null if d(), G() or the lookup's a() gives null; each of these cases falls
            // back to request.F().
            val placeholder = if (cached != null) {
                BitmapDrawable(request.l().resources, cached)
            } else {
                request.F()
            }

            // Set the placeholder on the target.
            request.M()?.b(placeholder)
            // Listener order: c, the request's A() listener, e, and then f with the size from
            // K().b(). All of these run before execute.
            eventListener.c(request)
            request.A()?.c(request)

            eventListener.e(request)
            val size = request.K().b()
            eventListener.f(request, size)

            // Only execute runs in y(). The target and listener calls after it run back in the
            // caller's context, which is the main dispatcher for enqueued requests.
            val result = withContext(request.y()) {
                j.execute(request)
            }
            if (result is A.r_2) {
                k(result, request.M(), eventListener)
            } else if (result is A.f_2) {
                j(result, request.M(), eventListener)
            }
            return result
        } catch (throwable: Throwable) {
            // Cancellation gets its own callbacks and is rethrown, so no failure result is built.
            if (throwable is CancellationException) {
                i(request, eventListener)
                throw throwable
            }
            // Any other throwable is turned into a failure by the field k and handled like a
            // failed execute. It is then returned rather than thrown.
            val result = k.b(request, throwable)
            j(result, request.M(), eventListener)
            return result
        } finally {
            requestDelegate.b()
        }
    }

    private fun i(request: i_2, eventListener: c_2) {
        eventListener.b(request)
        request.A()?.b(request)
    }

    /**
     * A target that is not a D.c_2 gets c(result.a()); a null target gets nothing. For a D.c_2,
     * any transition except D.a_2 runs between listener calls p and m, and a D.a_2 falls back to
     * c(result.a()).
     */
    private fun j(result: A.f_2, target: C.c_2?, eventListener: c_2) {
        val request = result.b()

        // Set the error drawable on the target.
        when (target) {
            !is D.c_2 -> {
                target?.c(result.a())
            }
            else -> {
                // Show the error drawable with a transition, if applicable.
                val transition = result.b().P()
                    .a(target, result)
                if (transition !is D.a_2) {
                    eventListener.p(result.b(), transition)
                    transition.a()
                    eventListener.m(result.b(), transition)
                } else {
                    target.c(result.a())
                }
            }
        }

        // The listener's a runs before the request's own A() listener, whatever the target was.
        eventListener.a(request, result)
        request.A()?.a(request, result)
    }

    /**
     * Mirrors j for success, with the same target and transition rules, but through a(result.a())
     * and the d callbacks.
     */
    private fun k(result: A.r_2, target: C.c_2?, eventListener: c_2) {
        val request = result.b()
        val dataSource = result.c()

        // Set the drawable on the target.
        when (target) {
            !is D.c_2 -> { // Set the result on the target.
                target?.a(result.a())
            }
            else -> {
                // Set the result on the target.
                val transition = result.b().P().a(target, result)
                if (transition !is D.a_2) {
                    eventListener.p(result.b(), transition)
                    transition.a()
                    eventListener.m(result.b(), transition)
                } else {
                    target.a(result.a())
                }
            }
        }

        eventListener.d(request, result)
        request.A()?.d(request, result)
    }

    /**
     * g compares only against REQUEST_TYPE_ENQUEUE; any other value skips the lifecycle wait.
     */
    companion object {
        private const val REQUEST_TYPE_ENQUEUE = 0
        private const val REQUEST_TYPE_EXECUTE = 1
    }
}
