/*
 * Sorts objects that are cast to BoundsProvider, asking each for its bounds and comparing the two
 * rectangles field by field. Every call writes into the same two scratch rectangles, so one
 * instance should serve one sort at a time.
 */
package unnamed;

import android.graphics.Rect;

import java.util.Comparator;

/**
 * Orders bounds by top, then left, then bottom, then right; horizontal order is
 * reversed when mirrored.
 */
public final class RectOrderComparator implements Comparator {
    public final boolean mirrored;
    public final ContentScale owner;
    /**
     * Reused on every compare so that no Rect is allocated per comparison; their contents are
     * valid only during one call.
     */
    public final Rect firstBounds = new Rect();
    public final Rect secondBounds = new Rect();

    public RectOrderComparator(boolean mirrored, ContentScale owner) {
        this.mirrored = mirrored;
        this.owner = owner;
    }

    @Override
    public final int compare(Object first, Object second) {
        BoundsProvider firstProvider = (BoundsProvider) first;
        Rect firstRect = this.firstBounds;
        firstProvider.fillBounds(firstRect);
        BoundsProvider secondProvider = (BoundsProvider) second;
        Rect secondRect = this.secondBounds;
        secondProvider.fillBounds(secondRect);
        int top = firstRect.top;
        int otherTop = secondRect.top;
        // A smaller top returns -1 at the end; a larger top skips every inner branch and returns
        // 1.
        if (top >= otherTop) {
            if (top <= otherTop) {
                int left = firstRect.left;
                int otherLeft = secondRect.left;
                boolean isMirrored = this.mirrored;
                // For lefts 10 and 20: unmirrored gives -1, and mirrored falls through to the
                // shared 1, so the item further right sorts first.
                if (left < otherLeft) {
                    if (!isMirrored) {
                        return -1;
                    }
                } else if (left > otherLeft) {
                    if (isMirrored) {
                        return -1;
                    }
                } else {
                    int bottom = firstRect.bottom;
                    int otherBottom = secondRect.bottom;
                    if (bottom < otherBottom) {
                        return -1;
                    }
                    if (bottom <= otherBottom) {
                        int right = firstRect.right;
                        int otherRight = secondRect.right;
                        if (right < otherRight) {
                            if (!isMirrored) {
                                return -1;
                            }
                        } else {
                            // Only rectangles equal on all four edges compare as 0.
                            if (right <= otherRight) {
                                return 0;
                            }
                            if (isMirrored) {
                                return -1;
                            }
                        }
                    }
                }
            }
            // Shared exit for every "greater" case, including a mirrored pair whose left or right
            // is smaller.
            return 1;
        }
        return -1;
    }
}
