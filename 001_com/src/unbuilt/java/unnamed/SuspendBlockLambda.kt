/*
 * Acts as a suspend lambda with two variants, driven as a state machine through invokeSuspend.
 * Variant 0 makes one suspending call, ee.a, on an sb0's animatable with a stored float and af
 * spec. Variant 1 loops while yg2.A(block) holds, building a g25 from the j25 source each pass and
 * passing it to kj4.w(context).r. The fields scope, amount and resumed carry locals across
 * suspensions, and invoke always runs a fresh copy made by create.
 */
package unnamed

class SuspendBlockLambda : pt4, Function2<Any?, Any?, Any?> {

    /**
     * Is false on first entry and set to true just before each suspending call, so a resumption
     * takes the true branch.
     */
    var resumed = false
    val variant: Byte
    val argument: Any?
    var scope: Any? = null
    var amount: Float = 0.0f

    constructor(
        holder: sb0,
        amount: Float,
        spec: af,
        continuation: lq0,
    ) : super(2, continuation) {
        variant = 0
        scope = holder
        this.amount = amount
        argument = spec
    }

    constructor(
        source: j25,
        continuation: lq0,
    ) : super(2, continuation) {
        variant = 1
        argument = source
    }

    override fun create(
        value: Any?,
        continuation: lq0,
    ): lq0 = when (variant.toInt()) {
        0 -> SuspendBlockLambda(scope as sb0, amount, argument as af, continuation)
        else -> SuspendBlockLambda(argument as j25, continuation).apply { this.scope = value }
    }

    override fun invoke(
        receiver: Any?,
        continuation: Any?,
    ): Any? {
        val coroutineScope = receiver as or0?
        val completion = continuation as lq0
        return when (variant.toInt()) {
            // Both variants go the same way: a fresh instance for this receiver and completion,
            // started with Unit.
            0 -> (create(coroutineScope, completion) as SuspendBlockLambda).invokeSuspend(Unit)
            else -> (create(coroutineScope, completion) as SuspendBlockLambda).invokeSuspend(Unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val state = pr0.COROUTINE_SUSPENDED
        when (variant.toInt()) {
            0 -> {
                when (resumed) {
                    true -> {
                        if (!resumed) {
                            wy3.i("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        pb4.x0(result)
                    }

                    false -> {
                        pb4.x0(result)
                        val animatable = (scope as sb0).c as ee
                        val elapsedSeconds = amount
                        val spec = argument as af
                        resumed = true
                        // The suspended marker is returned when ee.a suspends. On resumption the
                        // true branch runs and the result is Unit.
                        if (ee.a(animatable, elapsedSeconds, spec, this) === state) return state
                    }
                }
                return Unit
            }

            else -> {
                val block: or0
                val elapsedSeconds: Float
                when (resumed) {
                    true -> {
                        if (!resumed) {
                            wy3.i("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        // After a resumption the block and elapsed value come back from the
                        // fields, and the loop check runs again.
                        elapsedSeconds = amount
                        block = scope as or0
                        pb4.x0(result)
                    }

                    false -> {
                        pb4.x0(result)
                        block = scope as or0
                        // On first entry the float comes from lx3.f0 applied to the block's
                        // coroutine context.
                        elapsedSeconds = lx3.f0(block.coroutineContext)
                    }
                }
                // The block and float are saved into fields before each suspending call so the
                // loop can continue after resumption. The float is never changed inside the loop,
                // so every g25 frame gets the same value.
                while (yg2.A(block)) {
                    val frame = g25(argument as j25, elapsedSeconds)
                    scope = block
                    amount = elapsedSeconds
                    resumed = true
                    if (kj4.w(context).r(frame, this) === state) return state
                }
                return Unit
            }
        }
    }
}
