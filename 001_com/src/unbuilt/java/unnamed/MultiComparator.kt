/*
 * Implements many unrelated orderings in one Comparator, choosing the rule from the kind byte
 * fixed at construction. Each branch casts both arguments to the type it expects, so mixed or
 * wrong types throw ClassCastException. Any kind without a branch falls back to plain String
 * comparison. Instances hold no state beyond kind, which lets the companion share five preset
 * comparators across callers.
 */
package unnamed

import android.os.Message
import android.view.View
import java.nio.charset.Charset

class MultiComparator(val kind: Byte) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        when (kind.toInt()) {
            // Ascending by left edge, then top, then bottom, then right; lefts of 0 and 10 return
            // -1 without looking at the other edges.
            0 ->
                {
                    val obj = a as BoundedNode
                    val obj1 = b as BoundedNode
                    val rect = obj.bounds()
                    val rect1 = obj1.bounds()
                    var j = rect.left.compareTo(rect1.left)
                    if (j == 0) {
                        j = rect.top.compareTo(rect1.top)
                        if (j == 0) {
                            j = rect.bottom.compareTo(rect1.bottom)
                            if (j == 0) {
                                j = rect.right.compareTo(rect1.right)
                            }
                        }
                    }
                    return j
                }

            // Right edge descending so the rightmost bounds sort first, ties by top and bottom
            // ascending, then left edge descending.
            1 ->
                {
                    val obj2 = a as BoundedNode
                    val obj3 = b as BoundedNode
                    val rect2 = obj2.bounds()
                    val rect3 = obj3.bounds()
                    var k = rect3.right.compareTo(rect2.right)
                    if (k == 0) {
                        k = rect2.top.compareTo(rect3.top)
                        if (k == 0) {
                            k = rect2.bottom.compareTo(rect3.bottom)
                            if (k == 0) {
                                k = rect3.left.compareTo(rect2.left)
                            }
                        }
                    }
                    return k
                }

            // Orders pairs by the top of the BoundsRect in their first component, ties by its
            // bottom; the second components are ignored.
            2 ->
                {
                    val pair = a as Pair<*, *>
                    val pair1 = b as Pair<*, *>
                    val l = (pair.first as BoundsRect).top.compareTo((pair1.first as BoundsRect).top)
                    return if (l == 0) (pair.first as BoundsRect).bottom.compareTo((pair1.first as BoundsRect).bottom) else l
                }

            // Attached elements sort before detached ones. Two detached ones compare equal, and so
            // do two attached ones that share a layout node.
            3 ->
                {
                    val fm = a as FocusElement
                    val fm1 = b as FocusElement
                    if (FocusUtils.isAttached(fm) && FocusUtils.isAttached(fm1)) {
                        var initialCapacity = FocusUtils.layoutNode(fm)
                        var initialCapacity1 = FocusUtils.layoutNode(fm1)
                        if (initialCapacity != initialCapacity1) {
                            // Ancestor chains, root first.
                            var path = arrayOfNulls<TreeNode>(16)
                            var size = 0
                            // Each node is inserted at index 0 after shifting the chain right by
                            // one, so climbing through parent() ends with the root first; capacity
                            // grows from 16 to 32 at the seventeenth node.
                            while (initialCapacity != null) {
                                if (path.size < size + 1) {
                                    path = path.copyOf(maxOf(size + 1, path.size * 2))
                                }
                                if (size != 0) {
                                    ArrayUtils.shiftCopy(path, 1, path, 0, size)
                                }
                                path[0] = initialCapacity
                                size++
                                initialCapacity = initialCapacity.parent()
                            }
                            var path1 = arrayOfNulls<TreeNode>(16)
                            var size1 = 0
                            while (initialCapacity1 != null) {
                                if (path1.size < size1 + 1) {
                                    path1 = path1.copyOf(maxOf(size1 + 1, path1.size * 2))
                                }
                                if (size1 != 0) {
                                    ArrayUtils.shiftCopy(path1, 1, path1, 0, size1)
                                }
                                path1[0] = initialCapacity1
                                size1++
                                initialCapacity1 = initialCapacity1.parent()
                            }
                            // At the first index where the chains differ, the two entries are the
                            // children of the deepest shared ancestor, and their placeOrder
                            // decides. When nothing differs up to the shorter length, as when one
                            // node lies on the other's chain, the loop falls through to
                            // illegalState.
                            val last = minOf(size - 1, size1 - 1)
                            if (last >= 0) {
                                for (index in 0..last) {
                                    if (path[index] != path1[index]) {
                                        return path[index]!!.placeOrder().compareTo(path1[index]!!.placeOrder())
                                    }
                                }
                            }
                            InternalErrors.illegalState("Could not find a common ancestor between the two FocusModifiers.")
                        }
                    } else {
                        if (FocusUtils.isAttached(fm)) {
                            return -1
                        }
                        if (FocusUtils.isAttached(fm1)) {
                            return 1
                        }
                    }
                    return 0
                }

            4 ->
                {
                    // Deeper nodes sort first, with ties broken by ascending hashCode; kind 8 uses
                    // the same rule but puts shallower nodes first.
                    val fv = a as TreeNode
                    val fv1 = b as TreeNode
                    val k1 = fv1.depth.compareTo(fv.depth)
                    return if (k1 == 0) fv.hashCode().compareTo(fv1.hashCode()) else k1
                }

            // The two entries' keys are compared through CompareUtils.
            5 -> return CompareUtils.compareValues((a as SortEntry).key, (b as SortEntry).key)
            6 ->
                {
                    val s = a as String
                    val s1 = b as String
                    // Characters before index 4 are skipped, and from there the first difference
                    // decides. For abcdX against wxyzA the result is 1 because X follows A. If
                    // there is no difference, the shorter string sorts first, so strings of five
                    // characters or fewer that differ only in their first four compare equal.
                    val i = minOf(s.length, s1.length)
                    for (j in 4 until i) {
                        val ch = s[j]
                        val ch1 = s1[j]
                        if (ch == ch1) continue
                        return if (ch >= ch1) 1 else -1
                    }
                    return (s.length).compareTo(s1.length)
                }

            7 ->
                {
                    val view = a as View
                    val view1 = b as View
                    // Higher elevation Z sorts first, and equal values give 0.
                    val z = ViewUtils.elevationZ(view)
                    val z1 = ViewUtils.elevationZ(view1)
                    return if (z > z1) -1 else (if (!(z < z1)) 0 else 1)
                }

            8 ->
                {
                    val fz = a as TreeNode
                    val fz1 = b as TreeNode
                    val l1 = fz.depth.compareTo(fz1.depth)
                    return if (l1 == 0) fz.hashCode().compareTo(fz1.hashCode()) else l1
                }

            9 ->
                {
                    val item = a as IndexedItem
                    val item1 = b as IndexedItem
                    return item.index - item1.index
                }

            10 ->
                {
                    val lItem = a as PrefetchTask
                    val lItem2 = b as PrefetchTask
                    // Tasks with a RecyclerView come first, then immediate ones, then higher
                    // velocity, then smaller distance; velocities of 5 for a and 9 for b return 4,
                    // which puts b first.
                    val recyclerView = lItem.recyclerView
                    if (recyclerView == null != (lItem2.recyclerView == null)) {
                        return if (recyclerView == null) 1 else -1
                    }
                    if (lItem.immediate != lItem2.immediate) {
                        return if (lItem.immediate) -1 else 1
                    }
                    val l2 = lItem2.velocity - lItem.velocity
                    if (l2 != 0) {
                        return l2
                    }
                    val i3 = lItem.distance - lItem2.distance
                    if (i3 != 0) {
                        return i3
                    }
                    return 0
                }

            11 ->
                {
                    val v = a as WeightedItem
                    val v1 = b as WeightedItem
                    // Swapping the arguments sorts by descending weight.
                    return CompareUtils.compareValues(v1.weight, v.weight)
                }

            12 ->
                {
                    val charset = a as Charset
                    // Charsets are ordered by ascending CharsetUtils rank.
                    val rank = CharsetUtils.rank(charset)
                    val charset1 = b as Charset
                    return CompareUtils.compareValues(rank, CharsetUtils.rank(charset1))
                }

            // Pairs are ordered by their Float second component, descending, because b is passed
            // first.
            13 -> return CompareUtils.compareValues((b as Pair<*, *>).second as Float, (a as Pair<*, *>).second as Float)

            // Natural ordering, which requires a to implement Comparable.
            14 -> return (a as Comparable<Any?>).compareTo(b as Comparable<*>)

            15 ->
                {
                    val fl = a as OrderedItem
                    val fl1 = b as OrderedItem
                    return fl.order - fl1.order
                }

            // Messages are ordered by scheduled time, earliest first.
            16 -> return CompareUtils.compareValues((a as Message).getWhen(), (b as Message).getWhen())
            17 ->
                {
                    val view2 = a as View
                    val view3 = b as View
                    // Views are ordered by top coordinate, ascending.
                    return view2.top - view3.top
                }
        }
        // Reached by any kind without a branch, so both arguments must be Strings.
        return (a as String).compareTo(b as String)
    }

    /**
     * Shared presets exist for kinds 0 through 4 only; other kinds need a new instance.
     */
    companion object {
        @JvmField
        val ASC_BOUNDS = MultiComparator(0.toByte())

        @JvmField
        val DESC_BOUNDS = MultiComparator(1.toByte())

        @JvmField
        val PAIR_BOUNDS = MultiComparator(2.toByte())

        @JvmField
        val FOCUS_PATH = MultiComparator(3.toByte())

        @JvmField
        val VIEW_TOP = MultiComparator(4.toByte())
    }
}
