/*
 * Computes, from cached server data and stored consent preferences, a numeric reason code telling
 * whether the consent banner must be shown, or -1 when it need not be. The constructor resolves
 * one SharedPreferences instance into the preferences field, based on CmpUtils.useCmpFlow and
 * i.L(context). isReconsentRequired and the after-sync step of getBannerStatus read that field,
 * while the other steps of getBannerStatus resolve their own stores by the same rules on every
 * call. getBannerStatus runs an ordered chain of checks and returns the first code that applies,
 * so earlier reasons win over later ones.
 */
package com.lansano.otpublishers.headless.Internal.Models;

import android.content.Context;

import com.appsflyer.internal.k;
import com.moloco.sdk.acm.eventprocessing.e;
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i;
import com.lansano.otpublishers.headless.Internal.Helper.ModificationGuard;
import com.lansano.otpublishers.headless.Internal.InternalUtils;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences;
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PreferenceStore;

/**
 * Decides whether the consent banner has to be shown, and why.
 */
public final class ShowBannerChecker {

    /**
     * Kept for the lookups in getBannerStatus, which open preference files and build
     * ModificationGuard instances from it on every call.
     */
    public final android.content.Context context;
    /**
     * Resolved once in the constructor and never reassigned; it is the store read by
     * isReconsentRequired and by the all-purposes-updated-after-sync step.
     */
    public final android.content.SharedPreferences preferences;

    /**
     * Creates a checker and resolves the appropriate SharedPreferences instance
     * based on CMP flow and multi-profile configuration.
     */
    public ShowBannerChecker(android.content.Context context) {
        this.context = context;
        boolean multiProfileEnabled = false;
        android.content.SharedPreferences profilePreferences = null;
        DualSharedPreferences dualPreferences = null;
        // The default-user file is always opened first because the active profile id is read from
        // it in both multi-profile branches.
        android.content.SharedPreferences defaultPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);

        OTLogger.logError("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");

        // Three outcomes: CMP flow with i.L(context) true takes the store returned by i.d;
        // i.L(context) true without CMP flow wraps the default store in a DualSharedPreferences
        // keyed by the active profile id; otherwise the default store is kept.
        if (CmpUtils.useCmpFlow && i.L(context)) {
            multiProfileEnabled = true;
            // A missing active profile id comes back as an empty string and is passed on
            // unchanged.
            String profileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
            profilePreferences = i.d(context, profileId, defaultPreferences, profileId);
        } else if (i.L(context)) {
            multiProfileEnabled = true;
            String profileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
            dualPreferences = new DualSharedPreferences(context, defaultPreferences, profileId, (byte) 1);
        }

        // multiProfileEnabled is only true when i.L(context) returned true, and the first branch
        // also requires useCmpFlow, so this picks profilePreferences exactly when that branch ran;
        // for example useCmpFlow false with i.L true gives dualPreferences.
        if (!CmpUtils.useCmpFlow || !multiProfileEnabled) {
            preferences = multiProfileEnabled ? dualPreferences : defaultPreferences;
        } else {
            preferences = profilePreferences;
        }
    }

    /**
     * Returns a status code indicating why the consent banner should be shown.
     *
     * <ul>
     *   <li>{@code -1} – no reason to show the banner was found</li>
     *   <li>{@code 101} – no consent has been given yet</li>
     *   <li>{@code 102} – the server's LastReconsentDate is newer than the saved consent</li>
     *   <li>{@code 103} – the saved consent is older than ReconsentFrequencyDays</li>
     *   <li>{@code 104} – the IAB TC string consent has expired</li>
     *   <li>{@code 105} – IAB consent was marked as expired during profile sync</li>
     *   <li>{@code 106} – the saved isServiceSpecific value is false</li>
     *   <li>{@code 107} – profile was synced but not all purposes were updated after sync</li>
     *   <li>{@code 109} – IAB region and the user has not given consent there before</li>
     *   <li>{@code 111} – group configuration changed</li>
     * </ul>
     *
     * @param geoResponse configuration holding ReconsentFrequencyDays, may be null
     * @return status code
     * @throws org.json.JSONException if the JSON structure is unexpected
     */
    public int getBannerStatus(org.json.JSONObject geoResponse) throws org.json.JSONException {
        // Nothing cached means there is no rule to evaluate, so -1 is returned before any JSON
        // parsing; a non-empty but malformed string makes the JSONObject constructor throw
        // JSONException.
        String rawOTData = new e(context, (byte) 13).S();
        if (InternalUtils.isEmpty(rawOTData)) {
            return -1;
        }
        JSONObject otData = new JSONObject(rawOTData);

        android.content.SharedPreferences lastIABPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
        OTLogger.logError("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
        android.content.SharedPreferences lastIABProfilePreferences = null;
        DualSharedPreferences lastIABDualPreferences = null;
        boolean multiProfile = false;
        // Same three-way store resolution as the constructor, repeated here so the IAB timestamp
        // below is read from the store matching the current flow.
        if (CmpUtils.useCmpFlow && i.L(context)) {
            multiProfile = true;
            String activeProfileId = lastIABPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
            lastIABProfilePreferences = i.d(context, activeProfileId, lastIABPreferences, activeProfileId);
        } else {
            if (i.L(context)) {
                multiProfile = true;
                String activeProfileId = lastIABPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                lastIABDualPreferences = new DualSharedPreferences(context, lastIABPreferences, activeProfileId, (byte) 1);
            }
        }
        android.content.SharedPreferences ottProfileSyncPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
        if (CmpUtils.useCmpFlow && i.L(context)) {
            String activeProfileId = ottProfileSyncPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
            i.t(context, activeProfileId, ottProfileSyncPreferences, activeProfileId);
        } else if (i.L(context)) {
            String profileId = ottProfileSyncPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
            k.h(context, "com.lansano.otpublishers.headless.preference.OTT_USER_", ottProfileSyncPreferences, profileId);
        }
        // Stays -1 when the chosen store has no TC-string timestamp; that value is passed to
        // InternalUtils.checkConsentExpiry in both the shown-banner path and the fallback path.
        long lastIabConsentUpdateTime = -1;
        if (((CmpUtils.useCmpFlow && multiProfile) ? lastIABProfilePreferences
                : (multiProfile) ? lastIABDualPreferences : lastIABPreferences)
                .contains("OT_IAB_TC_STR_LAST_UPDATED_IN_MILLISECONDS")) {
            android.content.SharedPreferences lastIABActivePreferences = (CmpUtils.useCmpFlow && multiProfile) ? lastIABProfilePreferences :
                    (multiProfile) ? lastIABDualPreferences : lastIABPreferences;
            lastIabConsentUpdateTime = lastIABActivePreferences
                    .getLong("OT_IAB_TC_STR_LAST_UPDATED_IN_MILLISECONDS", -1);
        }
        // Every reason code is only reachable when ShowAlertNotice is present and true; otherwise
        // control falls through to the final -1.
        if (otData.has("ShowAlertNotice")) {
            if (otData.getBoolean("ShowAlertNotice")) {
                OTLogger.log("ShowBanner", 4, "Geolocation Status: Show Banner is enabled for current geolocation rule.");
// If last cached response holds a LastReconsentDate then validated it against last given consent timestamp.
                if (isReconsentRequired(otData)) {
                    return 102;
                }

                // Resolves the store holding OTT_LAST_GIVEN_CONSENT by the same flow rules,
                // replacing the default store with the profile or dual store before the value is
                // read.
                android.content.SharedPreferences reconsentLastGivenPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
                OTLogger.logError("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
                android.content.SharedPreferences profileReconsentPreferences = null;
                DualSharedPreferences dualReconsentPreferences = null;
                boolean reconsentHasProfile = false;
                if (CmpUtils.useCmpFlow && i.L(context)) {
                    reconsentHasProfile = true;
                    String activeProfileId = reconsentLastGivenPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                    profileReconsentPreferences = i.d(context, activeProfileId, reconsentLastGivenPreferences, activeProfileId);
                } else {
                    if (i.L(context)) {
                        reconsentHasProfile = true;
                        String activeProfileId = reconsentLastGivenPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                        dualReconsentPreferences = new DualSharedPreferences(context, reconsentLastGivenPreferences, activeProfileId, (byte) 1);
                    }
                }
                android.content.SharedPreferences reconsentProfileSyncPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
                if (CmpUtils.useCmpFlow && i.L(context)) {
                    String activeProfileId = reconsentProfileSyncPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                    i.t(context, activeProfileId, reconsentProfileSyncPreferences, activeProfileId);
                } else if (i.L(context)) {
                    String profileId = reconsentProfileSyncPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                    k.h(context, "com.lansano.otpublishers.headless.preference.OTT_USER_", reconsentProfileSyncPreferences, profileId);
                }
                // Mirrors the constructor: the profile store only under CMP flow, the dual store
                // without it, and the default file when neither was built.
                if (CmpUtils.useCmpFlow && reconsentHasProfile) {
                    reconsentLastGivenPreferences = profileReconsentPreferences;
                } else if (reconsentHasProfile) {
                    reconsentLastGivenPreferences = dualReconsentPreferences;
                }
                // Defaults to "0" when the key is absent; "0" and empty both mean no consent was
                // given, so the frequency check is skipped.
                String lastCachedConsentGivenDate = reconsentLastGivenPreferences
                        .getString("OTT_LAST_GIVEN_CONSENT", "0");

                if (lastCachedConsentGivenDate != null && !InternalUtils.isEmpty(lastCachedConsentGivenDate) &&
                        !"0".equals(lastCachedConsentGivenDate)) {

                    // A stored value that is not a decimal long makes parseLong throw
                    // NumberFormatException, which is not caught here.
                    final long lastConsentGivenUserTime = Long.parseLong(lastCachedConsentGivenDate);
                    // Wall-clock time is used, so a device clock earlier than the saved timestamp
                    // gives a negative difference that stays below any threshold of zero or more.
                    long currentTime = System.currentTimeMillis();

                    long timeDifference = currentTime - lastConsentGivenUserTime;
                    // Whole days, truncated by integer division: consent saved 864,000,000 ms ago
                    // gives 10 days, and 9.9 days gives 9.
                    int daysDifference = (int) (timeDifference / (24 * 60 * 60 * 1000));

                    // Needs geoResponse non-null with the key present; a ReconsentFrequencyDays of
                    // 7 and a difference of 10 days gives 10 >= 7, so 103 is returned. If the key
                    // holds a value optInt cannot convert, the fallback 0 makes any saved consent
                    // match.
                    if (geoResponse != null
                            && geoResponse.has("ReconsentFrequencyDays")
                            && daysDifference >= geoResponse.optInt("ReconsentFrequencyDays", 0)) {
                        final ModificationGuard modificationGuard = new ModificationGuard(context);

                        // getJSONArray throws JSONException when Groups is absent, which aborts
                        // the whole call instead of returning 103.
                        modificationGuard.applyConsent(otData.getJSONArray("Groups"), new org.json.JSONObject(), false);

                        OTLogger.log("ShowBanner", 4, "Enabled auto re-consent because the last given consent has been expired.");
                        return 103;
                    }
                }

                // Checked after the frequency rule, so 103 wins when both apply; by short-circuit
                // evaluation isIabRegion is only consulted when checkConsentExpiry returns true,
                // and lastIabConsentUpdateTime may still be -1 here.
                if (InternalUtils.checkConsentExpiry(otData.getJSONArray("Groups"), geoResponse, lastIabConsentUpdateTime, context) && InternalUtils.isIabRegion(context)) {
                    OTLogger.log("ShowBanner", 4, "Enabled auto re-consent because the last given consent has been expired for IAB tcstring.");
                    return 104;
                }

                // Another per-flow store resolution, this time for the isServiceSpecific flag.
                android.content.SharedPreferences iABServiceSpecificPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
                OTLogger.logError("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
                android.content.SharedPreferences iABServiceSpecificProfilePreferences = null;
                DualSharedPreferences iABServiceSpecificDualPreferences = null;
                boolean iabServiceHasProfile = false;
                if (CmpUtils.useCmpFlow && i.L(context)) {
                    iabServiceHasProfile = true;
                    String activeProfileId = iABServiceSpecificPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                    iABServiceSpecificProfilePreferences = i.d(context, activeProfileId, iABServiceSpecificPreferences, activeProfileId);
                } else {
                    if (i.L(context)) {
                        iabServiceHasProfile = true;
                        String activeProfileId = iABServiceSpecificPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                        iABServiceSpecificDualPreferences = new DualSharedPreferences(context, iABServiceSpecificPreferences, activeProfileId, (byte) 1);
                    }
                }
                android.content.SharedPreferences iabServiceProfileSyncPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
                if (CmpUtils.useCmpFlow && i.L(context)) {
                    String activeProfileId = iabServiceProfileSyncPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                    i.t(context, activeProfileId, iabServiceProfileSyncPreferences, activeProfileId);
                } else if (i.L(context)) {
                    String profileId = iabServiceProfileSyncPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                    k.h(context, "com.lansano.otpublishers.headless.preference.OTT_USER_", iabServiceProfileSyncPreferences, profileId);
                }
                // Defaults to true, so a store that never recorded the flag cannot produce 106;
                // only an explicitly saved false does.
                boolean isServiceSpecific = ((CmpUtils.useCmpFlow && iabServiceHasProfile) ? iABServiceSpecificProfilePreferences
                        : iabServiceHasProfile ? iABServiceSpecificDualPreferences : iABServiceSpecificPreferences)
                        .getBoolean("isServiceSpecific", true);
                if (!isServiceSpecific) {
                    OTLogger.log("ShowBanner",
                            4,
                            "Saved isServiceSpecific = " + isServiceSpecific);
                    final ModificationGuard modificationGuard = new ModificationGuard(context);

                    // As in the frequency branch, a missing Groups array throws JSONException here
                    // rather than returning 106.
                    modificationGuard.applyConsent(otData.getJSONArray("Groups"), new org.json.JSONObject(), false);
                    OTLogger.log("ShowBanner",
                            5,
                            "Enabling Re-consent as last user consent was computed with isServiceSpecific value " +
                                    "as FALSE, which is no longer valid");
                    return 106;
                }
                // From here on the constructor-resolved store is used rather than a freshly
                // resolved one.
                android.content.SharedPreferences iabAllPurposesUpdatedAfterSyncPreferences = this.preferences;
                String allPurposesUpdatedAfterSync = iabAllPurposesUpdatedAfterSyncPreferences.getString(
                        "OTT_PROFILE_ALL_PURPOSES_UPDATED_AFTER_SYNC", "");
                boolean allPurposesUpdatedAfterSyncValue = false;
                // Empty means never recorded and is treated as false; parseBoolean also yields
                // false for any text other than "true" ignoring case.
                if (!InternalUtils.isEmpty(allPurposesUpdatedAfterSync)) {
                    allPurposesUpdatedAfterSyncValue = Boolean.parseBoolean(allPurposesUpdatedAfterSync);
                }
                i.n(4, "Saved allPurposesUpdatedAfterSync = ", "ShowBanner", allPurposesUpdatedAfterSyncValue);
                // No UI is needed when all purposes were updated after the profile sync
                if (allPurposesUpdatedAfterSyncValue) {
                    return -1;
                } else {
                    // allPurposesUpdatedAfterSync is false
                    String lastGivenConsentValue = iabAllPurposesUpdatedAfterSyncPreferences.getString("OTT_LAST_GIVEN_CONSENT", "0");
                    // An empty value counts as no consent; a non-numeric value throws
                    // NumberFormatException.
                    long lastGivenConsent = InternalUtils.isEmpty(lastGivenConsentValue) ? 0L : Long.parseLong(lastGivenConsentValue);

                    // Codes 101, 105 and 107 are only possible when no consent timestamp is
                    // stored; with a timestamp the path goes on to the 109 and 111 checks.
                    if (lastGivenConsent == 0) {
                        // Only a profile-sync string that parses as true leads to the 105 and 107
                        // checks; an absent, empty or other value returns 101 directly.
                        String profileSync = iabAllPurposesUpdatedAfterSyncPreferences.getString("OTT_PROFILE_SYNC_PROFILE_STRING", null);
                        if (!InternalUtils.isEmpty(profileSync) && Boolean.parseBoolean(profileSync)) {
                            android.content.SharedPreferences iabConsentExpiredSyncPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
                            OTLogger.logError("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
                            android.content.SharedPreferences iabConsentExpiredSyncProfilePreferences = null;
                            DualSharedPreferences iabConsentExpiredSyncDualPreferences = null;
                            boolean iabConsentExpiredSyncHasProfile = false;
                            if (CmpUtils.useCmpFlow && i.L(context)) {
                                iabConsentExpiredSyncHasProfile = true;
                                String activeProfileId = iabConsentExpiredSyncPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                                iabConsentExpiredSyncProfilePreferences = i.d(context, activeProfileId, iabConsentExpiredSyncPreferences, activeProfileId);
                            } else if (i.L(context)) {
                                iabConsentExpiredSyncHasProfile = true;
                                String activeProfileId = iabConsentExpiredSyncPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                                iabConsentExpiredSyncDualPreferences = new DualSharedPreferences(context, iabConsentExpiredSyncPreferences, activeProfileId, (byte) 1);
                            }
                            android.content.SharedPreferences iabConsentExpiredSyncProfileSyncPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
                            if (CmpUtils.useCmpFlow && i.L(context)) {
                                String activeProfileId = iabConsentExpiredSyncProfileSyncPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                                i.t(context, activeProfileId, iabConsentExpiredSyncProfileSyncPreferences, activeProfileId);
                            } else if (i.L(context)) {
                                String profileId = iabConsentExpiredSyncProfileSyncPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                                k.h(context, "com.lansano.otpublishers.headless.preference.OTT_USER_", iabConsentExpiredSyncProfileSyncPreferences, profileId);
                            }
                            if (CmpUtils.useCmpFlow && iabConsentExpiredSyncHasProfile) {
                                iabConsentExpiredSyncPreferences = iabConsentExpiredSyncProfilePreferences;
                            } else if (iabConsentExpiredSyncHasProfile) {
                                iabConsentExpiredSyncPreferences = iabConsentExpiredSyncDualPreferences;
                            }
                            // 105 takes precedence over 107 when the profile sync marked IAB
                            // consent as expired; contains guards the read so a missing key never
                            // counts.
                            if (iabConsentExpiredSyncPreferences.contains("OT_PROFILE_SYNC_IAB_CONSENT_EXPIRED")
                                    && iabConsentExpiredSyncPreferences.getBoolean("OT_PROFILE_SYNC_IAB_CONSENT_EXPIRED", false)) {
                                return 105;
                            } else if (!InternalUtils.isEmpty(allPurposesUpdatedAfterSync) &&
                                    !Boolean.parseBoolean(allPurposesUpdatedAfterSync)) {
                                return 107;
                            }
                            return 101;
                        } else {
                            return 101;
                        }
                    } else {
// Last Consent was given, No need to consider OTT_PROFILE_SYNC_PROFILE_STRING in this case
                        if (InternalUtils.isIabRegion(context) && i.R(context)) {
                            OTLogger.log("ShowBanner", 4, "IAB region: Showing UI as user has not given consent in IAB region previously");
                            return 109;
                        } else {
                            android.content.SharedPreferences iabGroupChangedPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
                            OTLogger.log("OTCMP", 6, "OTT_DEFAULT_USER called with cmp flow, check the flow");
                            android.content.SharedPreferences iabGroupChangedProfilePreferences = null;
                            DualSharedPreferences iabGroupChangedDualPreferences = null;
                            boolean iabMultiProfileFlag = false;
                            // Unlike the other lookups, the multi-profile choice here depends on
                            // k.k over the OT_ENABLE_MULTI_PROFILE key of a PreferenceStore: under
                            // CMP flow the ".OT_CMP_DEFAULT_USER" store is checked and a match
                            // builds a DualSharedPreferences with (byte) 0; otherwise the store
                            // named for the current flow is checked and a match builds one with
                            // (byte) 1.
                            if (CmpUtils.useCmpFlow &&
                                    k.k(Boolean.FALSE, new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
                                            .getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                                iabMultiProfileFlag = true;
                                String activeProfileId = iabGroupChangedPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                                OTLogger.log("OTCMP", 3, "activeprofileId = " + activeProfileId);
                                iabGroupChangedProfilePreferences = new DualSharedPreferences(context, iabGroupChangedPreferences, activeProfileId, (byte) 0);
                            } else {
                                String multiProfilePrefName = (CmpUtils.useCmpFlow ? ".OT_CMP_DEFAULT_USER" : "OTT_DEFAULT_USER");
                                if (k.k(Boolean.FALSE, new PreferenceStore(context, multiProfilePrefName, Context.MODE_PRIVATE)
                                        .getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                                    iabMultiProfileFlag = true;
                                    String activeProfileId = iabGroupChangedPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                                    iabGroupChangedDualPreferences = new DualSharedPreferences(context, iabGroupChangedPreferences, activeProfileId, (byte) 1);
                                }
                            }
                            // When neither check matched, the default-user store itself is read.
                            if (CmpUtils.useCmpFlow && iabMultiProfileFlag) {
                                iabGroupChangedPreferences = iabGroupChangedProfilePreferences;
                            } else if (iabMultiProfileFlag) {
                                iabGroupChangedPreferences = iabGroupChangedDualPreferences;
                            }
                            // Defaults to false, so a store without the flag ends in -1.
                            if (iabGroupChangedPreferences.getBoolean("OT_HAS_GROUP_CONFIG_CHANGED", false)) {
                                OTLogger.log("ShowBanner", 4, "Showing UI as change in group configuration detected");
                                return 111;
                            }

                            return -1;
                        }
                    }
                }
            } else {
                OTLogger.log("ShowBanner", 4, "Geolocation Status: Show Banner is disabled for current geolocation rule.");
            }
        }

        // Reached when ShowAlertNotice is absent or false; optJSONArray passes null instead of
        // throwing when Groups is missing, and the outcome of the check does not change the
        // returned -1.
        InternalUtils.checkConsentExpiry(otData.optJSONArray("Groups"), geoResponse, lastIabConsentUpdateTime, context);

        return -1;
    }

    /**
     * Returns true when the server's LastReconsentDate is newer than the consent saved in the
     * preferences field, or, when no consent is saved, newer than the stored re-consent date.
     * Example: server 2000 and saved consent 1500 gives true; saved consent 0 with stored date
     * 1000 gives true; saved consent 0 with stored date -1 gives false.
     */
    public boolean isReconsentRequired(JSONObject otData) throws JSONException {
        if (otData.has("LastReconsentDate")) {
            String parsedReconsentDate = null;
            // toString lets both numeric and string JSON values be parsed; a JSON null leaves the
            // string null and the comparison is skipped.
            if (!otData.isNull("LastReconsentDate")) {
                parsedReconsentDate = otData.get("LastReconsentDate").toString();
            }
            if (!InternalUtils.isEmpty(parsedReconsentDate) && !otData.isNull("LastReconsentDate")) {
                // A value that is not a decimal long, such as a formatted date, makes parseLong
                // throw NumberFormatException.
                final long lastReconsentDateFromServer = Long.parseLong(parsedReconsentDate);

                // Read from the constructor-resolved store, so it follows the same flow selection
                // as the rest of the class.
                String userConsentSavedValue = preferences.getString("OTT_LAST_GIVEN_CONSENT", "0");
                final long userConsentSaved = InternalUtils.isEmpty(userConsentSavedValue) ? 0L :
                        Long.parseLong(userConsentSavedValue);

                // Defaults to "-1", the same sentinel used below for an empty value, which
                // disables the second comparison.
                String lastReconsentDate = preferences.getString("OTT_LAST_RE_CONSENT_DATE", String.valueOf(-1L));
                long lastReconsentDateLong;
                if (InternalUtils.isEmpty(lastReconsentDate)) {
                    OTLogger.log(
                            "ShowBanner",
                            4,
                            "Last re-consent date not initialized, it will be set once OT SDK initialized."
                    );
                    lastReconsentDateLong = -1L;
                } else {
                    lastReconsentDateLong = Long.parseLong(lastReconsentDate);
                }

                // 0L means no user consent has been saved yet
                if (userConsentSaved != 0L && lastReconsentDateFromServer > userConsentSaved) {
                    OTLogger.log(
                            "ShowBanner",
                            4,
                            "Reconsent Status: Show Banner is enabled for current geolocation rule and user consent is "
                                    + "older than lastReconsentDateFromServer"
                    );
                    return true;
                } else if (userConsentSaved == 0L && lastReconsentDateLong != -1L
                        && lastReconsentDateFromServer > lastReconsentDateLong) {
                    OTLogger.log(
                            "ShowBanner",
                            4,
                            "Reconsent Status: Show Banner is enabled for current geolocation rule and previous "
                                    + "lastReconsentDateFromServer is"
                                    + " older than lastReconsentDateFromServer"
                    );
                    return true;
                }

            }
        }
        // Also the result when LastReconsentDate is absent, null or empty, or when neither
        // comparison holds, including equal timestamps, since both use strict greater-than.
        return false;
    }
}
