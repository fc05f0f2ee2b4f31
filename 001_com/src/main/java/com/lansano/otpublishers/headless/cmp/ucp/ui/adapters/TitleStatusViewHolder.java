/*
 * Caches the title, status and container views of one list row, so binding code can reach them
 * without repeated lookups.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import puzzle.merge.hotel.empire.R;

public final class TitleStatusViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView status;
    public final LinearLayout mainLayout;

    public TitleStatusViewHolder(View view) {
        super(view);
        // Each getClass() call throws NullPointerException at once if the row or a looked-up id is
        // missing, and each cast fails if the layout uses another widget type.
        view.getClass();
        View statusView = view.findViewById(R.id.item_status);
        statusView.getClass();
        this.status = (TextView) statusView;
        View titleView = view.findViewById(R.id.item_title);
        titleView.getClass();
        this.title = (TextView) titleView;
        View layoutView = view.findViewById(R.id.main_layout);
        layoutView.getClass();
        this.mainLayout = (LinearLayout) layoutView;
    }
}
