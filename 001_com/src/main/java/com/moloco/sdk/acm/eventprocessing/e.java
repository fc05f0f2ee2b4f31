package com.moloco.sdk.acm.eventprocessing;

import android.content.Context;
import android.content.res.Configuration;

import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory;
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper;

import unnamed.PreferenceStore;

import org.json.JSONObject;

/**
 * The consent library's stored consent as the single-letter view models read it (made with variant
 * 13): whether a preference center group's consent is on; the UI mode the entries take.
 */
public class e {
    private final Context context;
    /** The consent store (a PreferenceStore over the CMP default-user file). */
    public final Object b_3;

    public e(Context context, byte variant) {
        this.context = context.getApplicationContext();
        b_3 = new PreferenceStore(this.context, ".OT_CMP_DEFAULT_USER", 0);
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

    // The entries: the UI mode and the IAB template.

    /**
     * The UI mode the consent screens take: 101 on a TV (the configuration's UI mode type is television), else
     * 102; kept as OT_UI_MODE_TYPE, which CmpPrefsHelper.isTvMode reads.
     */
    public int c(Context context) {
        int modeType = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        int mode = modeType == Configuration.UI_MODE_TYPE_TELEVISION ? 101 : 102;
        CmpPrefsHelper.setUiModeType(context, mode);
        return mode;
    }

    /** Whether the stored banner data's template is IAB TCF 2 (templateType IAB2V2). */
    public boolean X() {
        String banner = ((PreferenceStore) b_3).getPreferences().getString("OT_CMP_BANNER_DATA", "");
        try {
            JSONObject appConfig = new JSONObject(banner == null || banner.isEmpty() ? "{}" : banner).optJSONObject("appConfig");
            return appConfig != null && "IAB2V2".equalsIgnoreCase(appConfig.optString("templateType"));
        } catch (Exception ignored) {
            return false;
        }
    }
}
