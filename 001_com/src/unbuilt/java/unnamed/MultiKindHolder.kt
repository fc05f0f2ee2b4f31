/*
 * Wraps one untyped delegate and changes behaviour according to a one-byte kind chosen at
 * construction, so a single class can serve many roles. The kind-only constructor builds a
 * delegate for the given kind. The other constructors take a delegate or fix the kind themselves.
 * Almost every method casts the delegate to the one type it needs and forwards to it, so a holder
 * only works for the methods that match its delegate. The create method resolves an object factory
 * for a type: first a no-argument constructor, then a built-in collection or map factory, then
 * allocation without a constructor.
 */
package unnamed

import android.content.Context
import android.content.res.AssetManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.media3.common.util.Clock
import androidx.work.impl.WorkDatabase_Impl
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.ArrayDeque
import java.util.Collections
import java.util.EnumSet
import java.util.Objects
import java.util.Queue
import java.util.SortedMap
import java.util.SortedSet
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.ConcurrentNavigableMap
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.cocos2dx.okhttp3.Cache
import org.cocos2dx.okhttp3.Request
import org.cocos2dx.okhttp3.Response
import org.cocos2dx.okhttp3.internal.cache.CacheRequest
import org.cocos2dx.okhttp3.internal.cache.CacheStrategy
import org.cocos2dx.okhttp3.internal.cache.InternalCache

open class MultiKindHolder : i33, wi, r53
, sl, xf3, uv3, InternalCache, le3
, xp0, SuccessContinuation<Any?, Any?>, cv3
, ns4, re3 {

    // Chooses the constructor branch, the branch taken in j and the output of toString. Values
    // seen here include 0, 6, 7, 8, 13, 16, 17, 18, 23, 26, 27 and 28.
    val kind: Byte

    // Has no fixed type. Each method casts it to its own expected type, so calling a method that
    // does not match this holder's delegate throws ClassCastException.
    var delegate: Any? = null

    // Any kind not listed falls to the else branch, which builds o4 on API 26 and above and n4
    // below that, passing this holder in both cases.
    constructor(kind: Byte) {
        this.kind = kind
        when (kind.toInt()) {
            7 -> {
                this.delegate = AtomicInteger(0)
            }
            13 -> {
                // Starts empty and is filled by release, which offers cleared entries back into
                // this deque.
                this.delegate = ArrayDeque<Any?>(0)
            }
            18 -> {
                val map: Map<*, *> = Collections.EMPTY_MAP
                // create later casts the delegate to e04, so a kind-18 holder is the kind that can
                // resolve factories. toString for this kind prints the empty map rather than the
                // delegate.
                this.delegate = e04.a
            }
            23 -> {
                this.delegate = xx0.d(z65.b)
            }
            26 -> {
                this.delegate = ch4.x(Looper.getMainLooper())
            }
            27 -> {
                // The delegate for kind 27 depends only on the running API level: a51 on 35 and
                // above, w41 below.
                if (Build.VERSION.SDK_INT >= 35) {
                    this.delegate = a51()
                } else {
                    this.delegate = w41()
                }
            }
            28 -> {
                co2.a(ho2.NONE, nl0.l)
                // The comparator built here orders the g35 set that addNode, removeNode and
                // toString use for kind 28.
                val comparator = eb(8.toByte())
                this.delegate = g35(comparator)
            }
            else -> {
                if (Build.VERSION.SDK_INT >= 26) {
                    this.delegate = o4(this)
                } else {
                    this.delegate = n4(this)
                }
            }
        }
    }

    // Keeps the given delegate as is. create uses this constructor with kind 17 and a Constructor
    // so that i can instantiate through it.
    constructor(delegate: Any?, kind: Byte) {
        this.kind = kind
        this.delegate = delegate
    }

    constructor(database: WorkDatabase_Impl) {
        kind = 0
        this.delegate = database
        // Passes the same database to j81 with kind 3 right after storing it.
        j81(database, 3.toByte())
    }

    constructor(output: eg0) {
        kind = 16
        val charset: Charset = wg2.a
        this.delegate = output
        // Sets a back-reference from the output to this holder. writeGroup hands output.a to the
        // schema, so nested writes come back through this holder.
        output.a = this
    }

    constructor(flag: Boolean) {
        kind = 6
        this.delegate = AtomicBoolean(flag)
    }

    // The delegate stays null and flag is not read, so only methods that need no delegate work on
    // such a holder.
    constructor(kind: Byte, flag: Boolean) {
        this.kind = kind
    }

    // The node must report y() as true. If it does not, the message is reported and a
    // NullPointerException is thrown before the set is touched. The result is whether g35 removed
    // the node.
    open fun removeNode(node: ln2): Boolean {
        if (!node.y()) {
            rs5.c0("DepthSortedSet.remove called on an unattached node")
            throw NullPointerException()
        }
        return (delegate as g35).remove(node)
    }

    // Moves the canvas origin to the point packed in j, applies a(f, f2), then moves back. For
    // example, with xe3.b(j)=10 and xe3.c(j)=20 the sequence is h(10,20), a(f,f2), h(-10,-20), so
    // a acts around that point instead of around the origin.
    open fun translateBy(f: Float, f2: Float, j: Long) {
        val canvas: n70 = (delegate as ed0).x()
        canvas.h(xe3.b(j), xe3.c(j))
        canvas.a(f, f2)
        canvas.h(-xe3.b(j), -xe3.c(j))
    }

    open fun translate(f: Float, f2: Float) {
        (delegate as ed0).x().h(f, f2)
    }

    // Replaces the current entry unless the current one has to be kept.
    open fun keepLowerPriority(entry: zn4) {
        val state = delegate as do4
        var current: Any?
        var next: zn4
        // Retries until state.i(current, next) succeeds. A continue jumps straight to that check
        // with next still equal to current, so an entry that is kept is written back unchanged.
        do {
            current = state.getValue()
            next = current as zn4
            // An mx3 or the z65.b value is always replaced by the new entry.
            if (next !is mx3 && next != z65.b) {
                if (next !is qv0) {
                    if (next is hp1) {
                        continue
                    }
                    // Any current value that is not mx3, z65.b, qv0 or hp1 ends the loop through
                    // h.a() without any write.
                    h.a()
                    return
                }
                // A qv0 is replaced only when the new entry's a is strictly larger. For example,
                // entry.a=3 against next.a=5 keeps the current entry, 5 against 5 keeps it as
                // well, and 7 replaces it.
                if (entry.a <= next.a) {
                    continue
                }
            }
            next = entry
        } while (!state.i(current, next))
    }

    @Throws(IOException::class)
    open fun writeGroup(fieldNumber: Int, message: Any?, schema: ba4) {
        val output = delegate as eg0
        val lite = message as l2?
        output.B(fieldNumber, 3)
        schema.a(lite, output.a)
        output.B(fieldNumber, 4)
    }

    override fun a(item: dy, list: List<*>) {
        (delegate as li0).O(vv3(Objects.requireNonNull(item), Objects.requireNonNull(list)))
    }

    // For an hr4 menu, menu.z.k().c(false) runs first. The call is then forwarded to the
    // presenter's callback e, if one is set.
    override fun b(menu: m23?, allMenusAreClosing: Boolean) {
        if (menu is hr4) {
            menu.z.k().c(false)
        }
        val callback: i33? = (delegate as p5).e
        if (callback != null) {
            callback.b(menu, allMenusAreClosing)
        }
    }

    override fun c(callback: wp0): Boolean {
        return callback.a(delegate as wp0?)
    }

    override fun d(value: Int) {
    }

    override fun disable() {
        val renderer = delegate as ns4?
        if (renderer != null) {
            renderer.disable()
        }
    }

    // Returns true when there is no renderer delegate. Otherwise it returns the renderer's own
    // answer. disable and f likewise do nothing without a delegate.
    override fun e(): Boolean {
        val renderer = delegate as ns4?
        return renderer == null || renderer.e()
    }

    override fun f(player: androidx.media3.exoplayer.m?, context: Context?, looper: Looper?, looper2: Looper?, clock: Clock?) {
        val renderer = delegate as ns4?
        if (renderer != null) {
            renderer.f(player, context, looper, looper2, clock)
        }
    }

    // Ignores the delegate and returns a new zn1 of kind 1 for the given manager and path.
    override fun g(manager: AssetManager?, path: String?): zv0 {
        return zn1(manager, path, 1.toByte())
    }

    // Each call builds a new ed0 from the Context held in the o6 delegate's field a.
    override fun get(): Any? {
        val context = (delegate as o6).a as Context?
        return ed0(context, lm2(24.toByte()), lm2(21.toByte()))
    }

    // Returns false when the menu is the presenter's own c or when no callback is set. Otherwise
    // it returns the callback's answer. A menu that is not c must be an hr4, or the cast throws.
    override fun h(menu: m23?): Boolean {
        val presenter = delegate as p5
        if (menu !== presenter.c) {
            val item: u23 = (menu as hr4).A
            val callback: i33? = presenter.e
            if (callback != null) {
                return callback.h(menu)
            }
        }
        return false
    }

    // Used by the kind-17 holders that create returns. An InstantiationException is rethrown as
    // RuntimeException, while the other two failures are passed to bp5.l or h.j and give null.
    override fun i(): Any? {
        val constructor = delegate as Constructor<*>
        try {
            return constructor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke " + constructor + " with no args", e)
        } catch (e: InvocationTargetException) {
            bp5.l("Failed to invoke " + constructor + " with no args", e.targetException)
            return null
        } catch (e: IllegalAccessException) {
            h.j(e)
            return null
        }
    }

    override fun j(view: View, insets: qk5): qk5 {
        // Kind 8 copies the three inset values into the tw target and calls e(). Every other kind
        // treats the delegate as an i00 dialog. Both branches return the insets unchanged.
        when (kind.toInt()) {
            8 -> {
                val target = delegate as tw
                target.m = insets.a()
                target.n = insets.b()
                target.o = insets.c()
                target.e()
                return insets
            }
            else -> {
                val dialog = delegate as i00
                val previous: h00? = dialog.m
                if (previous != null) {
                    // The previous h00 is removed first, so repeated inset dispatches leave just
                    // one callback of this dialog in behavior.W.
                    dialog.f.W.remove(previous)
                }
                val edgeCallback = h00(dialog.i, insets)
                dialog.m = edgeCallback
                edgeCallback.e(dialog.window)
                val behavior: BottomSheetBehavior<*> = dialog.f
                val current: h00? = dialog.m
                val callbacks = behavior.W
                // The contains check keeps the new callback from being added twice.
                if (!callbacks.contains(current)) {
                    callbacks.add(current)
                }
                return insets
            }
        }
    }

    override fun k(value: Int) {
    }

    override fun l(value: Any?) {
        val owner = value as cp2?
        val fragment = delegate as androidx.fragment.app.g
        // Nothing happens unless an owner is given and the fragment shows a dialog.
        if (owner != null && fragment.mShowsDialog) {
            val view: View = fragment.requireView()
            // A view without a parent is set as the dialog's content, but only when mDialog
            // exists. A view that already has a parent is reported through wy3.i instead.
            if (view.parent == null) {
                if (fragment.mDialog != null) {
                    if (androidx.fragment.app.u.G(3)) {
                        Log.d("FragmentManager", "DialogFragment " + this + " setting the content view on " + fragment.mDialog)
                    }
                    fragment.mDialog.setContentView(view)
                    return
                }
            } else {
                wy3.i("DialogFragment can not be attached to a container view")
            }
        }
    }

    // Has the same rule as removeNode: an unattached node is reported and a NullPointerException
    // is thrown before g35.add is reached.
    open fun addNode(node: ln2) {
        if (!node.y()) {
            rs5.c0("DepthSortedSet.add called on an unattached node")
            throw NullPointerException()
        }
        (delegate as g35).add(node)
    }

    // These open defaults do nothing and return null. Subclasses may override them.
    open fun onFragmentState(virtualViewId: Int, info: m4?, extraDataKey: String?, arguments: Bundle?) {
    }

    open fun findFragment(virtualViewId: Int): m4? {
        return null
    }

    open fun getFragmentAt(focus: Int): m4? {
        return null
    }

    // The InternalCache methods put, get, remove, update, trackResponse and
    // trackConditionalCacheHit all forward to the Cache held as delegate.
    override fun put(response: Response): CacheRequest? {
        return (delegate as Cache).put(response)
    }

    // Falls back to allocating instances without running a constructor.
    open fun create(typeToken: a55): le3? {
        val type: Type = typeToken.b
        val rawType: Class<*> = typeToken.a
        // Both lookups go to an empty map and so yield null, which sends control into the
        // resolution below.
        val map: Map<Any?, Any?> = Collections.emptyMap()
        if (map[type] == null) {
            if (map[rawType] == null) {
                var constructorFactory: MultiKindHolder? = null
                try {
                    // getDeclaredConstructor throws NoSuchMethodException when the type has no
                    // no-argument constructor. That exception is caught and leaves
                    // constructorFactory null. An inaccessible constructor is first passed to the
                    // e04 delegate's a.
                    val declaredConstructor: AccessibleObject = rawType.getDeclaredConstructor()
                    if (!declaredConstructor.isAccessible) {
                        (delegate as e04).a(declaredConstructor)
                    }
                    constructorFactory = MultiKindHolder(declaredConstructor, 17.toByte())
                } catch (e: NoSuchMethodException) {
                }
                if (constructorFactory != null) {
                    return constructorFactory
                }
                // The order of the checks matters because the types overlap. SortedSet and EnumSet
                // are tested before Set. ConcurrentNavigableMap is tested before ConcurrentMap and
                // SortedMap, since it is both. For example, a TreeSet gets yw(8) and a
                // ConcurrentSkipListMap gets ay(9).
                val factory: le3? = if (Collection::class.java.isAssignableFrom(rawType)) {
                    if (SortedSet::class.java.isAssignableFrom(rawType)) {
                        yw(8.toByte())
                    } else if (EnumSet::class.java.isAssignableFrom(rawType)) {
                        m12(type, 19.toByte())
                    } else if (Set::class.java.isAssignableFrom(rawType)) {
                        ay(8.toByte())
                    } else if (Queue::class.java.isAssignableFrom(rawType)) {
                        gy(8.toByte())
                    } else {
                        yw(9.toByte())
                    }
                } else if (Map::class.java.isAssignableFrom(rawType)) {
                    if (ConcurrentNavigableMap::class.java.isAssignableFrom(rawType)) {
                        ay(9.toByte())
                    } else if (ConcurrentMap::class.java.isAssignableFrom(rawType)) {
                        gy(6.toByte())
                    } else if (SortedMap::class.java.isAssignableFrom(rawType)) {
                        yw(7.toByte())
                    } else {
                        run mapFactory@{
                            // A parameterized map whose key type is not a String gets ay(7). A
                            // String key, or a raw map type, gets gy(7). For example, Map<Integer,
                            // X> gives ay(7) and Map<String, X> gives gy(7).
                            if (type is ParameterizedType) {
                                val keyType: Type = type.actualTypeArguments[0]
                                Objects.requireNonNull(keyType)
                                val canonicalKeyType: Type = vh0.m(keyType)
                                val rawKeyType: Class<*> = vh0.M(canonicalKeyType)
                                canonicalKeyType.hashCode()
                                if (!String::class.java.isAssignableFrom(rawKeyType)) {
                                    return@mapFactory ay(7.toByte())
                                }
                            }
                            gy(7.toByte())
                        }
                    }
                } else {
                    // A type that is neither a collection nor a map has no built-in factory, so it
                    // falls through to constructor-free allocation.
                    null
                }
                if (factory != null) {
                    return factory
                }
                // The returned ed0 carries the raw type in b, the full type in c and the chosen
                // allocator in a.
                val unsafeFactory = ed0()
                unsafeFactory.b = rawType
                unsafeFactory.c = type
                var allocator: a85
                try {
                    // Tries three runtime-internal allocation routes in order, each in its own
                    // try. Unsafe.allocateInstance comes first, then
                    // ObjectStreamClass.newInstance, then ObjectInputStream.newInstance. If all
                    // three fail, z75 is used.
                    val unsafeClass: Class<*> = Class.forName("sun.misc.Unsafe")
                    val declaredField: Field = unsafeClass.getDeclaredField("theUnsafe")
                    declaredField.isAccessible = true
                    val unsafe: Any? = declaredField.get(null)
                    val method: Method = unsafeClass.getMethod("allocateInstance", Class::class.java)
                    allocator = w75(unsafe, method)
                } catch (e: Exception) {
                    try {
                        val constructorIdMethod: Method = ObjectStreamClass::class.java.getDeclaredMethod("getConstructorId", Class::class.java)
                        constructorIdMethod.isAccessible = true
                        // Asks for the constructor id of Object, so newInstance(cls, id) runs only
                        // Object's constructor and skips the target class's own constructors.
                        val constructorId: Int = constructorIdMethod.invoke(null, Any::class.java) as Int
                        val newInstanceMethod: Method = ObjectStreamClass::class.java.getDeclaredMethod("newInstance", Class::class.java, Int::class.javaPrimitiveType)
                        newInstanceMethod.isAccessible = true
                        allocator = x75(newInstanceMethod, constructorId)
                    } catch (e1: Exception) {
                        try {
                            val newInstanceMethod: Method = ObjectInputStream::class.java.getDeclaredMethod("newInstance", Class::class.java, Class::class.java)
                            newInstanceMethod.isAccessible = true
                            allocator = y75(newInstanceMethod)
                        } catch (e2: Exception) {
                            allocator = z75()
                        }
                    }
                }
                unsafeFactory.a = allocator
                return unsafeFactory
            }
            g03.b()
            return null
        }
        g03.b()
        return null
    }

    open fun currentValue(): zn4 {
        return (delegate as do4).getValue() as zn4
    }

    @Throws(IOException::class)
    override fun remove(request: Request) {
        (delegate as Cache).remove(request)
    }

    // Returns rc2(true) at once when bg1.a().b() is 1. Otherwise it returns a new lk3 state
    // created from false and registers v21(state, this) with compat.g, so the state can change
    // later.
    open fun loadedState(): ao4 {
        val compat: bg1 = bg1.a()
        if (compat.b() == 1) {
            return rc2(true)
        }
        val state: lk3 = pb4.i0(false, q42.y)
        compat.g(v21(state, this))
        return state
    }

    // Ignores its argument and builds a tl from the AssetManager delegate and this holder with
    // kind 0.
    override fun t(multiFactory: ed0): q53 {
        return tl(delegate as AssetManager?, this, 0.toByte())
    }

    // Always returns a task already completed with null. Null settings only log a warning.
    // Non-null settings run controller.f(), then m.l with the qt0 executor, then
    // trySetResult(null) on q, in that order.
    override fun then(result: Any?): Task<Any?> {
        val settings = result as hf4?
        val owner = delegate as wq3
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
            return Tasks.forResult(null)
        }
        val controller = owner.c as cs0
        val ignored: yr0 = cs0.r
        controller.f()
        controller.m.l(null, controller.e.a as qt0)
        controller.q.trySetResult(null)
        return Tasks.forResult(null)
    }

    // Kind 18 prints the empty map, kind 28 prints its g35 set, and every other kind uses the
    // default text.
    override fun toString(): String {
        return when (kind.toInt()) {
            18 -> Collections.EMPTY_MAP.toString()
            28 -> (delegate as g35).toString()
            else -> super.toString()
        }
    }

    override fun trackConditionalCacheHit() {
        (delegate as Cache).trackConditionalCacheHit()
    }

    override fun trackResponse(strategy: CacheStrategy) {
        (delegate as Cache).trackResponse(strategy)
    }

    open fun inset(left: Float, top: Float, right: Float, bottom: Float) {
        val drawContext = delegate as ed0
        val canvas: n70 = drawContext.x()
        // The new size is the current size minus left+right in width and top+bottom in height. For
        // example, 100x50 with insets 10,5,10,5 gives 80x40, the canvas is moved by (10,5), and
        // left+right=120 would give a width of -20.
        val size: Long = l00.g(zi4.d(drawContext.B()) - (right + left), zi4.b(drawContext.B()) - (bottom + top))
        if (zi4.d(size) >= 0.0f && zi4.b(size) >= 0.0f) {
            drawContext.R(size)
            canvas.h(left, top)
            return
        }
        // When either side is negative, the size is not changed and h.l is called with the
        // message.
        h.l("Width and height must be greater than or equal to zero")
    }

    override fun update(response: Response, response2: Response) {
        (delegate as Cache).update(response, response2)
    }

    // onInserted and onRemoved pass the range straight to the delegate's notifyItemRangeInserted
    // and notifyItemRangeRemoved.
    open fun onInserted(position: Int, count: Int) {
        (delegate as iq2).notifyItemRangeInserted(position, count)
    }

    open fun onRemoved(position: Int, count: Int) {
        (delegate as iq2).notifyItemRangeRemoved(position, count)
    }

    open fun handleUncaughtException(info: jj?, thread: Thread, throwable: Throwable?) {
        val controller = delegate as cs0
        // Locks on the controller so that crashes reported by several threads are handled one at a
        // time.
        synchronized(controller) {
            val message: String = "Handling uncaught exception \"" + throwable + "\" from thread " + thread.name
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null)
            }
            // The timestamp is taken before the task is submitted to the qt0 executor from
            // controller.e.a. as0 gets it together with the throwable, the thread and info.
            val currentTimeMillis: Long = System.currentTimeMillis()
            val task = (controller.e.a as qt0).b(as0(controller, currentTimeMillis, throwable, thread, info))
            // Every exception from y95.a(task) is logged and swallowed, so this handler never
            // throws. A TimeoutException gets its own message.
            try {
                y95.a(task)
            } catch (e: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

    open fun handleCommand(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    // Runs under this holder's lock. Fields b and c are cleared before the entry goes back into
    // the kind-13 deque, so a pooled entry holds no old references.
    @Synchronized
    open fun release(entry: d12) {
        entry.b = null
        entry.c = null
        @Suppress("UNCHECKED_CAST")
        (delegate as ArrayDeque<Any?>).offer(entry)
    }

    override fun get(request: Request): Response? {
        return (delegate as Cache).get(request)
    }
}
