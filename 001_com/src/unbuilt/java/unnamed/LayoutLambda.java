/*
 * Function1 step that places a measured placeable in a PlacementContext, either at a given offset
 * or centered in a given box. The constructor fixes kind: the (placeable, x, y) form places at x,
 * y, and the (width, placeable, height) form centers.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LayoutLambda extends BaseLambda implements Function1 {
    public final byte kind;
    public final MeasuredPlaceable size;
    public final int width;
    public final int height;

    public LayoutLambda(int width, MeasuredPlaceable measuredPlaceable, int height) {
        super(1);
        this.kind = (byte) 1;
        this.width = width;
        this.size = measuredPlaceable;
        this.height = height;
    }

    public LayoutLambda(MeasuredPlaceable measuredPlaceable, int x, int y) {
        super(1);
        this.kind = (byte) 0;
        this.size = measuredPlaceable;
        this.width = x;
        this.height = y;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                PlacementContext.place((PlacementContext) obj, this.size, this.width, this.height);
                return Unit.INSTANCE;
            default:
                // Centers the placeable within the given bounds
                PlacementContext.place((PlacementContext) obj, this.size, FloatMath.roundToInt((this.width - this.size.width) / 2.0f), FloatMath.roundToInt((this.height - this.size.height) / 2.0f));
                return Unit.INSTANCE;
        }
    }
}
