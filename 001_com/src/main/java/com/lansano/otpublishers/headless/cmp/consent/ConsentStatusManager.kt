/*
 * Keeps group, legitimate-interest and SDK consent statuses as JSON maps from id to integer,
 * loaded from the ".OT_CMP_DEFAULT_USER" preferences when the object is built. Changes are first
 * staged as booleans in the pending maps and become stored statuses only when
 * updateAllConsentStatuses runs. That method writes the maps back to preferences and passes
 * ConsentChangeNotifier the ids whose value changed. getGroupStatus reads staged values before
 * stored ones, and applySubGroupConsent walks a subgroup array and pushes consent or legitimate
 * interest into the headless SDK object.
 */
package com.lansano.otpublishers.headless.cmp.consent

import android.content.Context
import android.content.SharedPreferences

import com.lansano.otpublishers.headless.Internal.Helper.ConsentChangeNotifier
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogger
import com.lansano.otpublishers.headless.Internal.Helper.SdkGroupResolver
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * This class will manage group and SDK consent statuses.
 */
class ConsentStatusManager(ctx: Context) {

    /**
     * Staged group decisions as id to boolean; they are read by getGroupStatus and applied by
     * updateAllConsentStatuses, which does not clear them.
     */
    var pendingGroupConsent: JSONObject = JSONObject()
    var pendingLegitInterest: JSONObject = JSONObject()
    /**
     * Stored group statuses as id to integer, where 1 means consent granted and 0 means denied.
     */
    var consentStatusMap: JSONObject = JSONObject()
    var legitInterestStatusMap: JSONObject = JSONObject()
    var alwaysActiveSdks: JSONObject = JSONObject()
    /**
     * Staged SDK decisions, filled only through updateSDKConsentStatus.
     */
    val pendingSdkConsent: JSONObject = JSONObject()
    var sdkIdsMap: JSONObject = JSONObject()
    var alwaysActiveGroups: JSONObject = JSONObject()
    val context = ctx
    val sharedPreferences: SharedPreferences?

    init {
        pendingGroupConsent = JSONObject()
        pendingLegitInterest = JSONObject()
        sharedPreferences = CmpPreferenceFactory(ctx, ".OT_CMP_DEFAULT_USER").getSharedPreferences()
        // initialize consent status map on launch for later use
        val mSharedPreferences = CmpPreferenceFactory(ctx, ".OT_CMP_DEFAULT_USER").getSharedPreferences()

        // A missing or empty stored string leaves the map empty, while malformed JSON makes
        // JSONObject throw out of the constructor.
        mSharedPreferences.getString("OT_CMP_CONSENT_STATUS_MAP", "")?.apply {
            if (this.isNotEmpty()) {
                consentStatusMap = JSONObject(this)
            }
        }
        mSharedPreferences.getString("OT_CMP_LI_STATUS_MAP", "")?.apply {
            if (this.isNotEmpty()) {
                legitInterestStatusMap = JSONObject(this)
            }
        }
        mSharedPreferences.getString("OT_CMP_SDK_IDS", "")?.apply {
            if (this.isNotEmpty()) {
                sdkIdsMap = JSONObject(this)
            }
        }
        mSharedPreferences.getString("OT_CMP_ALWAYS_ACTIVE_GROUPS", "")?.apply {
            if (this.isNotEmpty()) {
                alwaysActiveGroups = JSONObject(this)
            }
        }
        mSharedPreferences.getString("OT_CMP_ALWAYS_ACTIVE_SDKS", "")?.apply {
            if (this.isNotEmpty()) {
                alwaysActiveSdks = JSONObject(this)
            }
        }
    }
    /**
     * Returns purposes consent status from
     * 1. pending consent list
     * 2. from stored consent map
     * 3. default -1
     */
    @Throws(JSONException::class)
    fun getGroupStatus(groupId: String): Int {
        // A staged value wins over the stored one, so staged {"g": true} yields 1 even when the
        // stored map says 0; a non-boolean staged value reads as false and yields 0.
        if (pendingGroupConsent.has(groupId)) {
            return if(pendingGroupConsent.optBoolean(groupId)) 1 else 0
        }

        // Returns -1 when the group is neither staged nor stored; getInt throws JSONException when
        // the stored value is not numeric.
        return if (consentStatusMap.has(groupId)) {
            consentStatusMap.getInt(groupId)
        } else {
            -1
        }
    }

    /**
     * Without pending consent, every key already in the group, legitimate-interest and SDK maps is
     * set to status, and no new keys are added; with pending consent, the staged booleans are
     * copied in as 1 or 0.
     */
    fun updateAllConsentStatuses(status: Int, isPendingConsent: Boolean) {
        val groupsUpdated = JSONObject()
        val sdkIdsUpdated = JSONObject()
        if (!isPendingConsent) {
            for (key in consentStatusMap.keys()) {
                if (consentStatusMap.has(key) && consentStatusMap.getInt(key) != status) {
                    // Only groups whose stored value differs are reported, so setting 1 over an
                    // existing 1 sends no notification.
                    groupsUpdated.put(key, status)
                }
                consentStatusMap.put(key, status)
            }
            for (key in legitInterestStatusMap.keys()) {
                legitInterestStatusMap.put(key, status)
            }
            for (key in sdkIdsMap.keys()) {
                if (sdkIdsMap.has(key) && sdkIdsMap.getInt(key) != status) {
                    sdkIdsUpdated.put(key, status)
                }
                sdkIdsMap.put(key, status)
            }
        } else {
            for (key in pendingGroupConsent.keys()) {
                val status = if (pendingGroupConsent.optBoolean(key, false)) 1 else 0
                // A key that was not stored before is written but not reported as changed.
                if (consentStatusMap.has(key) && consentStatusMap.getInt(key) != status) {
                    groupsUpdated.put(key, status)
                }
                consentStatusMap.put(key, status)
            }

            // Legitimate-interest changes are persisted but never passed to the notifier.
            for (key in pendingLegitInterest.keys()) {
                val status = if (pendingLegitInterest.optBoolean(key, false)) 1 else 0
                legitInterestStatusMap.put(key, status)
            }

            for (key in pendingSdkConsent.keys()) {
                val status = if (pendingSdkConsent.optBoolean(key, false)) 1 else 0
                if (sdkIdsMap.has(key) && sdkIdsMap.getInt(key) != status) {
                    sdkIdsUpdated.put(key, status)
                }
                sdkIdsMap.put(key, status)
            }
        }

        // When sharedPreferences is null nothing is persisted, yet the notifications below still
        // fire; apply() writes asynchronously.
        sharedPreferences?.edit()?.apply {
            // store consent status map
            putString("OT_CMP_CONSENT_STATUS_MAP", consentStatusMap.toString())
            // save li status map
            putString("OT_CMP_LI_STATUS_MAP", legitInterestStatusMap.toString())
            putString("OT_CMP_SDK_IDS", sdkIdsMap.toString())
        }?.apply()
        val consentChangeNotifier = ConsentChangeNotifier(context)
        consentChangeNotifier.notifyGroupChanges(groupsUpdated)
        consentChangeNotifier.notifySdkChanges(sdkIdsUpdated)

    }

    /**
     * Update the consent status of an SDK.
     * @param sdkId [String] SDK ID to update the consent for.
     * @param consent [Boolean] [true] to update consent status to Active , else update it to Inactive.
     */
    fun updateSDKConsentStatus(sdkId: String, consent: Boolean) {
        // Ids missing from sdkIdsMap, or marked always active, are silently ignored; the value
        // stays staged until updateAllConsentStatuses runs with isPendingConsent true.
        if (sdkIdsMap.has(sdkId) && !alwaysActiveSdks.has(sdkId)) {
            pendingSdkConsent.put(sdkId, consent)
            OTLogger.log(
                "OTCMP",
                3,
                "updateSDKConsentStatus: $consent for $sdkId , $pendingSdkConsent"
            )
        }
    }

    /**
     * Iterates through subgroups to apply consent
     */
    @Throws(JSONException::class)
    fun applySubGroupConsent(
        subGroups: JSONArray,
        isAlwaysActive: Boolean,
        isLegitimate: Boolean,
        headlessSDK: OTPublishersHeadlessSDK,
    ) {
        subGroups.let {
            for (index in 0 until it.length()) {
                val subGroup = it.getJSONObject(index)
                // A subgroup counts as active unless consentToggleStatus is 2 or consentStatus is
                // negative; missing fields read as 0, so {"consentToggleStatus":2} is inactive but
                // {} is active.
                val isSgActive = ((subGroup.optInt("consentToggleStatus") != 2) &&
                        (subGroup.optInt("consentStatus") > -1))
                val groupId = subGroup.getString("groupId")
                if (!isLegitimate) {
                    if (isSgActive) {
                        // The isAlwaysActive flag is passed as the consent value for the subgroup
                        // and for each of its SDKs.
                        headlessSDK.updatePurposeConsent(groupId, isAlwaysActive)
                        val sdkList = SdkGroupResolver(context).getSdkIdsForGroup(groupId)
                        OTLogger.log("OneTrust", 4, "SDKs of group : ${groupId} is $sdkList")
                        for (index in 0 until sdkList.length()) {
                            // A failure on one SDK entry is logged and the loop moves on to the
                            // next.
                            try {
                                sdkList.get(index).toString().apply {
                                    headlessSDK.updateSDKConsentStatus(this, isAlwaysActive)
                                }
                            } catch (e: JSONException) {
                                ErrorLogger.logError(e, StringBuilder("Error in setting group sdk status "), "OneTrust", 6)
                            }
                        }
                    }

                } else {
                    val status = headlessSDK.getPurposeLegitInterestLocal(groupId)
                    // Legitimate interest is updated only when the local status is not negative.
                    if (status >= 0) {
                        headlessSDK.updatePurposeLegitInterest(groupId, isAlwaysActive)
                    }
                }
            }
        }
    }
}
