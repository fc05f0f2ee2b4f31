/*
 * Handles a click on one of a sub-group row's three switches by passing the row's parent id, its
 * group id and that switch's checked state to the adapter's d method. The byte given at
 * construction picks which switch is read and whether the final flag is true.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters;

import android.view.View;

import com.appsflyer.internal.k;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParentStatusClickListener implements View.OnClickListener {

    // 0: legitimate interest toggle, 1: consent toggle, other: non-IAB consent toggle
    public final byte toggleType;
    public final OTPCDetailsAdapter handler;
    public final JSONObject groupJson;
    public final SubGroupViewHolder holder;

    public ParentStatusClickListener(byte toggleType, SubGroupViewHolder holder, OTPCDetailsAdapter handler, JSONObject groupJson) {
        this.toggleType = toggleType;
        this.handler = handler;
        this.groupJson = groupJson;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        byte type = this.toggleType;
        SubGroupViewHolder subGroupViewHolder = this.holder;
        JSONObject json = this.groupJson;
        OTPCDetailsAdapter adapter = this.handler;
        switch (type) {
            case 0:
                try {
                    // getString throws JSONException when "parent" is absent, so d is never called
                    // and the catch ends the click, while a missing "groupId" becomes an empty
                    // string.
                    String string = json.getString("parent");
                    String optString = json.optString("groupId", "");
                    // The state is read from the switch at click time, and the last argument is
                    // true only in this legitimate-interest case.
                    adapter.d(string, optString, subGroupViewHolder.legitIntToggle.isChecked(), true);
                    return;
                } catch (JSONException e) {
                    // Failures go to k.j with a message, the exception, a tag and 6. Nothing is
                    // rethrown, so the click simply ends.
                    k.j("Error while updating parent status ", e, "OTPCDetailsAdapter", 6);
                    return;
                }
            case 1:
                try {
                    String string2 = json.getString("parent");
                    String optString2 = json.optString("groupId", "");
                    adapter.d(string2, optString2, subGroupViewHolder.consentToggle.isChecked(), false);
                    return;
                } catch (JSONException e2) {
                    k.j("Error while setting parent status ", e2, "OTPCDetailsAdapter", 6);
                    return;
                }
            // Any byte other than 0 or 1 lands here; for example, 2 reads consentToggleNonIab and
            // passes false as the last flag.
            default:
                try {
                    String string3 = json.getString("parent");
                    String optString3 = json.optString("groupId", "");
                    adapter.d(string3, optString3, subGroupViewHolder.consentToggleNonIab.isChecked(), false);
                    return;
                } catch (JSONException e3) {
                    k.j("Error while setting parent status ", e3, "OTPCDetailsAdapter", 6);
                    return;
                }
        }
    }
}
