/*
 * Caches the text views of one vendor row, each looked up once when the holder is built, so
 * binding a row reads fields rather than searching the view tree again.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import puzzle.merge.hotel.empire.R;

public final class VendorViewHolder extends RecyclerView.ViewHolder {

    public final TextView poweredByLogo;
    public final TextView purposeItem;
    public final TextView vendorDescription;
    public final TextView vendorSdkListTitle;

    public VendorViewHolder(View view) {
        super(view);
        // A missing id leaves its field null, and a view of another type fails the cast with
        // ClassCastException.
        View viewById = view.findViewById(R.id.vd_purpose_item);
        this.purposeItem = (TextView) viewById;
        View viewById2 = view.findViewById(R.id.general_vendor_description);
        this.vendorDescription = (TextView) viewById2;
        View viewById3 = view.findViewById(R.id.general_vendor_sdk_list_title);
        this.vendorSdkListTitle = (TextView) viewById3;
        View viewById4 = view.findViewById(R.id.view_powered_by_logo);
        this.poweredByLogo = (TextView) viewById4;
    }
}
