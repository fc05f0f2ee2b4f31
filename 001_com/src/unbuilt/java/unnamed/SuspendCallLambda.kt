/*
 * Serves as a suspend lambda with two variants that each make one suspending call on the jx
 * source: c(this) for variant 0 and a(this) for variant 1. invoke makes a fresh instance through
 * create and starts it with Unit. The resumed flag tells invokeSuspend whether this is the first
 * entry or a resumption after that call suspended.
 */
package unnamed

class SuspendCallLambda(
    val source: jx,
    continuation: lq0,
    val variant: Byte,
) : pt4(2, continuation), Function2<Any?, Any?, Any?> {

    /**
     * Is set to true right before the single suspending call, so a later resumption only finishes
     * with Unit.
     */
    var resumed = false

    override fun invoke(
        scope: Any?,
        continuation: Any?,
    ): Any? {
        val coroutineScope = scope as or0?
        val completion = continuation as lq0
        return when (variant.toInt()) {
            0 -> (create(coroutineScope, completion) as SuspendCallLambda).invokeSuspend(Unit)
            else -> (create(coroutineScope, completion) as SuspendCallLambda).invokeSuspend(Unit)
        }
    }

    override fun create(
        value: Any?,
        continuation: lq0,
    ): lq0 {
        // Ignores value and makes a copy that keeps the same source and variant.
        return when (variant.toInt()) {
            0 -> SuspendCallLambda(source, continuation, 0)
            else -> SuspendCallLambda(source, continuation, 1)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val resultState = pr0.COROUTINE_SUSPENDED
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
                        resumed = true
                        // The suspended marker is passed up when source.c suspends. Otherwise
                        // execution finishes with Unit at once.
                        if (source.c(this) === resultState) return resultState
                    }
                }
                return Unit
            }

            else -> {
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
                        resumed = true
                        // Variant 1 behaves like variant 0 but calls source.a in place of
                        // source.c.
                        if (source.a(this) === resultState) return resultState
                    }
                }
                return Unit
            }
        }
    }
}
