/*
 * Holds both selection controls of an option row; the adapter shows one or the other according to
 * its option type and attaches the click listeners.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import puzzle.merge.hotel.empire.R;

public final class SelectionViewHolder extends RecyclerView.ViewHolder {
    public final CheckBox multiSelection;
    public final RadioButton singleSelection;

    public SelectionViewHolder(View view) {
        super(view);
        view.getClass();
        // A missing id or a wrong widget type fails here at creation, through getClass() or the
        // cast.
        View multiSelectionView = view.findViewById(R.id.multi_selection);
        multiSelectionView.getClass();
        this.multiSelection = (CheckBox) multiSelectionView;
        View singleSelectionView = view.findViewById(R.id.single_selection);
        singleSelectionView.getClass();
        this.singleSelection = (RadioButton) singleSelectionView;
    }
}
