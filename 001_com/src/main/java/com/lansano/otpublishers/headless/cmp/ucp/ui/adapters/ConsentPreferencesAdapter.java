/*
 * The UCP sheet's purposes: label, description and consent switch each, and below it the options of
 * its custom preferences (check boxes or buttons as the first preference displays them). Switching
 * goes to ucpHandler; the sheet saves it.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansano.otpublishers.headless.Internal.Helper.UcpHandler;
import com.lansano.otpublishers.headless.Internal.StringUtils;
import com.lansano.otpublishers.headless.UI.DataModels.CustomPreferenceData;
import com.lansano.otpublishers.headless.UI.DataModels.OptionData;
import com.lansano.otpublishers.headless.UI.DataModels.PurposeData;
import com.lansano.otpublishers.headless.UI.DataModels.PurposeItem;
import com.lansano.otpublishers.headless.UI.PreferenceCenterListener;
import com.lansano.otpublishers.headless.UI.UIProperty.UcpData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import puzzle.merge.hotel.empire.R;

/**
 * Shows one row per purpose from ucpData and builds each row's nested option list on bind; consent
 * state is read from and written to the shared ucpHandler, not kept in the rows.
 */
public final class ConsentPreferencesAdapter extends RecyclerView.Adapter<PurposeViewHolder> {
    private final Context context;
    private final UcpData ucpData;
    private final PreferenceCenterListener listener;
    private final UcpHandler ucpHandler;
    private final List<PurposeData> purposes;

    public ConsentPreferencesAdapter(Context context, UcpData ucpData, PreferenceCenterListener listener, UcpHandler ucpHandler) {
        this.context = context;
        this.ucpData = ucpData;
        this.listener = listener;
        this.ucpHandler = ucpHandler;
        // A null ucpData or null purpose list gives an empty list, so getItemCount returns 0 and
        // no rows are bound.
        this.purposes = ucpData != null && ucpData.getPurposes() != null ? ucpData.getPurposes() : Collections.emptyList();
    }

    @Override
    public final int getItemCount() {
        return this.purposes.size();
    }

    @Override
    public final PurposeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PurposeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ot_uc_purpose_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(PurposeViewHolder holder, int position) {
        PurposeData purpose = this.purposes.get(position);
        String purposeId = purpose.getId() != null ? purpose.getId() : "";
        holder.name.setText(purpose.getLabel());
        holder.description.setText(purpose.getDescription());
        holder.description.setVisibility(StringUtils.isNullOrEmpty(purpose.getDescription()) ? View.GONE : View.VISIBLE);
        // The recycled holder's old listener is removed first, so setChecked below cannot send an
        // update for the purpose this view showed before.
        holder.toggle.setOnCheckedChangeListener(null);
        // The handler's value for this purpose wins, and the data's parsed status is passed as the
        // fallback; the switch is on only when the result is 1.
        holder.toggle.setChecked(this.ucpHandler.getPurposeConsent(purposeId, status(purpose.getConsentStatus())) == 1);
        // Set after setChecked, so only the user's later switching reaches updatePurposeConsent,
        // with the captured purposeId.
        holder.toggle.setOnCheckedChangeListener((button, checked) -> this.ucpHandler.updatePurposeConsent(purposeId, checked));

        // The options of every custom preference are flattened into one list; each item records
        // the purpose as parent and its preference as child.
        ArrayList<PurposeItem> options = new ArrayList<>();
        List<CustomPreferenceData> preferences = purpose.getCustomPreferences() != null ? purpose.getCustomPreferences() : Collections.emptyList();
        for (CustomPreferenceData preference : preferences) {
            List<OptionData> preferenceOptions = preference.getOptions() != null ? preference.getOptions() : Collections.emptyList();
            for (OptionData option : preferenceOptions) {
                PurposeItem item = new PurposeItem();
                item.id = option.getId();
                item.name = option.getLabel();
                item.parentId = purposeId;
                item.childId = preference.getId();
                item.status = option.getConsentStatus();
                options.add(item);
                // Runs on every bind, so each option's status is registered with the handler
                // before the option list can be drawn; a null option id is registered as "".
                this.ucpHandler.initConsent(purposeId, option.getId() != null ? option.getId() : "", status(option.getConsentStatus()));
            }
        }
        holder.childList.setLayoutManager(new LinearLayoutManager(this.context));
        // Only the first preference's displayAs styles the whole list; for example, no
        // preferences, or a first preference with null displayAs, gives "CHECKBOXES".
        String displayAs = preferences.isEmpty() || preferences.get(0).getDisplayAs() == null ? "CHECKBOXES" : preferences.get(0).getDisplayAs();
        // With no options the adapter is set to null, which clears any list a recycled holder
        // still showed.
        holder.childList.setAdapter(options.isEmpty() ? null : new PurposeOptionsAdapter(options, displayAs, this.ucpHandler, true));
    }

    /** The status the data gives as text, 0 when it is no number. */
    private static int status(String text) {
        // "1" parses to 1; null or a non-numeric text such as "yes" throws NumberFormatException
        // and yields 0.
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
