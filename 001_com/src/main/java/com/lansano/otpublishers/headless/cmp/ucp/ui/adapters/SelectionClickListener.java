/*
 * Handles a tap on one option row of PurposeOptionsAdapter, writing the new consent choice through
 * the adapter's ConsentPreferenceHelper and mirroring it into the item's status string. For radio
 * rows it also keeps the adapter's selectedButton pointing at the single checked button, the state
 * it shares with the adapter's binding code.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lansano.otpublishers.headless.Internal.Helper.ConsentPreferenceHelper;
import com.lansano.otpublishers.headless.UI.DataModels.PurposeItem;

import java.util.ArrayList;

public final class SelectionClickListener implements View.OnClickListener {
    // 0: single-choice radio button, 1: multi-choice checkbox
    public final byte mode;
    public final SelectionViewHolder holder;
    public final PurposeOptionsAdapter adapter;
    /**
     * The position is captured at bind time and indexes adapter.items directly, so the list must
     * not be reordered or shrunk without rebinding.
     */
    public final int position;

    /**
     * The holder-first argument order builds a checkbox listener, while the adapter-first
     * constructor below builds a radio listener, so swapping the arguments changes behaviour.
     */
    public SelectionClickListener(SelectionViewHolder holder, PurposeOptionsAdapter adapter, int position) {
        this.mode = 1;
        this.holder = holder;
        this.adapter = adapter;
        this.position = position;
    }

    public SelectionClickListener(PurposeOptionsAdapter adapter, SelectionViewHolder holder, int position) {
        this.mode = 0;
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        String status = "OPT_IN";
        byte mode = this.mode;
        int position = this.position;
        PurposeOptionsAdapter adapter = this.adapter;
        SelectionViewHolder holder = this.holder;
        switch (mode) {
            case 0: {
                RadioButton radioButton = holder.singleSelection;
                CompoundButton compoundButton = adapter.selectedButton;
                ArrayList arrayList = adapter.items;
                // Unchecking the previous button first and then recording this one keeps at most
                // one radio checked across rows; selectedButton is null before any button has been
                // recorded.
                if (compoundButton != null) {
                    compoundButton.setChecked(false);
                }
                radioButton.setChecked(true);
                adapter.selectedButton = radioButton;
                ConsentPreferenceHelper consentHelper = adapter.consentHelper;
                String parentId = ((PurposeItem) arrayList.get(position)).parentId;
                String childId = ((PurposeItem) arrayList.get(position)).childId;
                for (int i = 0; i < arrayList.size(); i++) {
                    PurposeItem other = (PurposeItem) arrayList.get(i);
                    if (i != position && TextUtils.equals(other.parentId, parentId)) {
                        consentHelper.updateConsent(other.parentId, other.id, false);
                        other.status = "OPT_OUT";
                    }
                }
                consentHelper.updateConsent(parentId, ((PurposeItem) arrayList.get(position)).id, true);
                ((PurposeItem) arrayList.get(position)).status = "OPT_IN";
                return;
            }
            default: {
                ArrayList arrayList = adapter.items;
                // CompoundButton toggles itself before calling the click listener, so isChecked()
                // already reads the new state. Tapping an unchecked box gives true,
                // updateConsent(parentId, id, true) and status OPT_IN; tapping a checked box gives
                // false and OPT_OUT.
                boolean checked = holder.multiSelection.isChecked();
                ConsentPreferenceHelper consentHelper = adapter.consentHelper;
                PurposeItem item;
                if (checked) {
                    String parentId = ((PurposeItem) arrayList.get(position)).parentId;
                    String childId = ((PurposeItem) arrayList.get(position)).childId;
                    consentHelper.updateConsent(parentId, ((PurposeItem) arrayList.get(position)).id, true);
                    item = (PurposeItem) arrayList.get(position);
                } else {
                    String parentId = ((PurposeItem) arrayList.get(position)).parentId;
                    String childId = ((PurposeItem) arrayList.get(position)).childId;
                    consentHelper.updateConsent(parentId, ((PurposeItem) arrayList.get(position)).id, false);
                    item = (PurposeItem) arrayList.get(position);
                    status = "OPT_OUT";
                }
                item.status = status;
                return;
            }
        }
    }
}
