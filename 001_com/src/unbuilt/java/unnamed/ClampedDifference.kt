/*
 * Represents one set of edge insets minus another. Each side is computed on demand from both
 * operands and floored at zero. Equality and hashing go by the two operands.
 */
package unnamed

import kotlin.math.max

class ClampedDifference(
    val first: EdgeInsets,
    val second: EdgeInsets
) : EdgeInsets {

    /**
     * If first gives 10 and second gives 24 at this density, 10 - 24 = -14 is clamped to 0, while
     * 24 and 10 give 14.
     */
    override fun bottom(density: ScreenDensity): Int = max(
        0, first.bottom(density) - second.bottom(density)
    )

    override fun top(density: ScreenDensity): Int = max(
        0, first.top(density) - second.top(density)
    )

    override fun left(density: ScreenDensity, direction: Direction): Int = max(
        0, first.left(density, direction) - second.left(density, direction)
    )

    override fun right(density: ScreenDensity, direction: Direction): Int = max(
        0, first.right(density, direction) - second.right(density, direction)
    )

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is ClampedDifference)
            return false

        return other.first == first &&
            other.second == second
    }

    /**
     * Like equals, the hash depends on operand order, so swapping first and second generally
     * changes it.
     */
    override fun hashCode(): Int {
        val firstHash = first.hashCode()
        return (31 * firstHash) + second.hashCode()
    }

    override fun toString(): String = "($first - $second)"
}
