/*
 * Immutable pairing of a BoundedItem with its bounding Rect; the Rect reference is stored as
 * given.
 */
package unnamed;

import android.graphics.Rect;

public final class ItemBounds {
    public final BoundedItem item;
    public final Rect bounds;

    public ItemBounds(BoundedItem item, Rect bounds) {
        this.item = item;
        this.bounds = bounds;
    }
}
