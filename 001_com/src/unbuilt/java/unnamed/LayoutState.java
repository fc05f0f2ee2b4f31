/*
 * Tracks the position cursor while RecyclerView items are laid out and supplies each next view.
 * The view comes from a scrap list when one is set and from the recycler otherwise. A view from
 * the recycler moves currentPosition on by itemDirection. A scrap view instead moves the cursor to
 * the nearest remaining scrap item ahead.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class LayoutState {
    public boolean isValid;
    public int currentPosition;
    public int offset;
    public boolean isPreLayout;
    public int scrollingOffset;
    public int availableSpace;
    public int itemDirection;
    public int layoutDirection;
    public int top;
    public List scrapList;
    public int extraLayoutSpace;
    public int bottom;

    /**
     * Picks the scrap view with the smallest non-negative distance ahead of currentPosition,
     * skipping the given view and removed items, and stops early at distance 0. With no candidate,
     * currentPosition becomes -1. For example, at position 5 with direction 1 and scrap positions
     * 4, 7 and 9, the distances are -1, 2 and 4, so the cursor moves to 7.
     */
    public final void updateAnchor(View view) {
        int minDist;
        int minDistance = Integer.MAX_VALUE;
        int size = this.scrapList.size();
        View closestNode = null;
        for (int i = 0; i < size; i++) {
            View itemView = ((RecyclerView.ViewHolder) this.scrapList.get(i)).itemView;
            RecyclerLayoutParams layoutParams = (RecyclerLayoutParams) itemView.getLayoutParams();
            if (itemView != view && !layoutParams.viewHolder.isRemoved()) {
                // Multiplying by itemDirection makes items lying in the layout direction come out
                // as non-negative distances.
                minDist = (layoutParams.viewHolder.getLayoutPosition() - this.currentPosition) * this.itemDirection;
                if (minDist >= 0 && minDist < minDistance) {
                    closestNode = itemView;
                    if (minDist == 0) {
                        break;
                    } else {
                        minDistance = minDist;
                    }
                }
            }
        }
        if (closestNode == null) {
            this.currentPosition = -1;
        } else {
            this.currentPosition = ((RecyclerLayoutParams) closestNode.getLayoutParams()).viewHolder.getLayoutPosition();
        }
    }

    public final View nextViewFromScrap(RecyclerView.Recycler recycler) {
        List list = this.scrapList;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                View view = ((RecyclerView.ViewHolder) this.scrapList.get(i)).itemView;
                RecyclerLayoutParams layoutParams = (RecyclerLayoutParams) view.getLayoutParams();
                // A scrap view is used only when it is not removed and sits exactly at
                // currentPosition; null means no scrap view fits the cursor.
                if (!layoutParams.viewHolder.isRemoved() && this.currentPosition == layoutParams.viewHolder.getLayoutPosition()) {
                    updateAnchor(view);
                    return view;
                }
            }
            return null;
        }
        // Without a scrap list the recycler supplies the view, and the cursor then steps by
        // itemDirection, for example from 5 to 6 when itemDirection is 1.
        View view2 = recycler.l(this.currentPosition, Long.MAX_VALUE).itemView;
        this.currentPosition += this.itemDirection;
        return view2;
    }
}
