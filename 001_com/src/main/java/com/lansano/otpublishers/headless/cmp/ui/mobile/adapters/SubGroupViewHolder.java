/*
 * Caches every view of one sub-group row: name, description, vendor count, IAB illustration text,
 * always-active labels, a name layout, a divider, and three switches with their captions. Each is
 * looked up once in the constructor. ParentStatusClickListener and ConsentToggleListener read the
 * switches through these fields and hand them to the adapter's styling.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import puzzle.merge.hotel.empire.R;

public final class SubGroupViewHolder extends RecyclerView.ViewHolder {

    public final TextView alwaysActiveChildText;
    public final TextView alwaysActiveNonIabText;
    /**
     * Toggle type 1 of both listeners reads this switch and passes it on for restyling.
     */
    public final SwitchCompat consentToggle;
    /**
     * Every toggle type other than 0 or 1 uses this switch, with the same consent update as
     * consentToggle.
     */
    public final SwitchCompat consentToggleNonIab;
    public final TextView consentText;
    public final LinearLayout groupNameLayout;
    public final View itemDivider;
    public final TextView iabIllustration;
    /**
     * Only toggle type 0 uses this switch. That is the one path that updates legitimate interest
     * and passes true to the adapter's d.
     */
    public final SwitchCompat legitIntToggle;
    public final TextView legitIntText;
    public final TextView subGroupDescription;
    public final TextView subGroupName;
    public final TextView vendorCount;

    /**
     * A missing id leaves its field null, and a view of another type fails its cast with
     * ClassCastException while the holder is built.
     */
    public SubGroupViewHolder(View view) {
        super(view);
        View viewById = view.findViewById(R.id.view_iab_illustration);
        this.iabIllustration = (TextView) viewById;
        View viewById2 = view.findViewById(R.id.tv_consent);
        this.consentText = (TextView) viewById2;
        View viewById3 = view.findViewById(R.id.tv_legit_Int);
        this.legitIntText = (TextView) viewById3;
        View viewById4 = view.findViewById(R.id.sub_group_name);
        this.subGroupName = (TextView) viewById4;
        View viewById5 = view.findViewById(R.id.pc_details_group_vendor_count);
        this.vendorCount = (TextView) viewById5;
        View viewById6 = view.findViewById(R.id.sub_group_desc);
        this.subGroupDescription = (TextView) viewById6;
        View viewById7 = view.findViewById(R.id.alwaysActiveTextChild);
        this.alwaysActiveChildText = (TextView) viewById7;
        View viewById8 = view.findViewById(R.id.alwaysActiveText_non_iab);
        this.alwaysActiveNonIabText = (TextView) viewById8;
        View viewById9 = view.findViewById(R.id.consent_toggle);
        this.consentToggle = (SwitchCompat) viewById9;
        View viewById10 = view.findViewById(R.id.legitInt_toggle);
        this.legitIntToggle = (SwitchCompat) viewById10;
        View viewById11 = view.findViewById(R.id.consent_toggle_non_iab);
        this.consentToggleNonIab = (SwitchCompat) viewById11;
        View viewById12 = view.findViewById(R.id.item_divider);
        this.itemDivider = viewById12;
        View viewById13 = view.findViewById(R.id.group_name_layout);
        this.groupNameLayout = (LinearLayout) viewById13;
    }
}
