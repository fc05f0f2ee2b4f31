/*
 * Iterates a vk by position and acts as its own Map.Entry: next() advances index and returns this,
 * and key, value, setValue, equals and hashCode read or write the map at that index. An entry is
 * usable only after next() and until remove(); at other times these members call
 * InternalErrors.fail. The same object moves on at each step, so callers must not keep an entry
 * past the next call.
 */
package unnamed

class MapEntryIterator(
    @JvmField val map: vk
) : MutableIterator<MutableMap.MutableEntry<Any?, Any?>>, MutableMap.MutableEntry<Any?, Any?> {
    @JvmField
    var index: Int = -1

    /**
     * Fixed from map.c at construction; an empty map gives -1, so hasNext is false at once.
     */
    @JvmField
    var last: Int = map.c - 1

    @JvmField
    var entryValid: Boolean = false

    override fun hasNext(): Boolean = index < last

    override fun next(): MutableMap.MutableEntry<Any?, Any?> {
        if (!hasNext()) ErrorReporter.noSuchElement()
        index++
        entryValid = true
        return this
    }

    override val key: Any?
        get() {
            if (entryValid) return map.g(index)
            InternalErrors.fail("This container does not support retaining Map.Entry objects")
            return null
        }

    override val value: Any?
        get() {
            if (entryValid) return map.k(index)
            InternalErrors.fail("This container does not support retaining Map.Entry objects")
            return null
        }

    override fun setValue(newValue: Any?): Any? {
        if (entryValid) return map.j(index, newValue)
        InternalErrors.fail("This container does not support retaining Map.Entry objects")
        return null
    }

    override fun hashCode(): Int =
        if (entryValid) {
            val entryKey = map.g(index)
            val entryValue = map.k(index)
            (entryKey?.hashCode() ?: 0) xor (entryValue?.hashCode() ?: 0)
        } else {
            InternalErrors.fail("This container does not support retaining Map.Entry objects")
            0
        }

    override fun equals(other: Any?): Boolean {
        if (entryValid) {
            if (other is Map.Entry<*, *>) {
                return other.key == map.g(index) &&
                        other.value == map.k(index)
            } else {
                return false
            }
        } else {
            InternalErrors.fail("This container does not support retaining Map.Entry objects")
        }
        return false
    }

    override fun remove() {
        if (entryValid) {
            map.i(index)
            // Both bounds step back after a removal: with c of 3, last is 2; after one next and a
            // remove, index is -1 and last is 1, which leaves two more steps.
            index--
            last--
            entryValid = false
        } else {
            // Reached by calling remove again without a call to next in between.
            StateErrors.illegalState()
        }
    }

    override fun toString(): String {
        return "${key}=${value}"
    }
}
