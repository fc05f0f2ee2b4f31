/*
 * Caches the views of one top-level group row: its name, vendor count, always-active label,
 * consent switch, show-more icon and a divider. Each is found once in the constructor and held in
 * a final field for binding.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import puzzle.merge.hotel.empire.R;

public final class GroupViewHolder extends RecyclerView.ViewHolder {

    public final TextView alwaysActiveText;
    public final SwitchCompat consentSwitch;
    public final View divider;
    public final TextView groupName;
    public final ImageView showMoreIcon;
    public final TextView vendorCount;

    public GroupViewHolder(View view) {
        super(view);
        View viewById = view.findViewById(R.id.group_name);
        this.groupName = (TextView) viewById;
        View viewById2 = view.findViewById(R.id.group_vendor_count);
        this.vendorCount = (TextView) viewById2;
        View viewById3 = view.findViewById(R.id.alwaysActiveText);
        this.alwaysActiveText = (TextView) viewById3;
        View viewById4 = view.findViewById(R.id.consent_switch);
        this.consentSwitch = (SwitchCompat) viewById4;
        View viewById5 = view.findViewById(R.id.show_more);
        this.showMoreIcon = (ImageView) viewById5;
        // The divider is kept uncast as a plain View, so it accepts any view type under view3,
        // while the other lookups throw ClassCastException on a mismatched type.
        View viewById6 = view.findViewById(R.id.view3);
        this.divider = viewById6;
    }
}
