/*
 * Holds the lookahead measure result and position for one NodeCoordinator. It also exposes parent
 * and child delegates through the coordinator chain. setMeasureResult stores the result and its
 * packed size, and notifies the lookahead pass when the alignment lines change. placeAt first
 * updates the position, which notifies the lookahead pass and invalidates alignment lines only on
 * an actual change. Unless placement is shallow, it then places the children of the stored result,
 * so a measure result must be set before placement.
 */
package unnamed

/**
 * Lookahead counterpart of a [NodeCoordinator]: keeps the lookahead measure result,
 * the lookahead position and the alignment lines taken from the measure result.
 */
abstract class LookaheadDelegate(val coordinator: NodeCoordinator) : MeasureScope(), Measurable {
    /**
     * Copy of the last result's alignment lines, created on first need and compared against each
     * new result.
     */
    var alignmentLines: LinkedHashMap<Any?, Any?>? = null
    var cachedMeasureResult: Placeable? = null
    override var position: Long = 0L
    val lookaheadLayoutCoordinates: LookaheadLayoutCoordinates = LookaheadLayoutCoordinates(this)
    val alignmentLinesCache = LinkedHashMap<Any?, Any?>()

    override val child: MeasureScope?
        get() = coordinator.wrapped?.lookaheadDelegate

    override val coordinates: LayoutCoordinates
        get() = lookaheadLayoutCoordinates

    override val hasMeasureResult: Boolean
        get() = cachedMeasureResult != null

    override val layoutNode: LayoutNode
        get() = coordinator.layoutNode

    /**
     * Fails until setMeasureResult has stored a non-null result.
     */
    override val measureResult: Placeable
        get() = cachedMeasureResult ?: InternalErrors.illegalState(
            "LookaheadDelegate has not been measured yet when measureResult is requested."
        )

    override val parent: MeasureScope?
        get() = coordinator.wrappedBy?.lookaheadDelegate

    override val isLookingAhead: Boolean
        get() = true

    override fun placeSelf() {
        placeAt(position, 0f, null)
    }

    /**
     * Places the children of the measure result.
     */
    open fun placeChildren() {
        measureResult.placeChildren()
    }

    fun updatePosition(
        position: Long
    ) {
        // Notifications run only for a real move, but the placement is still captured on every
        // call unless placing for alignment.
        if (!IntOffsets.areEqual(this.position, position)) {
            this.position = position
            coordinator.layoutNode.layoutDelegate.lookaheadPassDelegate?.onPositionChanged()
            MeasureScope.invalidateAlignmentLines(coordinator)
        }
        if (!isPlacingForAlignment) {
            capturePlacement(PlacementCapture(measureResult, this))
        }
    }

    // Sums the positions of this delegate and its parents until [ancestor] is reached.
    fun positionIn(ancestor: LookaheadDelegate, includeMotionFrameOfReferencePlacement: Boolean): Long {
        // Walks up the wrappedBy chain adding offsets; ancestor must lie on that chain. For
        // example, this at (10,5) with its parent at (3,2) and ancestor as the grandparent gives
        // (13,7); the ancestor's own position is not added.
        var coordinator = this
        var position = 0L
        while (coordinator != ancestor) {
            position = IntOffsets.plus(position, coordinator.position)
            coordinator = coordinator.coordinator.wrappedBy!!.lookaheadDelegate!!
        }
        return position
    }

    fun setMeasureResult(value: Placeable?) {
        if (value != null) {
            // A null result resets the measured size to 0.
            measuredSize = IntMath.packSize(value.width, value.height)
        } else {
            measuredSize = 0L
        }
        // Notifies only for a new non-null result when either side has lines and they differ; when
        // both are empty, nothing is reported.
        if (cachedMeasureResult != value && value != null) {
            val lines = alignmentLines
            if ((lines != null && lines.isNotEmpty() || value.alignmentLines.isNotEmpty()) &&
                value.alignmentLines != alignmentLines
            ) {
                coordinator.layoutNode.layoutDelegate.lookaheadPassDelegate!!.alignmentLines.onAlignmentsChanged()
                (alignmentLines ?: LinkedHashMap<Any?, Any?>().also {
                    alignmentLines = it
                }).apply {
                    clear()
                    putAll(value.alignmentLines)
                }
            }
        }
        // Stored even when null, which makes hasMeasureResult false again.
        cachedMeasureResult = value
    }

    override val parentData: Any?
        get() = coordinator.parentData

    override val density: Float get() = coordinator.density
    override val fontScale: Float get() = coordinator.fontScale
    override val layoutDirection: LayoutDirection
        get() = coordinator.layoutNode.layoutDirection

    final override fun placeAt(
        position: Long,
        zIndex: Float,
        layerBlock: Function1<*, *>?
    ) {
        updatePosition(position)
        // Shallow placing records the position but does not place the children.
        if (isShallowPlacing) {
            return
        }
        placeChildren()
    }
}
