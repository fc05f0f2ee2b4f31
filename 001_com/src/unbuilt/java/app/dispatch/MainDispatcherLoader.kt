/*
 * Builds a main-thread dispatcher once, at load time, from a main-looper Handler that posts
 * asynchronously where the platform allows. If any throwable occurs during creation,
 * mainDispatcher is left null, so callers must handle its absence.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@JvmField
val mainDispatcher: MainImmediateDispatcher? = try {
    val mainLooper = Looper.getMainLooper()
    HandlerContext(mainLooper.createHandler(immediate = true))
} catch (throwable: Throwable) {
    null
}

@Volatile
private var choreographer: Choreographer? = null

// Creates an asynchronous handler, falling back to the hidden constructor on older API levels.
fun Looper.createHandler(immediate: Boolean): Handler {
    // On API 28 and later, the public createAsync is called by reflection. Below that, the hidden
    // three-argument constructor is tried with async set to true.
    if (immediate && Build.VERSION.SDK_INT >= 28) {
        val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
        return method.invoke(null, this) as Handler
    }
    if (immediate) {
        return try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            ).newInstance(this, null, true)
        } catch (e: NoSuchMethodException) {
            Handler(this)
        }
    }
    // When immediate is false, the result is always a plain Handler.
    return Handler(this)
}

fun Handler.asCoroutineDispatcher(name: String? = null): MainImmediateDispatcher =
    HandlerContext(this, name)
