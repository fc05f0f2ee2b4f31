/*
 * Two-flow combine helpers that hand their flows and transform to j5.j_2.C or k5.k_2.a, along with
 * a factory that always returns null.
 */
package app.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

fun <T> nullArrayFactory(): () -> Array<T>? = nullFactory()

fun <T1, T2, R> combine(
    flow: Flow<T1>,
    flow2: Flow<T2>,
    transform: suspend (T1, T2) -> R
): Flow<R> = j5.j_2.C(flow, flow2, transform)

fun <T1, T2, R> combineTransform(
    flow: Flow<T1>,
    flow2: Flow<T2>,
    transform: suspend (T1, T2) -> R
): Flow<R> = object : Flow<R> {
    override suspend fun collect(downstream: FlowCollector<R>) {
        // Values are cast by position: index 0 comes from flow as T1 and index 1 from flow2 as T2.
        k5.k_2.a(downstream, arrayOf(flow, flow2), nullArrayFactory<Any?>()) { collector, values ->
            collector.emit(transform(values[0] as T1, values[1] as T2))
        }
    }
}

private fun <T> nullFactory(): () -> Array<T>? = { null }
