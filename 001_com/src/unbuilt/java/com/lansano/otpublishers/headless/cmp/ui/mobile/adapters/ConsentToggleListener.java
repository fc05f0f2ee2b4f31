/*
 * Reacts to a sub-group switch changing by writing the new state into the SDK, sending an event
 * through adapter.v and passing the state on to g.N for the switch. The byte picks the path: 0
 * updates legitimate interest and every other value updates consent. The only difference between 1
 * and the rest is which SwitchCompat of the holder is handed to g.N. Every path needs "groupId" in
 * the row JSON, and without it no step runs.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.appsflyer.internal.k;
import com.lansano.otpublishers.headless.Internal.Event.b;
import com.lansano.otpublishers.headless.Internal.Helper.g;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConsentToggleListener implements CompoundButton.OnCheckedChangeListener {

    // 0: legitimate interest toggle, 1: consent toggle, other: non-IAB consent toggle
    public final byte toggleType;
    public final JSONObject groupJson;
    public final OTPCDetailsAdapter handler;
    public final SubGroupViewHolder holder;

    public ConsentToggleListener(byte toggleType, SubGroupViewHolder holder, OTPCDetailsAdapter handler, JSONObject groupJson) {
        this.toggleType = toggleType;
        this.groupJson = groupJson;
        this.handler = handler;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        byte type = this.toggleType;
        SubGroupViewHolder subGroupViewHolder = this.holder;
        OTPCDetailsAdapter adapter = this.handler;
        JSONObject json = this.groupJson;
        switch (type) {
            case 0:
                try {
                    // This is read before any side effect, so a missing id leaves the SDK,
                    // adapter.v and the switch untouched.
                    String groupId = json.getString("groupId");
                    OTPublishersHeadlessSDK sdk = adapter.m;
                    // The colour is fetched here but used only by g.N below.
                    String toggleColor = adapter.z;
                    // The SDK is updated first, and the event and the g.N call follow only after
                    // this call returns.
                    sdk.updatePurposeLegitInterest(groupId, isChecked);
                    // The event carries the group id in b and the state as an int in c, so
                    // unchecking gives c = 0. The value 11 is used only on this path, and both
                    // consent paths use 7.
                    b event = new b(11);
                    event.b = groupId;
                    event.c = isChecked ? 1 : 0;
                    adapter.v.a(event);
                    Context context = adapter.j_2;
                    SwitchCompat toggle = subGroupViewHolder.legitIntToggle;
                    // g.N gets the adapter's context, the switch, the colour, and adapter.A when
                    // checked or adapter.B when unchecked.
                    g.N(context, toggle, toggleColor, isChecked ? adapter.A : adapter.B);
                    return;
                } catch (JSONException e) {
                    // A JSONException goes to k.j with a message, a tag and 6, and the change is
                    // dropped without reverting the switch.
                    k.j("Error while updating LI status ", e, "OTPCDetailsAdapter", 6);
                    return;
                }
            case 1:
                try {
                    String groupId2 = json.getString("groupId");
                    OTPublishersHeadlessSDK sdk2 = adapter.m;
                    String toggleColor2 = adapter.z;
                    sdk2.updatePurposeConsent(groupId2, isChecked);
                    b event2 = new b(7);
                    event2.b = groupId2;
                    event2.c = isChecked ? 1 : 0;
                    adapter.v.a(event2);
                    Context context2 = adapter.j_2;
                    SwitchCompat toggle2 = subGroupViewHolder.consentToggle;
                    g.N(context2, toggle2, toggleColor2, isChecked ? adapter.A : adapter.B);
                    return;
                } catch (JSONException e2) {
                    k.j("Error while updating consent status ", e2, "OTPCDetailsAdapter", 6);
                    return;
                }
            // Any byte other than 0 or 1, for example 2, repeats the consent path with the same
            // event 7 but hands consentToggleNonIab to g.N instead of consentToggle.
            default:
                try {
                    String groupId3 = json.getString("groupId");
                    OTPublishersHeadlessSDK sdk3 = adapter.m;
                    String toggleColor3 = adapter.z;
                    sdk3.updatePurposeConsent(groupId3, isChecked);
                    b event3 = new b(7);
                    event3.b = groupId3;
                    event3.c = isChecked ? 1 : 0;
                    adapter.v.a(event3);
                    Context context3 = adapter.j_2;
                    SwitchCompat toggle3 = subGroupViewHolder.consentToggleNonIab;
                    g.N(context3, toggle3, toggleColor3, isChecked ? adapter.A : adapter.B);
                    return;
                } catch (JSONException e3) {
                    k.j("Error while updating consent status ", e3, "OTPCDetailsAdapter", 6);
                    return;
                }
        }
    }
}
