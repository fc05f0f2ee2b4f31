/*
 * Caches the views of one purpose row: its name, description, consent toggle and two nested
 * RecyclerViews for topics and child items. Each is found by id once, when the holder is created.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import puzzle.merge.hotel.empire.R;

public final class PurposeViewHolder extends RecyclerView.ViewHolder {
    public final TextView description;
    public final TextView name;
    public final SwitchCompat toggle;
    public final RecyclerView topicList;
    public final RecyclerView childList;

    public PurposeViewHolder(View view) {
        super(view);
        // getClass() serves as a null check: a row layout lacking any of these ids fails here with
        // NullPointerException, and a cast fails if a view has an unexpected widget type, rather
        // than later during binding.
        view.getClass();
        View descriptionView = view.findViewById(R.id.purpose_description);
        descriptionView.getClass();
        this.description = (TextView) descriptionView;
        View nameView = view.findViewById(R.id.purpose_name);
        nameView.getClass();
        this.name = (TextView) nameView;
        View toggleView = view.findViewById(R.id.purpose_toggle);
        toggleView.getClass();
        this.toggle = (SwitchCompat) toggleView;
        View topicListView = view.findViewById(R.id.consent_preferences_list_topic);
        topicListView.getClass();
        this.topicList = (RecyclerView) topicListView;
        View childListView = view.findViewById(R.id.consent_preferences_list_child);
        childListView.getClass();
        this.childList = (RecyclerView) childListView;
        View dividerView = view.findViewById(R.id.purpose_divider);
        dividerView.getClass();
    }
}
