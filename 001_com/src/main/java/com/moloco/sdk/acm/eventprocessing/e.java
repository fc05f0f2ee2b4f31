package com.moloco.sdk.acm.eventprocessing;

import android.content.Context;

import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory;

import org.json.JSONObject;

/**
 * The consent library's stored consent as the single-letter view models read it (made with variant
 * 13): whether a preference center group's consent is on.
 */
public class e {
    private final Context context;

    public e(Context context, byte variant) {
        this.context = context.getApplicationContext();
    }

    /** Whether the group's saved consent is on (1) or the group is always active. */
    public boolean I(String groupId) {
        android.content.SharedPreferences prefs = new CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").getPreferences();
        try {
            JSONObject statuses = new JSONObject(prefs.getString("OT_CMP_CONSENT_STATUS_MAP", "{}"));
            JSONObject alwaysActive = new JSONObject(prefs.getString("OT_CMP_ALWAYS_ACTIVE_GROUPS", "{}"));
            return statuses.optInt(groupId, -1) == 1 || alwaysActive.has(groupId);
        } catch (Exception ignored) {
            return false;
        }
    }
}
