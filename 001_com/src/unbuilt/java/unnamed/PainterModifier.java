/*
 * Sizes its layout node from a painter and draws that painter scaled and aligned inside the node.
 * measure combines the painter's intrinsic size, the sizeToIntrinsics flag, the content scale and
 * the incoming constraints to choose the child's constraints. draw recomputes the scaled size,
 * aligns it, translates the canvas, paints, restores the translation and then draws the node's
 * content. The mutable fields are read on every measure and draw pass, and drawing is never
 * cached.
 */
package unnamed;

public final class PainterModifier extends DrawModifierBase implements DrawModifier, CacheableModifier {
    public Alignment alignment;
    public float alpha;
    public ColorFilter colorFilter;
    public Painter painter;
    public ContentScale scale;
    public boolean sizeToIntrinsics;

    @Override
    public final boolean getShouldCacheDrawing() {
        return false;
    }

    @Override
    public final void onDetach() {
    }

    // 9205357640488583168L marks an unspecified size.
    public static boolean hasFiniteHeight(long j) {
        if (!Size.isEqual(j, 9205357640488583168L)) {
            float b = Size.getHeight(j);
            return (Float.isInfinite(b) || Float.isNaN(b)) ? false : true;
        }
        return false;
    }

    @Override
    public final String toString() {
        return "PainterModifier(painter=" + this.painter + ", sizeToIntrinsics=" + this.sizeToIntrinsics + ", alignment=" + this.alignment + ", alpha=" + this.alpha + ", colorFilter=" + this.colorFilter + ')';
    }

    /**
     * The intrinsic path is taken when sizing to a specified intrinsic size or when either axis is
     * unbounded, and only if the constraints are not fixed on both axes. Otherwise the child is
     * forced to the maximum size.
     */
    @Override
    public final MeasureResult measure(MeasureScope measureScope, Measurable measurable, long j) {
        int width;
        int height;
        boolean hasBoundedSize = Constraints.hasBoundedWidth(j) && Constraints.hasBoundedHeight(j);
        boolean hasFixedSize = Constraints.hasFixedWidth(j) && Constraints.hasFixedHeight(j);
        if ((this.sizeToIntrinsics && this.painter.getIntrinsicSize() != 9205357640488583168L || !hasBoundedSize) && !hasFixedSize) {
            long h2 = this.painter.getIntrinsicSize();
            // Each axis falls back to the minimum constraint when the intrinsic value is
            // unspecified, infinite or NaN. For example, an intrinsic width of 40.6 becomes 41,
            // while a NaN height takes the minimum height.
            if (hasFiniteWidth(h2)) {
                width = Math.round(Size.getWidth(h2));
            } else {
                width = Constraints.getMinWidth(j);
            }
            if (hasFiniteHeight(h2)) {
                height = Math.round(Size.getHeight(h2));
            } else {
                height = Constraints.getMinHeight(j);
            }
            long g2 = Offset.pack(AnalyticsConsentUtils.constrainWidth(width, j), AnalyticsConsentUtils.constrainHeight(height, j));
            if (this.sizeToIntrinsics && this.painter.getIntrinsicSize() != 9205357640488583168L) {
                long srcSize = Offset.pack(!hasFiniteWidth(this.painter.getIntrinsicSize()) ? Size.getWidth(g2) : Size.getWidth(this.painter.getIntrinsicSize()), !hasFiniteHeight(this.painter.getIntrinsicSize()) ? Size.getHeight(g2) : Size.getHeight(this.painter.getIntrinsicSize()));
                // A zero-width or zero-height constrained size collapses to 0L rather than passing
                // a zero destination to computeScaleFactor.
                if (Size.getWidth(g2) == 0.0f || Size.getHeight(g2) == 0.0f) {
                    g2 = 0L;
                } else {
                    g2 = ScaleMath.times(srcSize, this.scale.computeScaleFactor(srcSize, g2));
                }
            }
            // The scaled size is rounded, clamped back into the constraints and used as the
            // minimum size, so the child cannot measure smaller than the painter's area.
            j = Constraints.withMinSize(AnalyticsConsentUtils.constrainWidth(Math.round(Size.getWidth(g2)), j), AnalyticsConsentUtils.constrainHeight(Math.round(Size.getHeight(g2)), j), j);
        } else {
            j = Constraints.withMinSize(Constraints.getMaxWidth(j), Constraints.getMaxHeight(j), j);
        }
        final Placeable m = measurable.measure(j);
        return Layout2.layout(measureScope, m.width, m.height, new PlacementBlock(m, (byte) 6));
    }

    @Override
    public final void draw(DrawScope drawScope) {
        long b;
        long g;
        DrawRequest drawRequest = drawScope.request;
        long h = this.painter.getIntrinsicSize();
        // Unknown intrinsic dimensions take the draw area's dimension, so the painter fills that
        // axis before scaling.
        long g2 = Offset.pack(hasFiniteWidth(h) ? Size.getWidth(h) : Size.getWidth(drawRequest.context.getSize()), hasFiniteHeight(h) ? Size.getHeight(h) : Size.getHeight(drawRequest.context.getSize()));
        if (Size.getWidth(drawRequest.context.getSize()) != 0.0f && Size.getHeight(drawRequest.context.getSize()) != 0.0f) {
            b = ScaleMath.times(g2, this.scale.computeScaleFactor(g2, drawRequest.context.getSize()));
        } else {
            b = 0L;
        }
        long j = b;
        g = this.alignment.align(IntMath.pack(Math.round(Size.getWidth(j)), Math.round(Size.getHeight(j))), IntMath.pack(Math.round(Size.getWidth(drawRequest.context.getSize())), Math.round(Size.getHeight(drawRequest.context.getSize()))), drawScope.getLayoutDirection());
        // The aligned offset packs x in the high 32 bits and y in the low 32 bits.
        float dx = (int) (g >> 32);
        float dy = (int) (g & 4294967295L);
        ((MultiKindHolder) drawRequest.context.transform).translate(dx, dy);
        try {
            this.painter.draw(drawScope, j, this.alpha, this.colorFilter);
        } finally {
            DrawContext drawContext = drawRequest.context;
            ((MultiKindHolder) drawContext.transform).translate(-dx, -dy);
        }
        drawScope.drawContent();
    }

    /**
     * Same test as hasFiniteHeight applied to the width: false for the unspecified-size value,
     * infinity or NaN.
     */
    public static boolean hasFiniteWidth(long j) {
        if (!Size.isEqual(j, 9205357640488583168L)) {
            float d = Size.getWidth(j);
            return (Float.isInfinite(d) || Float.isNaN(d)) ? false : true;
        }
        return false;
    }
}
