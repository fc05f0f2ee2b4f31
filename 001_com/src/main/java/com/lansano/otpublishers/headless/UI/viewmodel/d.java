/*
 * Builds the list of SDK entries shown with their consent states, and publishes whether any of
 * them is still in state 2. c() takes group JSON from one of two places: the stored CMP
 * preferences when j.a_4 is set, or the preference center data of the SDK instance d. It narrows
 * that JSON by the ids held in q, turns each entry into a g and filters by the text in k_2. It
 * then posts the result to r and calls e(), which derives t from r. d() runs the ids in q, or p as
 * a fallback, through c.I.
 */
package com.lansano.otpublishers.headless.UI.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper;
import com.lansano.otpublishers.headless.Internal.Helper.ActiveProfileHelper;
import com.lansano.otpublishers.headless.Internal.Helper.SdkGroupResolver;
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences;
import com.lansano.otpublishers.headless.Internal.Helper.h;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.UI.DataModels.g;
import com.lansano.otpublishers.headless.UI.DataModels.j;
import com.lansano.otpublishers.headless.Internal.ConsentPrefsReader;
import com.lansano.otpublishers.headless.Internal.Helper.ProfilePreferenceHelper;
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.lifecycle.AndroidViewModel;
import java.util.Arrays;
import java.util.Collections;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import unnamed.PreferenceStore;

public final class d extends AndroidViewModel {
    /**
     * SDK instance the non-CMP path of c() reads; while it is null that path returns without
     * posting anything.
     */
    public OTPublishersHeadlessSDK d;
    public String f;
    public String g;
    public String h_2;
    public boolean i_2;
    public String j_2;
    /**
     * Checked by d(): an id for which c.I returns false makes d() return true.
     */
    public final com.moloco.sdk.acm.eventprocessing.e c;
    public boolean e;
    /**
     * Text the names are filtered by in c(); the empty string set here disables the filter.
     */
    public String k_2;
    public final SdkGroupResolver l;
    public final com.lansano.otpublishers.headless.cmp.consent.ConsentStatusManager m;
    public final ArrayList n;
    public final LinkedHashMap o;
    /**
     * Fallback ids for d() when q holds no ids.
     */
    public String[] p;
    /**
     * Selected ids: d() checks them and c() passes them to h.a to narrow the groups.
     */
    public final MutableLiveData q;
    public final MutableLiveData r;
    /**
     * Latest list built by c(); e() reads it to compute t.
     */
    public final MutableLiveData s;
    public final MutableLiveData t;

    /**
     * q and r start with an empty list, so d() and e() find a value before c() has ever run.
     */
    public d(Application application, com.moloco.sdk.acm.eventprocessing.e eventProcessor) {
        super(application);
        c = eventProcessor;
        e = true;
        k_2 = "";
        l = new SdkGroupResolver(application);
        m = new com.lansano.otpublishers.headless.cmp.consent.ConsentStatusManager(application);
        n = new ArrayList<>();
        o = new LinkedHashMap<>();
        p = new String[0];
        q = new MutableLiveData(Collections.emptyList());
        r = new MutableLiveData(Collections.emptyList());
        s = new MutableLiveData();
        t = new MutableLiveData();
    }

    /**
     * Returns true as soon as one id fails c.I, and false when every id passes or there are no ids
     * at all.
     */
    public final boolean d() {
        LiveData selected = this.q;
        Collection activeIds = (Collection) selected.getValue();
        List ids;
        // A null or empty q falls back to p; with q empty and p = {"a","b"}, c.I is asked about
        // "a" and then "b".
        if (activeIds != null && !activeIds.isEmpty()) {
            ids = (List) selected.getValue();
        } else {
            ids = Arrays.asList(p);
        }
        int size = ids.size();
        for (int index = 0; index < size; index++) {
            String id = (String) ids.get(index);
            if (!c.I(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any failure, including a JSONException from malformed stored JSON, escapes through rethrow
     * without being wrapped; r and t then keep their old values.
     */
    public final void c() {
        try {
            Context ctx = getApplication();

            // Each of the next four blocks reads OT_ACTIVE_PROFILE_ID from a default-user
            // preference file, with the empty string when it is absent. Depending on j.a_4 and
            // i.L(ctx), it hands that id to i.d or builds a preferences wrapper from it.
            SharedPreferences firstDefaultPrefs = ctx.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
            OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
            if (CmpUtils.useCmpFlow && ActiveProfileHelper.isMultiProfileEnabled(ctx)) {
                String activeProfile = firstDefaultPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                new DualSharedPreferences(ctx, firstDefaultPrefs, activeProfile);
            } else if (ActiveProfileHelper.isMultiProfileEnabled(ctx)) {
                SharedPreferences profilePrefs = ProfilePreferenceHelper.getPreferences(ctx, firstDefaultPrefs.getString("OT_ACTIVE_PROFILE_ID", ""),
                        new StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_"), 0);
                new DualSharedPreferences(firstDefaultPrefs, profilePrefs);
            }

            SharedPreferences secondDefaultPrefs = ctx.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
            OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
            if (CmpUtils.useCmpFlow && ActiveProfileHelper.isMultiProfileEnabled(ctx)) {
                String activeProfile = secondDefaultPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                new DualSharedPreferences(ctx, secondDefaultPrefs, activeProfile);
            } else if (ActiveProfileHelper.isMultiProfileEnabled(ctx)) {
                String activeProfile = secondDefaultPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                new DualSharedPreferences(ctx, secondDefaultPrefs, activeProfile, (byte) 1);
            }

            SharedPreferences cmpDefaultPrefs = ctx.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
            if (CmpUtils.useCmpFlow && ActiveProfileHelper.isMultiProfileEnabled(ctx)) {
                String activeProfile = cmpDefaultPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                new DualSharedPreferences(ctx, cmpDefaultPrefs, activeProfile);
            } else if (ActiveProfileHelper.isMultiProfileEnabled(ctx)) {
                String activeProfile = cmpDefaultPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                new DualSharedPreferences(ctx, cmpDefaultPrefs, activeProfile, (byte) 1);
            }

            SharedPreferences thirdDefaultPrefs = ctx.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
            OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
            if (CmpUtils.useCmpFlow && ActiveProfileHelper.isMultiProfileEnabled(ctx)) {
                String activeProfile = thirdDefaultPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                new DualSharedPreferences(ctx, thirdDefaultPrefs, activeProfile);
            } else if (ActiveProfileHelper.isMultiProfileEnabled(ctx)) {
                SharedPreferences profilePrefs = ProfilePreferenceHelper.getPreferences(ctx, thirdDefaultPrefs.getString("OT_ACTIVE_PROFILE_ID", ""),
                        new StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_"), 0);
                new DualSharedPreferences(thirdDefaultPrefs, profilePrefs);
            }

            new JSONArray();
            JSONArray activeGroups;
            if (CmpUtils.useCmpFlow) {
                new JSONObject();
                new JSONObject();
                SharedPreferences cmpPrefs = ctx.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
                boolean cmpFlow = CmpUtils.useCmpFlow;
                SharedPreferences cmpProfilePrefs;
                SharedPreferences legacyProfilePrefs;
                boolean multiProfile;
                // pick the profile-specific preferences when multi-profile is enabled
                resolve: {
                    // The CMP branch builds the (byte) 0 variant of the wrapper and leaves resolve
                    // early. Every other case falls through to the (byte) 1 variant below, or to
                    // no wrapper when k.k returns false.
                    if (cmpFlow) {
                        SharedPreferences storePrefs = (cmpFlow ? new PreferenceStore(ctx, ".OT_CMP_DEFAULT_USER", 0)
                                : new PreferenceStore(ctx, "OTT_DEFAULT_USER", 0)).getPreferences();
                        if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, storePrefs, "OT_ENABLE_MULTI_PROFILE")) {
                            String activeProfile = cmpPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                            OTLogger.c("activeprofileId = " + activeProfile);
                            cmpProfilePrefs = new DualSharedPreferences(ctx,
                                    cmpPrefs, activeProfile, (byte) 0);
                            multiProfile = true;
                            legacyProfilePrefs = null;
                            break resolve;
                        }
                    }
                    SharedPreferences storePrefs = (CmpUtils.useCmpFlow ? new PreferenceStore(ctx, ".OT_CMP_DEFAULT_USER", 0)
                            : new PreferenceStore(ctx, "OTT_DEFAULT_USER", 0)).getPreferences();
                    if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, storePrefs, "OT_ENABLE_MULTI_PROFILE")) {
                        String activeProfile = cmpPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                        legacyProfilePrefs = new DualSharedPreferences(ctx,
                                cmpPrefs, activeProfile, (byte) 1);
                        multiProfile = true;
                        cmpProfilePrefs = null;
                    } else {
                        multiProfile = false;
                        cmpProfilePrefs = null;
                        legacyProfilePrefs = null;
                    }
                }
                // When multiProfile is false, cmpPrefs stays the plain OT_CMP_DEFAULT_USER file
                // read above.
                if (CmpUtils.useCmpFlow && multiProfile) {
                    cmpPrefs = cmpProfilePrefs;
                } else if (multiProfile) {
                    cmpPrefs = legacyProfilePrefs;
                }
                String storedStatus = ConsentPrefsReader.getString(cmpPrefs, "OT_CMP_CONSENT_STATUS_MAP", null, cmpPrefs);
                String liStatusMap = cmpPrefs.getString("OT_CMP_LI_STATUS_MAP", null);
                // Parsing these stored strings makes malformed JSON throw here, before the groups
                // are read; absent or empty values are skipped.
                if (storedStatus != null && storedStatus.length() != 0) {
                    new JSONObject(storedStatus);
                }
                if (liStatusMap != null && liStatusMap.length() != 0) {
                    new JSONObject(liStatusMap);
                }
                activeGroups = new JSONArray();
                // An absent or empty OT_CMP_PC_GROUPS leaves activeGroups empty, so an empty list
                // gets posted.
                String storedGroups = cmpPrefs.getString("OT_CMP_PC_GROUPS", "");
                if (storedGroups != null && storedGroups.length() != 0) {
                    activeGroups = new JSONArray(storedGroups);
                }
            } else {
                OTPublishersHeadlessSDK sdkInstance = d;
                if (sdkInstance == null) {
                    // Both early returns leave r and t untouched and skip e().
                    return;
                }
                JSONObject pcData = sdkInstance.getPreferenceCenterData();
                if (pcData == null) {
                    return;
                }
                JSONArray fallback = new JSONArray();
                try {
                    // Data without a usable "Groups" array is treated as having no groups.
                    activeGroups = pcData.getJSONArray("Groups");
                } catch (Exception ignored) {
                    activeGroups = fallback;
                }
            }

            JSONArray filtered = h.a(activeGroups, (List) j.j(q));

            // Each sdkId is passed to this resolver, which is bound to this view model under the
            // name getConsentStatus; its integer result is mapped to the state stored in g.
            ArrayList targetList = new ArrayList<>();
            int size = filtered.length();
            for (int index = 0; index < size; index++) {
                JSONObject obj = filtered.getJSONObject(index);
                String sdkId = j.r("SdkId", "-1", obj);
                int status = getConsentStatus(sdkId);
                String name = j.r("Name", "", obj);
                String description = null;
                // description stays null when the entry has no "Description" string.
                try {
                    description = obj.getString("Description");
                } catch (Exception ignored) {
                }
                // consent status 0 maps to 2, 1 maps to 1, anything else to 3
                int state = status != 0 ? status != 1 ? 3 : 1 : 2;
                targetList.add(new g(sdkId, name, description, state));
            }

            // keep only items whose name matches the search text, ignoring case
            if (k_2.length() > 0) {
                // The filter builds a new list, so with k_2 empty the whole unfiltered targetList
                // is posted.
                ArrayList matched = new ArrayList<>();
                int count = targetList.size();
                int position = 0;
                while (position < count) {
                    Object item = targetList.get(position);
                    position++;
                    if (StringsKt.contains(((g) item).b, k_2, true)) {
                        matched.add(item);
                    }
                }
                targetList = matched;
            }

            // r has to be set before e() runs, because e() derives t from the value of r.
            r.setValue(targetList);
            e();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Posts true to t unless some item in r has state 2; an empty list gives true, states [1,3]
     * give true and [1,2] give false.
     */
    public final void e() {
        Iterable groups = (Iterable) j.j(r);
        boolean allConsented = true;
        // Iterables that are not Collections cannot be checked for emptiness up front, so they
        // always go straight to the iterator.
        if (!(groups instanceof Collection) || !((Collection) groups).isEmpty()) {
            Iterator iterator = groups.iterator();
            while (iterator.hasNext()) {
                if (((g) iterator.next()).d == 2) {
                    allConsented = false;
                    break;
                }
            }
        }
        t.setValue(allConsented);
    }

    // rethrows checked exceptions such as JSONException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    /** The SDK's consent as d (or, without it, the stored data) has it: 1 given, 0 denied, -1 unknown. */
    public final int getConsentStatus(String sdkId) {
        return (d != null ? d : new OTPublishersHeadlessSDK(getApplication())).getSDKConsentStatusLocal(sdkId);
    }
}
