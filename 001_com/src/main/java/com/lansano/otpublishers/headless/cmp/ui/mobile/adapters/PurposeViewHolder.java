/*
 * Caches the single text view of a purpose row, found once at construction.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import puzzle.merge.hotel.empire.R;

public final class PurposeViewHolder extends RecyclerView.ViewHolder {

    public final TextView purposeItem;

    public PurposeViewHolder(View view) {
        super(view);
        // This reuses the vd_purpose_item id that VendorViewHolder also looks up, so both layouts
        // must define it.
        View viewById = view.findViewById(R.id.vd_purpose_item);
        this.purposeItem = (TextView) viewById;
    }
}
