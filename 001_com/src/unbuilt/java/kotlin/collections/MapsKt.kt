/*
 * Top-level map helpers, each a single call passed on to MapsKt__MapsKt, K_2 or M_2 with its
 * arguments unchanged, so results and failures come from those targets; vararg pairs are re-spread
 * into the target call.
 */
package kotlin.collections

import java.util.HashMap

import kotlin.Pair
import kotlin.sequences.Sequence

fun <K, V> build(builder: Map<K, V>): Map<K, V> {
    return K_2.build(builder)
}

fun <K, V> createMapBuilder(): MutableMap<K, V> {
    return K_2.createMapBuilder()
}

public fun <K, V> emptyMap(): Map<K, V> = MapsKt__MapsKt.emptyMap()

public fun <K, V> getValue(map: Map<K, V>, key: K): V = MapsKt__MapsKt.getValue(map, key)

public fun <K, V> hashMapOf(vararg pairs: Pair<K, V>): HashMap<K, V> {
    return MapsKt__MapsKt.hashMapOf(*pairs)
}

/**
 * Returns K_2's capacity figure for the expected entry count unaltered; zero or negative sizes are
 * not checked here.
 */
public fun mapCapacity(expectedSize: Int): Int = K_2.mapCapacity(expectedSize)

public fun <K, V> mapOf(pair: Pair<K, V>): Map<K, V> = K_2.mapOf(pair)

public operator fun <K, V> Map<out K, V>.minus(key: K): Map<K, V> {
    return MapsKt__MapsKt.minus(this, key)
}

public fun <K, V> mutableMapOf(vararg pairs: Pair<K, V>): MutableMap<K, V> = MapsKt__MapsKt.mutableMapOf(*pairs)

public operator fun <K, V> Map<out K, V>.plus(map: Map<out K, V>): Map<K, V> {
    return MapsKt__MapsKt.plus(this, map)
}

public fun <K, V> Map<out K, V>.toList(): List<Pair<K, V>> {
    return M_2.toList(this)
}

/**
 * Iterable, Map and Sequence each get their own toMap overload, chosen by the receiver's static
 * type.
 */
fun <K, V> Iterable<Pair<K, V>>.toMap(): Map<K, V> {
    return MapsKt__MapsKt.toMap(this)
}

fun <K, V> Map<out K, V>.toMutableMap(): MutableMap<K, V> {
    return MapsKt__MapsKt.toMutableMap(this)
}

/**
 * Capacity-hint overload of the createMapBuilder above.
 */
fun <K, V> createMapBuilder(builderCapacity: Int): MutableMap<K, V> {
    return K_2.createMapBuilder(builderCapacity)
}

public fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> {
    return MapsKt__MapsKt.mapOf(*pairs)
}

/**
 * Kotlin chooses this plus over the Map-operand overload when the right side is a single Pair.
 */
public operator fun <K, V> Map<out K, V>.plus(pair: Pair<K, V>): Map<K, V> {
    return MapsKt__MapsKt.plus(this, pair)
}

public fun <K, V> Map<out K, V>.toMap(): Map<K, V> = MapsKt__MapsKt.toMap(this)

public fun <K, V> Sequence<Pair<K, V>>.toMap(): Map<K, V> = MapsKt__MapsKt.toMap(this)
