/*
 * Caches the views of one IAB illustration row. It has the same description, SDK-list title and
 * powered-by text views as the vendor row, plus a header layout and a divider, each found once in
 * the constructor and held in a final field.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import puzzle.merge.hotel.empire.R;

public final class IabIllustrationViewHolder extends RecyclerView.ViewHolder {

    public final TextView poweredByLogo;
    public final TextView purposeItem;
    public final RelativeLayout itemHeader;
    public final View purposeItemDivider;
    public final TextView vendorDescription;
    public final TextView vendorSdkListTitle;

    public IabIllustrationViewHolder(View view) {
        super(view);
        View viewById = view.findViewById(R.id.iab_illustration_purpose_item);
        this.purposeItem = (TextView) viewById;
        View viewById2 = view.findViewById(R.id.iab_illustration_item_header);
        this.itemHeader = (RelativeLayout) viewById2;
        // The divider is kept as a plain View with no cast, so any view type under this id is
        // accepted. The other lookups throw ClassCastException on a mismatched type.
        View viewById3 = view.findViewById(R.id.iab_illustration_purpose_item_divider);
        this.purposeItemDivider = viewById3;
        View viewById4 = view.findViewById(R.id.general_vendor_description);
        this.vendorDescription = (TextView) viewById4;
        View viewById5 = view.findViewById(R.id.general_vendor_sdk_list_title);
        this.vendorSdkListTitle = (TextView) viewById5;
        View viewById6 = view.findViewById(R.id.view_powered_by_logo);
        this.poweredByLogo = (TextView) viewById6;
    }
}
