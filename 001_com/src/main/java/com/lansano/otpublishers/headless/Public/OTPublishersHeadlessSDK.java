package com.lansano.otpublishers.headless.Public;

import android.content.Context;

import com.lansano.otpublishers.headless.Internal.Helper.UcpHandler;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.StringUtils;
import com.lansano.otpublishers.headless.Internal.profile.ProfileIdHelper;
import com.lansano.otpublishers.headless.Public.DataModel.OTCustomConfigurator;
import com.lansano.otpublishers.headless.Public.DataModel.OTProfileSyncParams;
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory;
import com.lansano.otpublishers.headless.Public.Response.OTResponse;
import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils;
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper;
import com.lansano.otpublishers.headless.cmp.api.CmpApiClient;
import com.lansano.otpublishers.headless.cmp.api.ConsentApiClient;
import com.lansano.otpublishers.headless.cmp.api.NetworkRequestHandler;
import com.lansano.otpublishers.headless.cmp.consent.ConsentStatusManager;
import com.lansano.otpublishers.headless.cmp.consent.VendorConsentStore;

import java.io.IOException;

import org.json.JSONObject;

import puzzle.merge.hotel.empire.R;

/**
 * The consent library's entry point without UI. startSDK binds the profile, then fetches the
 * domain's banner, preference-center and vendor data (at the proxy domain the consent_proxy_domain
 * setting names) and stores them; saveConsent records a choice locally and uploads it as WorkManager
 * work. The start's fetch and storage run on the library's one worker thread, and its callback
 * comes on that thread; the app posts what it does with an answer to its main thread.
 */
public class OTPublishersHeadlessSDK {
    private static final String TAG = "OTPublishersHeadlessSDK";

    private final Context context;
    /** Holds choices made group by group until they are saved; dropped when the stored data changes. */
    private ConsentStatusManager statusManager;

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void enableCMPFlow(boolean enable) {
        CmpPrefsHelper.isCmpFlow = enable;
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
                NetworkRequestHandler.fetchCmpData(this, holder, "PC", CmpPrefsHelper.fallbackValue);
                NetworkRequestHandler.fetchCmpData(this, holder, "VL", CmpPrefsHelper.fallbackValue);
                reply(callback, true, new OTResponse("OT_SUCCESS", 200, "OneTrust SDK started", data));
            } catch (Exception e) {
                OTLogger.log(TAG, 6, "startSDK failed: " + e);
                reply(callback, false, new OTResponse("OT_ERROR", 101, "OneTrust SDK start failed: " + e.getMessage(), null));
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
            saveVendorConsent(1);
        } else if (interactionType.endsWith("Reject All")) {
            statusManager().updateAllConsentStatuses(0, false);
            saveVendorConsent(0);
        } else {
            statusManager().updateAllConsentStatuses(-1, true);
            saveVendorConsent(null);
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
            statusManager = null;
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
        vendorStore = null;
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

    // Consent UI part 2: the vendor lists and vendor details screens, and the preference center's reset.

    /** Holds the vendor choices made since the last save; dropped when the stored vendor lists change. */
    private VendorConsentStore vendorStore;
    private OTVendorUtils otVendorUtils;

    private synchronized VendorConsentStore vendorStore() {
        if (vendorStore == null) {
            vendorStore = new VendorConsentStore(context);
        }
        return vendorStore;
    }

    private void saveVendorConsent(Integer allStatus) {
        try {
            vendorStore().save(allStatus);
        } catch (Exception e) {
            OTLogger.log(TAG, 6, "saving vendor consent failed: " + e);
        }
    }

    /** The vendor list of the type ("iab", "general" or "google") with the choices made since the last save; null when none is stored. */
    public JSONObject getVendorListUI(String type) {
        try {
            return vendorStore().getVendorList(type);
        } catch (Exception e) {
            OTLogger.log(TAG, 6, "getVendorListUI failed: " + e);
            return null;
        }
    }

    /** One vendor of the list of the type, as getVendorListUI has it; null when unknown. */
    public JSONObject getVendorDetails(String type, String vendorId) {
        try {
            return vendorStore().getVendor(type, vendorId);
        } catch (Exception e) {
            OTLogger.log(TAG, 6, "getVendorDetails failed: " + e);
            return null;
        }
    }

    public void updateVendorConsent(String type, String vendorId, boolean consent) {
        vendorStore().update(type, vendorId, false, consent);
    }

    public void updateVendorLegitInterest(String type, String vendorId, boolean legitInterest) {
        vendorStore().update(type, vendorId, true, legitInterest);
    }

    /** Drops the group, SDK and vendor choices made since the last save. */
    public void resetUpdatedConsent() {
        statusManager = null;
        vendorStore().reset();
    }

    /** The pending or saved consent of the group: 1 given, 0 denied, -1 unknown. */
    public int getPurposeConsentLocal(String groupId) {
        try {
            return statusManager().getGroupStatus(groupId);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The pending or saved consent of the SDK: 1 given, 0 denied, -1 unknown. */
    public int getConsentStatusForSDKId(String sdkId) {
        ConsentStatusManager manager = statusManager();
        if (manager.getPendingSdkConsent().has(sdkId)) {
            return manager.getPendingSdkConsent().optBoolean(sdkId) ? 1 : 0;
        }
        return manager.getSdkIdsMap().optInt(sdkId, -1);
    }

    public synchronized OTVendorUtils getOtVendorUtils() {
        if (otVendorUtils == null) {
            otVendorUtils = new OTVendorUtils();
        }
        return otVendorUtils;
    }

    /** The stored preference center data; null before the SDK started. */
    public JSONObject getPreferenceCenterData() {
        String data = new CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").getPreferences().getString("OT_CMP_PC_DATA", "");
        try {
            return StringUtils.isNullOrEmpty(data) ? null : new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }
}
