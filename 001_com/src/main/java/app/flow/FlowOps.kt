/*
 * Two Flow operators: one drops null values, the other runs a suspending side effect on each value
 * and then re-emits it.
 */
package app.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun <T : Any> Flow<T?>.filterNotNull(): Flow<T> = flow {
    collect { if (it != null) emit(it) }
}

fun <T> Flow<T>.transform(block: suspend (T) -> Unit): Flow<T> = flow {
    collect { value ->
        block(value)
        emit(value)
    }
}
