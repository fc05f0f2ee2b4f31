/*
 * b gets a placeable from the measurable with the incoming value and reports a layout of exactly
 * that placeable's width and height. Placement is handed to a PlaceBlock holding this modifier,
 * and toString shows the zIndex.
 */
package unnamed;

public final class ZIndexModifier extends DrawModifierBase implements gn2 {
    public float zIndex;

    @Override
    public final vu2 b(xu2 measureScope, my2 measurable, long j) {
        MeasuredPlaceable placeable = measurable.m(j);
        return StringUtils2.layout(measureScope, placeable.width, placeable.height, new PlaceBlock(placeable, this, (byte) 26));
    }

    @Override
    public final String toString() {
        return StringFormatter.appendAndBuild(new StringBuilder("ZIndexModifier(zIndex="), this.zIndex, ')');
    }
}
