/*
 * Lists the options of one purpose either as checkboxes or as radio buttons, chosen by optionType,
 * and seeds each control's checked state from ConsentPreferenceHelper. Clicks go to
 * SelectionClickListener, which writes back through the same helper and updates selectedButton,
 * the one piece of state the adapter and the listener share.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.lansano.otpublishers.headless.Internal.Helper.ConsentPreferenceHelper;
import com.lansano.otpublishers.headless.UI.AdapterEventListener;
import com.lansano.otpublishers.headless.UI.DataModels.PurposeItem;

import java.util.ArrayList;
import java.util.Objects;

import puzzle.merge.hotel.empire.R;

public final class PurposeOptionsAdapter extends RecyclerView.Adapter implements AdapterEventListener {
    public final ConsentPreferenceHelper consentHelper;
    /**
     * Only applied to the checkbox; radio buttons stay enabled regardless.
     */
    public final boolean enabled;
    public final ArrayList items;
    public final String optionType;
    /**
     * The radio button last recorded as selected. It is null until the first BUTTONS bind or
     * click, and the listener reads it to uncheck the previous choice.
     */
    public RadioButton selectedButton;

    public PurposeOptionsAdapter(ArrayList items, String optionType, ConsentPreferenceHelper consentHelper, boolean enabled) {
        consentHelper.getClass();
        this.items = items;
        this.optionType = optionType;
        this.consentHelper = consentHelper;
        this.enabled = enabled;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        viewGroup.getClass();
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so that layout params are resolved.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ot_uc_purposes_options_item, viewGroup, false);
        return new SelectionViewHolder(Objects.requireNonNull(inflate));
    }

    @Override
    public final void onEvent(int eventType) {
        // Only event type 4 triggers a full rebind; other event types are ignored.
        if (eventType == 4) {
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        viewHolder.getClass();
        SelectionViewHolder selectionViewHolder = (SelectionViewHolder) viewHolder;
        // Uses getAdapterPosition() rather than the position argument, both to index items and to
        // hand to the click listeners.
        final int adapterPosition = selectionViewHolder.getAdapterPosition();
        RadioButton radioButton = selectionViewHolder.singleSelection;
        CheckBox checkBox = selectionViewHolder.multiSelection;
        checkBox.setEnabled(this.enabled);
        String type = this.optionType;
        if ("CHECKBOXES".equals(type)) {
            radioButton.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(((PurposeItem) this.items.get(adapterPosition)).name);
            String id = ((PurposeItem) this.items.get(adapterPosition)).id;
            Integer consentStatus = null;
            boolean isChecked = true;
            // A row is checked only when id, parentId and childId are all non-null and the helper
            // returns 1. For example, an id with a null childId leaves consentStatus null, so the
            // box is unchecked.
            if (id != null) {
                ConsentPreferenceHelper helper = this.consentHelper;
                String parentId = ((PurposeItem) this.items.get(adapterPosition)).parentId;
                String childId = ((PurposeItem) this.items.get(adapterPosition)).childId;
                if (parentId != null && childId != null) {
                    consentStatus = helper.getConsentStatus(id, parentId, childId);
                }
                if (consentStatus == null || consentStatus.intValue() != 1) {
                    isChecked = false;
                }
            } else {
                isChecked = false;
            }
            checkBox.setChecked(isChecked);
            checkBox.setOnClickListener(new SelectionClickListener(selectionViewHolder, this, adapterPosition));
        } else if ("BUTTONS".equals(type)) {
            radioButton.setText(((PurposeItem) this.items.get(adapterPosition)).name);
            radioButton.setTag(Integer.valueOf(adapterPosition));
            // adapterPosition is -1 only for a holder without a position, so for any bound row
            // this clears a checked state left on a recycled view.
            radioButton.setChecked(adapterPosition == -1);
            checkBox.setVisibility(View.GONE);
            radioButton.setVisibility(View.VISIBLE);
            // The consent lookup runs for every bound row. selectedButton follows the checked row,
            // and is otherwise assigned on the first BUTTONS bind whether or not that row is checked.
            {
                String id = ((PurposeItem) this.items.get(adapterPosition)).id;
                boolean isChecked = true;
                Integer consentStatus = null;
                if (id != null) {
                    ConsentPreferenceHelper helper = this.consentHelper;
                    String parentId = ((PurposeItem) this.items.get(adapterPosition)).parentId;
                    String childId = ((PurposeItem) this.items.get(adapterPosition)).childId;
                    if (parentId != null && childId != null) {
                        consentStatus = helper.getConsentStatus(id, parentId, childId);
                    }
                    if (consentStatus == null || consentStatus.intValue() != 1) {
                        isChecked = false;
                    }
                } else {
                    isChecked = false;
                }
                radioButton.setChecked(isChecked);
                if (isChecked || this.selectedButton == null) {
                    this.selectedButton = radioButton;
                }
            }
        }
        // Runs for every option type, including CHECKBOXES and unrecognised values.
        radioButton.setOnClickListener(new SelectionClickListener(this, selectionViewHolder, adapterPosition));
    }
}
