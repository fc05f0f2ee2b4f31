package com.lansano.otpublishers.headless.Public;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lansano.otpublishers.headless.Internal.Helper.UcpHandler;
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.StringUtils;
import com.lansano.otpublishers.headless.Internal.profile.ProfileIdHelper;
import com.lansano.otpublishers.headless.Public.DataModel.OTCustomConfigurator;
import com.lansano.otpublishers.headless.Public.DataModel.OTProfileSyncParams;
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.lansano.otpublishers.headless.Public.Response.OTResponse;
import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils;
import com.lansano.otpublishers.headless.cmp.CmpDataStore;
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper;
import com.lansano.otpublishers.headless.cmp.api.CmpApiClient;
import com.lansano.otpublishers.headless.cmp.api.ConsentApiClient;
import com.lansano.otpublishers.headless.cmp.api.NetworkRequestHandler;
import com.lansano.otpublishers.headless.cmp.consent.ConsentStatusManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import puzzle.merge.hotel.empire.R;

/**
 * The consent library's entry point without UI. startSDK binds the profile, then fetches the
 * domain's banner (with its universal consent purposes), preference-center and vendor data (at the
 * proxy domain the consent_proxy_domain setting names) and stores them; saveConsent records a choice locally and uploads it as WorkManager
 * work. The start's fetch and storage run on the library's one worker thread, and its callback
 * comes on that thread; the app posts what it does with an answer to its main thread.
 */
public class OTPublishersHeadlessSDK {
    private static final String TAG = "OTPublishersHeadlessSDK";

    private final Context context;
    /** Holds choices made group by group until they are saved; dropped when the stored data changes. */
    private ConsentStatusManager statusManager;
    /** The universal consent as stored (OT_CMP_UCP_CONSENT_STATUS) with the UCP sheet's choices since; saveConsent stores it. */
    private JSONObject pendingUcpConsent;
    private final OTVendorUtils otVendorUtils = new OTVendorUtils();

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void enableCMPFlow(boolean enable) {
        CmpPrefsHelper.setCmpFlow(enable);
    }

    public void startSDK(final String domainUrl, final String domainId, final String languageCode,
                         final OTSdkParams params, final OTCallback callback) {
        ConsentApiClient.EXECUTOR.execute(() -> {
            try {
                OTProfileSyncParams sync = params != null ? params.getProfileSyncParams() : null;
                if (sync != null && !StringUtils.isNullOrEmpty(sync.getIdentifier())) {
                    new ProfileIdHelper(context).bindProfile(sync.getIdentifier());
                }
                context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
                        .edit()
                        .putString("OTT_DOMAIN", domainId)
                        .putString("OTT_BLOBLOCATION", domainUrl)
                        .putString("OTT_LANG_CODE", languageCode)
                        .commit();
                OTCustomConfigurator.setProxyDomain(context.getString(R.string.consent_proxy_domain));
                CmpApiClient holder = new CmpApiClient(context);
                String data = NetworkRequestHandler.fetchBannerData(holder, CmpPrefsHelper.fallbackValue);
                if (data.isEmpty()) {
                    throw new IOException("no banner data");
                }
                // The domain's universal consent purposes come with its banner data.
                if (new JSONObject(data).has("ucPurposesData")) {
                    new CmpDataStore(context).saveUcpData(data);
                }
                // So does its layout direction (bannerUIData.general.useRTL).
                CmpPrefsHelper.saveUseRtlFlag(context, new JSONObject(data).optJSONObject("bannerUIData"));
                NetworkRequestHandler.fetchCmpData(this, holder, "PC", CmpPrefsHelper.fallbackValue);
                NetworkRequestHandler.fetchCmpData(this, holder, "VL", CmpPrefsHelper.fallbackValue);
                reply(callback, true, new OTResponse("OT_SUCCESS", 200, "SDK started", data));
            } catch (Exception e) {
                OTLogger.log(TAG, 6, "startSDK failed: " + e);
                reply(callback, false, new OTResponse("OT_ERROR", 101, "SDK start failed: " + e.getMessage(), null));
            }
        });
    }

    /**
     * "... - Allow All" consents to every known group and SDK, "... - Reject All" to none; any other
     * interaction saves the choices made group by group.
     */
    public void saveConsent(String interactionType) {
        CmpPrefsHelper.placeholderValue = interactionType;
        if (interactionType.endsWith("Allow All")) {
            statusManager().updateAllConsentStatuses(1, false);
        } else if (interactionType.endsWith("Reject All")) {
            statusManager().updateAllConsentStatuses(0, false);
        } else {
            statusManager().updateAllConsentStatuses(-1, true);
        }
        if (pendingUcpConsent != null) {
            new CmpDataStore(context).saveConsentData("{\"storageKeys\":{\"OT_UCPConsents\":" + pendingUcpConsent + "}}", false);
        }
        new ConsentApiClient(context).sendConsent(interactionType, CmpPrefsHelper.fallbackValue, true, true);
    }

    public String getCurrentActiveProfile() {
        return new ProfileIdHelper(context).getActiveProfileId();
    }

    /** Makes a registered profile active; an unknown one fails. */
    public void switchUserProfile(final String profileId, final OTCallback callback) {
        ConsentApiClient.EXECUTOR.execute(() -> {
            ProfileIdHelper profiles = new ProfileIdHelper(context);
            if (profileId == null || !profiles.isKnownProfile(profileId)) {
                reply(callback, false, new OTResponse("OT_ERROR", 102, "Profile not found: " + profileId, null));
                return;
            }
            profiles.activate(profileId);
            synchronized (this) {
                statusManager = null;
            }
            reply(callback, true, new OTResponse("OT_SUCCESS", 200, "Switched to profile " + profileId, null));
        });
    }

    public void updatePurposeConsent(String groupId, boolean consent) {
        try {
            statusManager().getPendingGroupConsent().put(groupId, consent);
        } catch (Exception e) {
            OTLogger.log(TAG, 6, "updatePurposeConsent failed: " + e);
        }
    }

    public void updateSDKConsentStatus(String sdkId, boolean consent) {
        statusManager().updateSDKConsentStatus(sdkId, consent);
    }

    /** The pending or stored consent status of the group, -1 when unknown. */
    public int getPurposeConsentLocal(String groupId) {
        try {
            return statusManager().getGroupStatus(groupId);
        } catch (Exception e) {
            OTLogger.log(TAG, 6, "getPurposeConsentLocal failed: " + e);
            return -1;
        }
    }

    /** The pending or stored legitimate-interest status of the group, -1 when unknown. */
    public int getPurposeLegitInterestLocal(String groupId) {
        ConsentStatusManager manager = statusManager();
        if (manager.getPendingLegitInterest().has(groupId)) {
            return manager.getPendingLegitInterest().optBoolean(groupId) ? 1 : 0;
        }
        return manager.getLegitInterestStatusMap().optInt(groupId, -1);
    }

    public void updatePurposeLegitInterest(String groupId, boolean consent) {
        try {
            statusManager().getPendingLegitInterest().put(groupId, consent);
        } catch (Exception e) {
            OTLogger.log(TAG, 6, "updatePurposeLegitInterest failed: " + e);
        }
    }

    public JSONObject getPendingUcpConsent() throws JSONException {
        if (pendingUcpConsent == null) {
            String stored = new CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").getPreferences().getString("OT_CMP_UCP_CONSENT_STATUS", "");
            pendingUcpConsent = StringUtils.isNullOrEmpty(stored) ? new JSONObject() : new JSONObject(stored);
        }
        return pendingUcpConsent;
    }

    /** Holds the UCP sheet's choices; they are saved through this instance. */
    public UcpHandler getUcpHandler() {
        return new UcpHandler(this);
    }

    /** The stored data changed: statuses are read again on next use. */
    public void reInitiateLocalVariable() {
        statusManager = null;
    }

    /** The stored vendor lists changed; vendor statuses are read from them, so only statuses are reloaded. */
    public void reInitVendorArray() {
        statusManager = null;
    }

    private synchronized ConsentStatusManager statusManager() {
        if (statusManager == null) {
            statusManager = new ConsentStatusManager(context);
        }
        return statusManager;
    }

    private void reply(final OTCallback callback, final boolean success, final OTResponse response) {
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onSuccess(response);
        } else {
            callback.onFailure(response);
        }
    }

    // Vendor lists (consent UI, vendor screens)

    /** The vendor lists the vendor screens show. */
    public OTVendorUtils getOtVendorUtils() {
        return otVendorUtils;
    }

    /**
     * The stored vendor list of a type ("iab", "google" or "general"), each vendor under its id with
     * its status fields; null when none is stored.
     */
    public JSONObject getVendorListUI(String vendorListMode) {
        String stored = vendorPreferences().getString(vendorListKey(vendorListMode), "");
        try {
            return StringUtils.isNullOrEmpty(stored) ? null : new JSONObject(stored);
        } catch (JSONException e) {
            OTLogger.log(TAG, 6, "getVendorListUI failed: " + e);
            return null;
        }
    }

    /**
     * One vendor of the list of the type; an IAB vendor's purpose, feature and data category ids
     * come as objects with their id and name (from the vendor data's lists), as the details show them.
     */
    public JSONObject getVendorDetails(String vendorListMode, String vendorId) {
        JSONObject vendors = getVendorListUI(vendorListMode);
        JSONObject vendor = vendors != null ? vendors.optJSONObject(vendorId) : null;
        return vendor != null && "iab".equals(vendorListMode) ? withNames(vendor) : vendor;
    }

    private JSONObject withNames(JSONObject vendor) {
        try {
            String lists = vendorPreferences().getString("OT_CMP_PURPOSE_LIST_FOR_VENDOR_DETAILS", "");
            JSONObject names = StringUtils.isNullOrEmpty(lists) ? new JSONObject() : new JSONObject(lists);
            String categories = vendorPreferences().getString("OT_CMP_DATA_DECLARATION_CATEGORIES", "");
            names.put("dataDeclaration", StringUtils.isNullOrEmpty(categories) ? new JSONObject() : new JSONObject(categories));
            String[][] fields = {{"purposes", "purposes"}, {"legIntPurposes", "purposes"}, {"features", "features"},
                    {"specialFeatures", "specialFeatures"}, {"specialPurposes", "specialPurposes"}, {"dataDeclaration", "dataDeclaration"}};
            for (String[] field : fields) {
                JSONArray ids = vendor.optJSONArray(field[0]);
                JSONObject list = names.optJSONObject(field[1]);
                if (ids == null) {
                    continue;
                }
                JSONArray named = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    String id = String.valueOf(ids.get(i));
                    JSONObject item = list != null ? list.optJSONObject(id) : null;
                    named.put(new JSONObject().put("id", id).put("name", item != null ? item.optString("name", id) : id));
                }
                vendor.put(field[0], named);
            }
        } catch (JSONException e) {
            OTLogger.log(TAG, 6, "vendor details names failed: " + e);
        }
        return vendor;
    }

    public JSONObject getVendorDetails(int vendorId) {
        return getVendorDetails("iab", String.valueOf(vendorId));
    }

    /** Stores the vendor's consent in its list, which the next consent upload sends. */
    public void updateVendorConsent(String vendorListMode, String vendorId, boolean consent) {
        updateVendorStatus(vendorListMode, vendorId, "general".equals(vendorListMode) ? "toggleStatus" : "consentStatus", consent);
    }

    public void updateVendorConsent(String vendorId, boolean consent) {
        updateVendorConsent("iab", vendorId, consent);
    }

    public void updateVendorLegitInterest(String vendorListMode, String vendorId, boolean legitInterest) {
        updateVendorStatus(vendorListMode, vendorId, "legIntStatus", legitInterest);
    }

    public void updateVendorLegitInterest(String vendorId, boolean legitInterest) {
        updateVendorLegitInterest("iab", vendorId, legitInterest);
    }

    private void updateVendorStatus(String vendorListMode, String vendorId, String statusKey, boolean on) {
        JSONObject vendors = getVendorListUI(vendorListMode);
        JSONObject vendor = vendors != null ? vendors.optJSONObject(vendorId) : null;
        if (vendor == null) {
            OTLogger.log(TAG, 5, "No " + vendorListMode + " vendor " + vendorId);
            return;
        }
        try {
            vendor.put(statusKey, on ? 1 : 0);
        } catch (JSONException e) {
            OTLogger.log(TAG, 6, "updateVendorStatus failed: " + e);
            return;
        }
        vendorPreferences().edit().putString(vendorListKey(vendorListMode), vendors.toString()).apply();
    }

    private SharedPreferences vendorPreferences() {
        return new CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").getPreferences();
    }

    private static String vendorListKey(String vendorListMode) {
        if ("google".equals(vendorListMode)) {
            return "OT_CMP_ACTIVE_GOOGLE_VL";
        }
        return "general".equals(vendorListMode) ? "OT_CMP_ACTIVE_GENERAL_VL" : "OT_CMP_ACTIVE_VL";
    }

    /** Closes the consent screens shown in the activity (its dialogs tagged "OT_..."). */
    public void dismissUI(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            String tag = fragment.getTag();
            if (fragment instanceof DialogFragment && tag != null && tag.startsWith("OT_")) {
                ((DialogFragment) fragment).dismiss();
            }
        }
    }

    /** The pending or stored consent status of the SDK, -1 when unknown. */
    public int getSDKConsentStatusLocal(String sdkId) {
        ConsentStatusManager manager = statusManager();
        if (manager.getPendingSdkConsent().has(sdkId)) {
            return manager.getPendingSdkConsent().optBoolean(sdkId) ? 1 : 0;
        }
        return manager.getSdkIdsMap().optInt(sdkId, -1);
    }

    // The mobile preference center and SDK list

    /** Drops the group and SDK choices made since the last save. */
    public void resetUpdatedConsent() {
        statusManager = null;
    }

    /** The stored preference center data; null before the SDK started. */
    public JSONObject getPreferenceCenterData() {
        String data = vendorPreferences().getString("OT_CMP_PC_DATA", "");
        try {
            return StringUtils.isNullOrEmpty(data) ? null : new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }
}
