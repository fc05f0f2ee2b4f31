package com.moloco.sdk.xenoss.sdkdevkit.android.core.services

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Patterns
import com.appsflyer.internal.k
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.moloco.sdk.acm.eventprocessing.EventProcessor
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.publisher.nativead.OneTrustConsentManager
import com.moloco.sdk.internal.services.bidtoken.BidTokenTask
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaAdContext
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.DataModels.j
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.PostRequestTask
import unnamed.PreferenceStore
import unnamed.RequestHeaders
import unnamed.TransportHttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.Locale
import java.util.UUID

/**
 * Appends suffix straight after message with no separator; a null suffix is logged as the text
 * null, because Kotlin's String plus turns null into that text.
 */
fun logDebug(message: String, suffix: String?, tag: String, code: Int) {
    OTLogger.d(tag, code, message + suffix)
}

/**
 * The exception is appended through its toString, so the log line shows both the exception class
 * and its message after the given text.
 */
fun logJsonError(message: String, e: JSONException, tag: String, code: Int) {
    OTLogger.d(tag, code, message + e)
}

/**
 * Writes all three server objects in one editor batch. Each nullable object goes through Kotlin's
 * toString, so a null argument is stored as the literal text null, not as a removed key.
 */
fun saveUcPurposesServerData(
    sb: PreferenceStore,
    purposesData: JSONObject?,
    topicData: JSONObject?,
    customPrefOptionsData: JSONObject?
) {
    // The inner apply is Kotlin's scope function that fills the editor; the trailing apply() is
    // the SharedPreferences call that saves the batch asynchronously, so a reader on another
    // thread may briefly see older values.
    sb.getPreferences().edit().apply {
        this.putString("OT_UC_PURPOSES_PURPOSE_SERVER_DATA", purposesData.toString())
        this.putString("OT_UC_PURPOSES_TOPIC_SERVER_DATA", topicData.toString())
        this.putString("OT_UC_PURPOSES_CUSTOM_PREF_OPTIONS_SERVER_DATA", customPrefOptionsData.toString())
    }.apply()
}

/**
 * Derives default consent for parent groups from their subgroups and saves the result. The groups
 * come from the "Groups" array of the JSON text passed as otPublishersHeadlessSDK, the saved map
 * from OTT_CONSENT_STATUS, and culture domain data from the store resolved for the active profile.
 * setDefaultConsentForGroups edits the saved map in place, the legitimate-interest pass runs only
 * when both sdkLevelOptOutFlag and the banner's PAllowLI are true, and the map is written back
 * last. Any JSONException raised here ends the method before that write, so nothing is saved.
 */
fun applyDefaultConsentStatus(
    otPublishersHeadlessSDK: String,
    sdkLevelOptOutFlag: Boolean,
    bannerData: JSONObject?,
    sb: PreferenceStore,
    context: Context
) {

    // The default "{}" makes a first run parse to an empty map; getInt in
    // setDefaultConsentForGroups then throws for the first parent group, and that function catches
    // and logs it itself.
    val consentStatus = sb.getPreferences()
        .getString("OTT_CONSENT_STATUS", "{}")

    try {
        val jsonConsentStatusSaved = JSONObject(consentStatus)
        // getJSONArray throws when "Groups" is absent, which sends control straight to the catch
        // at the end and skips every later step.
        val otConsentGroups = JSONObject(otPublishersHeadlessSDK).getJSONArray("Groups")
        // A null bannerData gives false; banner data that exists but lacks PAllowLI makes
        // getBoolean throw, which aborts the whole method through the outer catch.
        val showPartnerLiToggle = bannerData?.getBoolean("PAllowLI") ?: false
        val defaultUserPref = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
            0
        )
        OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow")

        var cmpProfilePref: SharedPreferences? = null
        var profilePref: SharedPreferences? = null
        var isMultiProfile = true
        // Three-way store choice: with j.a_4 true and the multi-profile flag reading "true" in any
        // case, Preferences.a is built with byte 0; with only the flag true it is built with byte
        // 1; otherwise isMultiProfile goes false and the shared default-user file is used. The
        // flag is read from ".OT_CMP_DEFAULT_USER" when j.a_4 is true, else from
        // "OTT_DEFAULT_USER".
        if (j.a_4 && isTrueString(
                (if (j.a_4) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                else PreferenceStore(context, "OTT_DEFAULT_USER", 0))
                    .getPreferences().getString("OT_ENABLE_MULTI_PROFILE", "false")
            )
        ) {
            val profileId = defaultUserPref.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.c("activeprofileId = $profileId")
            cmpProfilePref = com.lansano.otpublishers.headless.Internal.Preferences.a(
                context, defaultUserPref, profileId, 0.toByte()
            )
        } else if (isTrueString(
                (if (j.a_4) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                else PreferenceStore(context, "OTT_DEFAULT_USER", 0))
                    .getPreferences().getString("OT_ENABLE_MULTI_PROFILE", "false")
            )
        ) {
            val profileId = defaultUserPref.getString("OT_ACTIVE_PROFILE_ID", "")
            profilePref = com.lansano.otpublishers.headless.Internal.Preferences.a(
                context, defaultUserPref, profileId, 1.toByte()
            )
        } else {
            isMultiProfile = false
        }

        val cmpDefaultUserPref = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            0
        )
        if (j.a_4 && isTrueString(
                (if (j.a_4) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                else PreferenceStore(context, "OTT_DEFAULT_USER", 0))
                    .getPreferences().getString("OT_ENABLE_MULTI_PROFILE", "false")
            )
        ) {
            val profileId = cmpDefaultUserPref.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.c("activeprofileId = $profileId")
            // Opens the profile-scoped file whose name is the OT_CMP_USER. prefix followed by the
            // result of getProfilePreferences's suffix lookup for the active profile id.
            val profileScopedPref = getProfilePreferences(
                context,
                profileId,
                StringBuilder("com.lansano.otpublishers.headless.preference.OT_CMP_USER.")
            )
            cmpDefaultUserPref.edit()
            profileScopedPref.edit()
        } else if (isTrueString(
                (if (j.a_4) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                else PreferenceStore(context, "OTT_DEFAULT_USER", 0))
                    .getPreferences().getString("OT_ENABLE_MULTI_PROFILE", "false")
            )
        ) {
            val profileScopedPref = getProfilePreferences(
                context,
                cmpDefaultUserPref.getString("OT_ACTIVE_PROFILE_ID", ""),
                StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_")
            )
            cmpDefaultUserPref.edit()
            profileScopedPref.edit()
        }

        // The branches above assign exactly the variable this expression reads, so the !! never
        // meets null; a change to one condition must be made to both, or this line throws a
        // NullPointerException.
        val cultureDomainData =
            (if (j.a_4 && isMultiProfile) cmpProfilePref!! else if (isMultiProfile) profilePref!! else defaultUserPref)
                .getString("OTT_CULTURE_DOMAIN_DATA", "")

        // Stored culture domain data that fails to parse falls back to an empty object, so damaged
        // data is logged and the default-status pass still runs.
        val cultureDomainObj: JSONObject = if (!com.lansano.otpublishers.headless.Internal.a.p(cultureDomainData)) {
            try {
                JSONObject(cultureDomainData)
            } catch (e: JSONException) {
                OTLogger.d("OneTrust", 6, "error while returning culture domain data, err: " + e.message)
                JSONObject()
            }
        } else {
            JSONObject()
        }

        // Parent consent is derived only when at least one group is configured; with an empty
        // array the saved map is written back unchanged below.
        if (otConsentGroups != null && otConsentGroups.length() > 0) {
            setDefaultConsentForGroups(
                otConsentGroups,
                jsonConsentStatusSaved,
                context,
                cultureDomainObj
            )
            // Both flags must be true for the legitimate-interest pass, which keeps its own stored
            // object under OTT_IAB_CONSENTABLE_PURPOSES, separate from the consent map saved next.
            if (sdkLevelOptOutFlag && showPartnerLiToggle) {
                setDefaultLegIntStatus(
                    otConsentGroups,
                    MediaAdContext(context, 3.toByte(), false),
                    sb,
                    cultureDomainObj
                )
            }
        }
        // jsonConsentStatusSaved is the very object setDefaultConsentForGroups edited, so writing
        // its text persists every parent status derived above.
        sb.getPreferences().edit()
            .putString("OTT_CONSENT_STATUS", jsonConsentStatusSaved.toString())
            .apply()
    } catch (e: JSONException) {
        k.i("error while setting default status of parent category,err: ", e, "OneTrust")
    }
}

/**
 * The third argument is the key and jsonValue's text the value; the edit is applied
 * asynchronously.
 */
fun putJsonString(jsonValue: JSONObject, editor: SharedPreferences.Editor, cdnData: String) {
    editor.putString(cdnData, jsonValue.toString()).apply()
}

/**
 * Recomputes legitimate-interest status of parent IAB purposes from their subgroups. For each
 * group with SubGroups, the parent's current LI status and the subgroup-derived status are looked
 * up through vendorConsentUtils, then updateLegIntStatus writes the derived value into the
 * "purposeLegitimateInterests" object of the stored data. Stored data that lacks that object is
 * written back unchanged, and a JSONException stops the loop and skips the save.
 */
fun setDefaultLegIntStatus(
    otConsentGroups: JSONArray,
    vendorConsentUtils: MediaAdContext,
    sb: PreferenceStore,
    helperLocal: JSONObject
) {
    try {
        val consentData = sb.getPreferences()
            .getString("OTT_IAB_CONSENTABLE_PURPOSES", "")
        // Starts empty so that nothing stored still yields a valid object to write back at the
        // end.
        var jsonConsentObject = JSONObject()
        if (!com.lansano.otpublishers.headless.Internal.a.p(consentData)) {
            jsonConsentObject = JSONObject(consentData)
        }

        for (i in 0 until otConsentGroups.length()) {
            val jsonObject = otConsentGroups.getJSONObject(i)

            // Groups without SubGroups have nothing to derive from and keep their current LI
            // status.
            if (jsonObject.has("SubGroups")) {
                val updatedCategory = jsonObject.optString("CustomGroupId", "-1")
                val liStatus = vendorConsentUtils.getPurposeConsentStatus(
                    MediaAdContext.toPurposeId(updatedCategory),
                    "purposeLegitimateInterests", "active", sb, false, helperLocal
                )
                // An empty object is enough here: with isLegIntPurpose true and both helpers
                // non-null, computeGroupConsent reads each subgroup's status through
                // vendorConsentUtils and never looks in updatedJsonObj.
                val computedStatus = computeGroupConsent(
                    JSONObject(), liStatus, jsonObject, true, vendorConsentUtils, sb, helperLocal
                )
                // The parent's current LI status goes in as groupConsentStatus and the derived
                // value as subGroupConsentStatus, matching updateLegIntStatus's parameter order.
                updateLegIntStatus(liStatus, computedStatus, updatedCategory, jsonConsentObject)
            }
        }
        sb.getPreferences().edit()
            .putString("OTT_IAB_CONSENTABLE_PURPOSES", jsonConsentObject.toString())
            .apply()
    } catch (e: JSONException) {
        k.i("error while setting default LI status of parent category,err: ", e, "OneTrust")
    }
}

/**
 * Derives a parent status from its subgroups. A subgroup whose Status starts with "always" counts
 * toward both onConsent and alwaysActive; any other subgroup's status comes from the LI lookup or
 * from updatedJsonObj, with -1 for unknown. One status of 0 returns 0 at once. Otherwise the
 * parent keeps groupConsentStatus only when every subgroup is "always" (if any is) or every
 * subgroup is unknown (if none is), and gets 1 in all other cases. A group without a SubGroups key
 * throws JSONException.
 */
@Throws(JSONException::class)
fun computeGroupConsent(
    updatedJsonObj: JSONObject,
    groupConsentStatus: Int,
    jsonObject: JSONObject,
    isLegIntPurpose: Boolean,
    vendorConsentUtils: MediaAdContext?,
    sb: PreferenceStore?,
    helperLocal: JSONObject?
): Int {
    var onConsent = 0
    var alwaysActive = 0
    val subGroups = jsonObject.getJSONArray("SubGroups")

    for (j in 0 until subGroups.length()) {
        val subGroupsObject = subGroups.getJSONObject(j)
        val subGroupStatus = subGroupsObject.optString("Status", "")
        if (!subGroupStatus.startsWith("always")) {
            val updatedId = subGroupsObject.optString("CustomGroupId", "-1")

            // The LI lookup runs only when both helpers are present; setDefaultConsentForGroups
            // passes null for them, so its path reads statuses from the saved consent map by
            // subgroup id.
            val subGroupConsentStatus: Int =
                if (isLegIntPurpose && vendorConsentUtils != null && sb != null) {
                    val purposeId = MediaAdContext.toPurposeId(updatedId)
                    vendorConsentUtils.getPurposeConsentStatus(
                        purposeId,
                        "purposeLegitimateInterests", "active", sb, false, helperLocal
                    )
                } else if (updatedJsonObj.has(updatedId)) {
                    updatedJsonObj.getInt(updatedId)
                } else {
                    -1
                }
            // A single opted-out subgroup forces the parent to 0, regardless of the order of
            // subgroups or of any "always" entries seen earlier.
            if (subGroupConsentStatus == 0) {
                return 0
            }

            // An unknown status (-1) counts like an always-active one; a status of 1 or any other
            // positive value counts toward neither total.
            if (subGroupConsentStatus < 0) {
                alwaysActive++
            }
        } else {
            onConsent++
            alwaysActive++
        }
    }

    // Example: subgroups ["always", status 1] give onConsent 1 of 2, so 1 is returned; two
    // subgroups both missing from the map give alwaysActive 2 of 2, so the parent's own status is
    // kept; an empty SubGroups array gives 0 == 0 and also keeps it.
    val groupConsentStatusFinal = if (onConsent > 0) {
        onConsent == subGroups.length()
    } else {
        alwaysActive == subGroups.length()
    }

    return if (groupConsentStatusFinal) groupConsentStatus else 1
}

/**
 * Stores a derived parent status and pushes it to the SDKs mapped to that group. Nothing happens
 * when the parent status is unknown (negative) or already equal to the derived one. Otherwise the
 * map entry is overwritten, each SDK id for the group gets consent true only when the derived
 * status is 1, and, if at least one update succeeded, the SDK status map stored in the resolved
 * profile store is passed to restoreSdkStatusMap. Example: parent 0, derived 1 sets the entry to 1
 * and turns every mapped SDK on.
 */
@Throws(JSONException::class)
fun updateParentConsentStatus(
    updatedJsonObj: JSONObject,
    updatedCategory: String,
    subGroupConsentStatus: Int,
    groupConsentStatus: Int,
    contextToUse: Context
) {

    if (groupConsentStatus >= 0 && groupConsentStatus != subGroupConsentStatus) {
        updatedJsonObj.put(updatedCategory, subGroupConsentStatus)

        OTLogger.d(
            "OneTrust",
            3,
            "setting consent status of $updatedCategory to $subGroupConsentStatus" + "as per status configured for its subgroups"
        )

        OTLogger.d(
            "OTT_CONSENT_STATUS",
            3,
            "Updating SDK status of the parent category."
        )

        val sdkConsentUtils = OneTrustConsentManager(contextToUse, 6.toByte())
        var isMultiProfile = true
        // Only 1 means consent; 0 and any other derived value turn the SDK off.
        val consent = subGroupConsentStatus == 1
        val sdkIds: JSONArray = sdkConsentUtils.getSdkIdsForGroup(updatedCategory)
        var isConsentUpdated = false

        // Each SDK id has its own try, so one failing id is logged and the rest are still updated;
        // isConsentUpdated is true if any single update succeeded.
        for (i in 0 until sdkIds.length()) {
            try {
                sdkConsentUtils.updateSdkConsent(
                    sdkIds.get(i).toString(),
                    consent
                )
                isConsentUpdated = true
            } catch (jsonException: JSONException) {
                k.j("Error while Updating consent of SDK ", jsonException, "SdkListHelper", 6)
            }
        }

        if (isConsentUpdated) {
            val globalPrefs = contextToUse.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0
            )
            OTLogger.d(
                "OTCMP", 6,
                "OTT_DEFAULT_USER called with cmp flow, check the flow"
            )

            var cmpProfilePrefs: SharedPreferences? = null
            var profilePrefs: SharedPreferences? = null
            // Same three-way store choice as in applyDefaultConsentStatus, with k.k applied to the
            // multi-profile key deciding the test instead of isTrueString.
            if (j.a_4 && k.k(
                    false,
                    (if (j.a_4) PreferenceStore(contextToUse, ".OT_CMP_DEFAULT_USER", 0)
                    else PreferenceStore(contextToUse, "OTT_DEFAULT_USER", 0)).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val profileId = globalPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.d("OTCMP", 3, "activeprofileId = $profileId")
                cmpProfilePrefs = com.lansano.otpublishers.headless.Internal.Preferences.a(
                    contextToUse, globalPrefs, profileId, 0.toByte()
                )
            } else if (k.k(
                    false,
                    (if (j.a_4) PreferenceStore(contextToUse, ".OT_CMP_DEFAULT_USER", 0)
                    else PreferenceStore(contextToUse, "OTT_DEFAULT_USER", 0)).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val profilePrefId = globalPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                profilePrefs = com.lansano.otpublishers.headless.Internal.Preferences.a(
                    contextToUse, globalPrefs, profilePrefId, 1.toByte()
                )
            } else {
                isMultiProfile = false
            }

            val cmpDefaultUserPref = contextToUse.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                0
            )

            if (j.a_4 && k.k(
                    false,
                    (if (j.a_4) PreferenceStore(contextToUse, ".OT_CMP_DEFAULT_USER", 0)
                    else PreferenceStore(contextToUse, "OTT_DEFAULT_USER", 0)).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val profileId = cmpDefaultUserPref.getString("OT_ACTIVE_PROFILE_ID", "")
                // logAndCreateBuilder logs the active profile id and returns a new builder holding
                // the OT_CMP_USER. prefix, which k.g receives together with that id.
                k.g(
                    contextToUse,
                    cmpDefaultUserPref,
                    profileId,
                    logAndCreateBuilder(
                        3,
                        "activeprofileId = ",
                        profileId,
                        "OTCMP",
                        "com.lansano.otpublishers.headless.preference.OT_CMP_USER."
                    )
                )
            } else if (k.k(
                    false,
                    (if (j.a_4) PreferenceStore(contextToUse, ".OT_CMP_DEFAULT_USER", 0)
                    else PreferenceStore(contextToUse, "OTT_DEFAULT_USER", 0)).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                k.h(
                    contextToUse,
                    "com.lansano.otpublishers.headless.preference.OTT_USER_",
                    cmpDefaultUserPref,
                    cmpDefaultUserPref.getString("OT_ACTIVE_PROFILE_ID", "")
                )
            }

            // The !! relies on the branches above having set the matching variable, exactly as in
            // applyDefaultConsentStatus.
            sdkConsentUtils.restoreSdkStatusMap(
                (if (j.a_4 && isMultiProfile) cmpProfilePrefs!! else if (isMultiProfile) profilePrefs!! else globalPrefs)
                    .getString("OT_INTERNAL_SDK_STATUS_MAP", "")
            )
        }
    }
}

/**
 * The flag is written as true or false directly after the message.
 */
fun logBooleanValue(code: Int, message: String, tag: String, flag: Boolean) {
    OTLogger.d(tag, code, "$message$flag")
}

/**
 * Appends profileId to the caller's builder, so the builder is changed for the caller and a null
 * id is appended as the text null; the resulting text names the preference file that is opened.
 */
fun openPrefsForSuffix(
    context: Context,
    globalPrefs: SharedPreferences,
    profileId: String?,
    builderLocal: StringBuilder
) {
    builderLocal.append(profileId)
    val profileScopedPref = context.getSharedPreferences(builderLocal.toString(), 0)
    globalPrefs.edit()
    profileScopedPref.edit()
}

/**
 * A null object is logged as the text null after the message.
 */
fun logJsonObject(message: String, level: Int, tag: String, jsonObject: JSONObject?) {
    OTLogger.d(tag, level, message + jsonObject)
}

/**
 * Writes a derived legitimate-interest status for one parent purpose. It acts only when
 * updatedJsonObj already contains "purposeLegitimateInterests", the current status is known (not
 * negative) and differs from the derived one; the key inside that object is
 * MediaAdContext.toPurposeId of the category id. Example: current 1, derived 0 stores 0, while
 * current -1 or current equal to derived leaves the object untouched.
 */
@Throws(JSONException::class)
fun updateLegIntStatus(
    groupConsentStatus: Int,
    subGroupConsentStatus: Int,
    updatedCategory: String,
    updatedJsonObj: JSONObject
) {
    if (updatedJsonObj.has("purposeLegitimateInterests")) {
        val legIntJsonObject = updatedJsonObj.getJSONObject("purposeLegitimateInterests")
        if (groupConsentStatus < 0 || groupConsentStatus == subGroupConsentStatus) {
            // Do not update the parent group leg int status
            return
        }

        val purposeId = MediaAdContext.toPurposeId(updatedCategory)
        legIntJsonObject.put(purposeId, subGroupConsentStatus)
        updatedJsonObj.put("purposeLegitimateInterests", legIntJsonObject)
        OTLogger.d(
            "OneTrust",
            3,
            "setting LI status of $updatedCategory to $subGroupConsentStatus" + "as per status configured for its subgroups"
        )
    }
}

/**
 * Builds the translated IAB purpose lookup from banner data. An empty object does nothing, a
 * missing "Groups" array throws and is logged, and saveIabPurposesTranslated runs only when g.t0
 * is false for the groups.
 */
fun saveIabPurposes(eventProcessor: EventProcessor, otConsentGroups1: JSONObject) {
    val consentSdkLevelObject = otConsentGroups1.length()
    try {
        if (consentSdkLevelObject != 0) {
            val otConsentGroups = otConsentGroups1.getJSONArray("Groups")
            if (com.lansano.otpublishers.headless.Internal.Helper.g.t0(otConsentGroups).not()) {
                saveIabPurposesTranslated(eventProcessor, otConsentGroups)
            }
        }
    } catch (e: JSONException) {
        k.i("error while constructing IAB purposes object, err:", e, "VendorUtils")
    }
}

/**
 * Sorts every group with IsIabPurpose true into purposes, features, specialPurposes or
 * specialFeatures by its Type, counting the IAB2 and IAB2V2 spellings as the same type, and keys
 * each {id, name} entry by MediaAdContext.toPurposeId of its CustomGroupId. Non-IAB groups and
 * unlisted types are skipped, and a repeated id overwrites the earlier entry in its bucket. A
 * group without IsIabPurpose makes getBoolean throw, which leaves the stored value unchanged.
 * buildVendorDetails and copyGvlPurposeDetails read the stored result.
 */
@Throws(JSONException::class)
fun saveIabPurposesTranslated(eventProcessor: EventProcessor, otConsentGroups: JSONArray) {
    val jsonObject = JSONObject()
    val features = JSONObject()
    val specialFeature = JSONObject()
    val purpose = JSONObject()
    val specialPurpose = JSONObject()
    for (i in 0 until otConsentGroups.length()) {
        val firstLevelKey = otConsentGroups.getJSONObject(i)

        val isIabGroup = firstLevelKey.getBoolean("IsIabPurpose")
        if (isIabGroup) {
            val id = MediaAdContext.toPurposeId(firstLevelKey.optString("CustomGroupId", "-1"))
            val type = firstLevelKey.getString("Type")
            val name = firstLevelKey.getString("GroupName")

            if (type == "IAB2_PURPOSE" || type == "IAB2V2_PURPOSE") {
                val firstLevelObject = JSONObject()
                firstLevelObject.put("id", id)
                firstLevelObject.put("name", name)
                purpose.put(id, firstLevelObject)
            }
            if (type == "IAB2_FEATURE" || type == "IAB2V2_FEATURE") {
                val firstLevelObject = JSONObject()
                firstLevelObject.put("id", id)
                firstLevelObject.put("name", name)
                features.put(id, firstLevelObject)
            }
            if (type == "IAB2_SPL_PURPOSE" || type == "IAB2V2_SPL_PURPOSE") {
                val firstLevelObject = JSONObject()
                firstLevelObject.put("id", id)
                firstLevelObject.put("name", name)
                specialPurpose.put(id, firstLevelObject)
            }
            if (type == "IAB2_SPL_FEATURE" || type == "IAB2V2_SPL_FEATURE") {
                val firstLevelObject = JSONObject()
                firstLevelObject.put("id", id)
                firstLevelObject.put("name", name)
                specialFeature.put(id, firstLevelObject)
            }
        }
    }

    jsonObject.put("features", features)
    jsonObject.put("purposes", purpose)
    jsonObject.put("specialFeatures", specialFeature)
    jsonObject.put("specialPurposes", specialPurpose)

    val gtext = jsonObject.toString()
    // The cast throws ClassCastException when the processor's store is not a PreferenceStore, so
    // nothing is saved in that case.
    putStringPref(eventProcessor.preferenceStore as PreferenceStore, "OT_IAB_PURPOSES_TRANSLATED", gtext)
}

/**
 * Stores the vendor list version from the block chosen by isIab2V2Template: "Iab2V2Data" when it
 * returns true, "IabV2Data" otherwise. A missing block or missing vendorListVersion leaves the
 * stored value as it was. The value is read as text and parsed, so 48 or "48" both store 48, while
 * non-numeric text throws NumberFormatException out of this method.
 */
fun saveIabVendorListVersion(ctx: Context, sb: PreferenceStore, data: JSONObject) {
    val isIabV2DataKey: String
    val jsonObj: JSONObject?
    if (EventProcessor(ctx, 13.toByte()).isIab2V2Template()) {
        isIabV2DataKey = "Iab2V2Data"
        jsonObj = if (!data.has("Iab2V2Data")) null else data.optJSONObject(isIabV2DataKey)
    } else {
        isIabV2DataKey = "IabV2Data"
        jsonObj = if (!data.has("IabV2Data")) null else data.optJSONObject(isIabV2DataKey)
    }

    if (null != jsonObj && jsonObj.has("vendorListVersion")) {
        val vendorListVersion: Int = jsonObj.optString("vendorListVersion").toInt()

        sb.getPreferences().edit()
            .putInt("OT_DOMAIN_DATA_IAB_VENDOR_LIST_VERSION", vendorListVersion).apply()
    }
}

/**
 * cdnData is the key and cdnValue the value; with Android's editor a null value removes the key.
 */
fun putStringInPrefs(cdnData: String, otCdnDataSDK: SharedPreferences, cdnValue: String?) {
    otCdnDataSDK.edit().putString(cdnData, cdnValue).apply()
}

/**
 * Reads the multi-profile flag from ".OT_CMP_DEFAULT_USER" when j.a_4 is true, else from
 * "OTT_DEFAULT_USER", passing false to k.k; several callers repeat this expression inline instead
 * of calling here.
 */
fun isMultiProfileEnabled(context: Context): Boolean {
    val cmpDefUserSdkPref =
        (if (j.a_4) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
        else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences()
    return k.k(false, cmpDefUserSdkPref, "OT_ENABLE_MULTI_PROFILE")
}

/**
 * Same multi-profile key as isMultiProfileEnabled, but the caller supplies both the preferences
 * and the value passed first to k.k.
 */
fun isMultiProfileFlagSet(
    returnDefValue: Boolean?,
    cmpDefaultUserPref: SharedPreferences
): Boolean = k.k(returnDefValue, cmpDefaultUserPref, "OT_ENABLE_MULTI_PROFILE")

/**
 * Sets userConsentStatus to OPT_IN or OPT_OUT only when the ids match ignoring case; a null or
 * different consentId logs and returns false without touching the object. getConsentStatus reads
 * the stored text back as 1 for OPT_IN and 0 for OPT_OUT.
 */
@Throws(JSONException::class)
fun updateUcpConsent(
    purposeId: String, consentId: String?, purposeJsonObject: JSONObject, optIn: Boolean
): Boolean {
    return if (purposeId.equals(consentId, ignoreCase = true)) {
        purposeJsonObject.put(
            "userConsentStatus",
            if (optIn) "OPT_IN" else "OPT_OUT"
        )
        true
    } else {
        OTLogger.d(
            "UCPurposesDataHandler", 5, "Invalid ID passed to update UCP Consent values"
        )
        false
    }
}

/**
 * Reads the offline-data flag, default false, from the store resolved for the active profile:
 * OT_CMP_OFFLINE_DATA_FLAG from the CMP family when j.a_4 is true, else OTT_OFFLINE_DATA_SET_FLAG
 * from the OTT family.
 */
fun getOfflineDataSetFlag(context: Context): Boolean {
    var isMultiProfile = true
    var profilePref: SharedPreferences? = null
    if (j.a_4) {
        var sharedPrefs: SharedPreferences = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            0
        )
        var cmpProfilePref: SharedPreferences? = null
        if (j.a_4 && k.k(
                false,
                (if (j.a_4) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        ) {
            val profileId = sharedPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.d("OTCMP", 3, "activeprofileId = $profileId")
            cmpProfilePref = com.lansano.otpublishers.headless.Internal.Preferences.a(
                context, sharedPrefs, profileId, 0.toByte()
            )
        } else if (k.k(
                false,
                (if (j.a_4) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        ) {
            val profileId = sharedPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
            profilePref = com.lansano.otpublishers.headless.Internal.Preferences.a(
                context, sharedPrefs, profileId, 1.toByte()
            )
        } else {
            isMultiProfile = false
        }
        if (j.a_4 && isMultiProfile) {
            sharedPrefs = cmpProfilePref!!
        } else if (isMultiProfile) {
            sharedPrefs = profilePref!!
        }
        return sharedPrefs.getBoolean("OT_CMP_OFFLINE_DATA_FLAG", false)
    }

    // From here on j.a_4 is false, because its branch returned above; so every j.a_4 test below
    // fails and only the byte-1 profile store or the shared OTT_DEFAULT_USER file can be read.
    var sharedPrefs: SharedPreferences = context.getSharedPreferences(
        "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
        0
    )
    OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow")
    var cmpProfilePref: SharedPreferences? = null
    if (j.a_4 && isMultiProfileEnabled(context)) {
        val profileId = sharedPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
        cmpProfilePref = createProfilePreferences(context, profileId, sharedPrefs, profileId)
    } else if (isMultiProfileEnabled(context)) {
        val profileId = sharedPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
        profilePref = com.lansano.otpublishers.headless.Internal.Preferences.a(
            context, sharedPrefs, profileId, 1.toByte()
        )
    } else {
        isMultiProfile = false
    }

    val cmpPref = context.getSharedPreferences(
        "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
        0
    )
    if (j.a_4 && isMultiProfileEnabled(context)) {
        val profileId = cmpPref.getString("OT_ACTIVE_PROFILE_ID", "")
        clearCmpProfile(context, profileId, cmpPref, profileId)
    } else if (isMultiProfileEnabled(context)) {
        k.h(
            context,
            "com.lansano.otpublishers.headless.preference.OTT_USER_",
            cmpPref,
            cmpPref.getString("OT_ACTIVE_PROFILE_ID", "")
        )
    }

    if (j.a_4 && isMultiProfile) {
        sharedPrefs = cmpProfilePref!!
    } else if (isMultiProfile) {
        sharedPrefs = profilePref!!
    }
    return sharedPrefs.getBoolean("OTT_OFFLINE_DATA_SET_FLAG", false)
}

/**
 * Flattens top-level groups and their subgroups into one object mapping each CustomGroupId to its
 * Type, then saves it under OT_GROUP_ID_OBJECT. Example: a group "G1" of type "A" with subgroup
 * "G2" of type "B" gives {"G1":"A","G2":"B"}. A missing id becomes the empty key, a repeated id
 * keeps the last Type seen, and a JSONException is logged and skips the save.
 */
fun saveGroupIds(otConsentGroups: JSONArray, sharedPreferences: SharedPreferences) {
    try {
        val objArray = JSONObject()

        for (i in 0 until otConsentGroups.length()) {
            objArray.put(
                otConsentGroups.optJSONObject(i).optString("CustomGroupId"),
                otConsentGroups.optJSONObject(i).optString("Type")
            )

            if (otConsentGroups.optJSONObject(i).has("SubGroups")) {
                val subGroups = otConsentGroups.optJSONObject(i).optJSONArray("SubGroups")
                if (null != subGroups) {
                    for (j in 0 until subGroups.length()) {
                        objArray.put(
                            subGroups.optJSONObject(j)
                                .optString("CustomGroupId"),
                            subGroups.optJSONObject(j).optString("Type")
                        )
                    }
                }
            }
        }
        OTLogger.d("OTTemplateUtils", 3, "Groups configured: $objArray")

        sharedPreferences.edit().putString("OT_GROUP_ID_OBJECT", objArray.toString()).apply()
    } catch (e: JSONException) {
        logJsonError("Error while saving groups in template,err: ", e, "OTTemplateUtils", 6)
    }
}

/**
 * A missing or non-array "Groups" value gives a new empty array, so callers can loop without a
 * null check.
 */
fun getGroupsArray(bannerData: JSONObject): JSONArray {
    val bannerGroups = bannerData.optJSONArray("Groups")

    return bannerGroups ?: JSONArray()
}

/**
 * A JSON error is logged at level 3 and swallowed, so getCombinedOtData still returns the keys
 * that did succeed.
 */
fun putOttData(
    dataJson: JSONObject,
    dataName: String,
    dataJsonObject: JSONObject
) {
    try {
        dataJson.put(dataName, dataJsonObject)
    } catch (e: JSONException) {
        k.j("Exception thrown while constructing ott data, err : ", e, "OTSharedPreferenceHelper", 3)
    }
}

/**
 * Returns the text of {"status":…, "domain":…, "culture":…}, filled from the stored
 * OT_API_FETCH_STATUS_DATA, OTT_DOMAIN_DATA and OT_CULTURE_DATA. Each part falls back to an empty
 * object when a.p is true for the stored text or when it fails to parse, so with nothing stored
 * the result is {"status":{},"domain":{},"culture":{}}.
 */
fun getCombinedOtData(context: Context, sb: PreferenceStore): String {
    val prefSdKMultiProfile = context.getSharedPreferences(
        "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
        0
    )

    if (j.a_4 && isMultiProfileEnabled(context)) {
        val activeProfileId =
            prefSdKMultiProfile.getString("OT_ACTIVE_PROFILE_ID", "")
        clearCmpProfile(context, activeProfileId, prefSdKMultiProfile, activeProfileId)
    } else if (isMultiProfileEnabled(context)) {
        k.h(
            context,
            "com.lansano.otpublishers.headless.preference.OTT_USER_",
            prefSdKMultiProfile,
            prefSdKMultiProfile.getString("OT_ACTIVE_PROFILE_ID", "")
        )
    }

    val ottData = JSONObject()
    val cultureObj: JSONObject = try {
        val data = sb.getPreferences().getString("OT_API_FETCH_STATUS_DATA", "")
        if (com.lansano.otpublishers.headless.Internal.a.p(data)) {
            JSONObject()
        } else {
            JSONObject(data)
        }
    } catch (e: JSONException) {
        k.j("error while getting status data json, err: ", e, "OneTrust", 6)
        JSONObject()
    }
    val domainData = sb.getPreferences().getString("OTT_DOMAIN_DATA", "")
    val domainObj: JSONObject = if (!com.lansano.otpublishers.headless.Internal.a.p(domainData)) {
        try {
            JSONObject(domainData)
        } catch (e: JSONException) {
            k.j("error while returning domain data, err: ", e, "OneTrust", 6)
            JSONObject()
        }
    } else {
        JSONObject()
    }
    val cultureDataObj: JSONObject = try {
        val data = sb.getPreferences().getString("OT_CULTURE_DATA", "")
        if (com.lansano.otpublishers.headless.Internal.a.p(data)) {
            JSONObject()
        } else {
            JSONObject(data)
        }
    } catch (e: JSONException) {
        k.j("Error while getting culture data json on getCultureData, err: ", e, "OneTrust", 6)
        JSONObject()
    }
    putOttData(ottData, "status", cultureObj)
    putOttData(ottData, "domain", domainObj)
    putOttData(ottData, "culture", cultureDataObj)

    return ottData.toString()
}

/**
 * Returns the raw stored text, or null when the key was never written.
 */
fun getCmpConsentStatusMap(pref: SharedPreferences, cPrefs: SharedPreferences): String? {
    return pref.getString("OT_CMP_CONSENT_STATUS_MAP", null)
}

/**
 * For each group that has SubGroups and a CustomGroupId and whose Status does not contain
 * "always", reads its saved status, derives the subgroup status and lets updateParentConsentStatus
 * write any change. jsonConsentStatusSaved is edited in place and the caller saves it. A parent
 * missing from the saved map makes getInt throw, which ends the whole loop and leaves later groups
 * unprocessed.
 */
fun setDefaultConsentForGroups(
    otConsentGroups: JSONArray, jsonConsentStatusSaved: JSONObject, context: Context, helperLocal: JSONObject,
) {
    try {
        for (i in 0 until otConsentGroups.length()) {
            val jsonObject = otConsentGroups.getJSONObject(i)

            if (jsonObject.has("SubGroups") && jsonObject.has("CustomGroupId")) {
                val status = jsonObject.getString("Status")
                if (!status.contains("always")) {
                    val parentCategory = jsonObject.getString("CustomGroupId")
                    val updatedJsonObj = jsonConsentStatusSaved

                    val groupConsentStatus = updatedJsonObj.getInt(parentCategory)
                    val subGroupConsentStatus = computeGroupConsent(
                        updatedJsonObj, groupConsentStatus,
                        jsonObject, false, null, null, helperLocal
                    )
                    updateParentConsentStatus(
                        updatedJsonObj,
                        parentCategory,
                        subGroupConsentStatus,
                        groupConsentStatus,
                        context
                    )
                }
            }
        }
    } catch (e: JSONException) {
        k.i(
            "error while setting default consent status of parent category,err: ",
            e,
            "OneTrust"
        )
    }
}

/**
 * Replaces the id array stored under iab2Key in vendorDetails with the matching entries from the
 * translated lookup iabGroup; legIntPurposes and flexiblePurposes are looked up under "purposes".
 * Ids are compared as text, so a numeric 1 matches the key "1". Example: ids [1, 3] against a
 * lookup with "1" and "2" become [entry 1]; an id without an entry is dropped, and a missing key
 * writes an empty array.
 */
@Throws(JSONException::class)
fun copyGvlPurposeDetails(
    iabGroup: JSONObject,
    iab2Key: String,
    vendorDetails: JSONObject
) {
    OTLogger.d("VendorUtils", 2, "getting details of " + iab2Key + "from GVL")
    val iabGroupDeclare = JSONArray()
    var iab2Key1 = iab2Key

    // Legitimate-interest and flexible purposes are described under the GVL "purposes" entries
    if (iab2Key == "legIntPurposes" || iab2Key == "flexiblePurposes") {
        OTLogger.d("VendorUtils", 2, "contains legIntPurposes/flexiblePurposes details")
        iab2Key1 = "purposes"
    }
    var iabGroupDeclareObj = JSONObject()
    if (iabGroup.has(iab2Key1)) {
        iabGroupDeclareObj = iabGroup.getJSONObject(iab2Key1)
    }
    var mainJsonObj = JSONArray()

    if (vendorDetails.has(iab2Key)) {
        mainJsonObj = vendorDetails.getJSONArray(iab2Key)
    }
    for (ii in 0 until mainJsonObj.length()) {
        val o = mainJsonObj[ii].toString()
        if (iabGroupDeclareObj.has(o)) {
            iabGroupDeclare.put(iabGroupDeclareObj[o])
        }
    }
    vendorDetails.put(iab2Key, iabGroupDeclare)
}

/**
 * Turns the numeric dataDeclaration array into {id, name} objects, with the id as text and the
 * name taken from the matching category under "name" when j.a_4 is true or "Name" otherwise. An id
 * without a category makes getJSONObject throw, and the exception leaves this method with
 * vendorDetails unchanged.
 */
@Throws(JSONException::class)
fun mapDataDeclarationNames(vendorDetails: JSONObject, dataDeclarationCategories: JSONObject) {
    val vendorNamesKey = if (j.a_4) {
        "name"
    } else {
        "Name"
    }
    val iab2KeysJson = JSONArray()
    for (i in 0 until vendorDetails.getJSONArray("dataDeclaration").length()) {
        val iabJsonObj = JSONObject()
        val declarationId: Int = vendorDetails.getJSONArray("dataDeclaration").getInt(i)
        iabJsonObj.put("id", declarationId.toString())
        val categoryJsonObj = dataDeclarationCategories.getJSONObject(declarationId.toString())
        val categoryName = categoryJsonObj.optString(vendorNamesKey)
        iabJsonObj.put("name", categoryName)

        iab2KeysJson.put(iabJsonObj)
    }
    vendorDetails.put("dataDeclaration", iab2KeysJson)
}

/**
 * Builds an expanded copy of one vendor record: the input is copied through its text so it is
 * never changed, declaration ids are replaced by names, and purpose-style id arrays are replaced
 * by {id, name} entries from OT_IAB_PURPOSES_TRANSLATED, which is rebuilt from banner data when
 * a.p is true for it. Returns null when the lookup is still absent or when expansion fails. Errors
 * from mapDataDeclarationNames and from parsing the categories are outside the inner try and
 * propagate.
 */
@Throws(JSONException::class)
fun buildVendorDetails(gVendorId: Int, context: Context, googleVendor: JSONObject): JSONObject? {
    var googleVendorDetail: JSONObject?
    val googleVendorObj = JSONObject(googleVendor.toString())
    val eventProcessor = EventProcessor(context, 13.toByte())
    val consentDataSdk = eventProcessor.preferenceStore as PreferenceStore
    var iabPurposesTranslated = consentDataSdk.getPreferences().getString("OT_IAB_PURPOSES_TRANSLATED", "")
    val bannerData = eventProcessor.getBannerData()
    // isNull is also true for a missing key, so no LegIntSettings, or settings without PAllowLI,
    // give true; only an explicit PAllowLI false turns legitimate-interest purposes off.
    val canSendPersonalData: Boolean =
        if (bannerData.isNull("LegIntSettings"))
            true
        else
            when (bannerData.getJSONObject("LegIntSettings").has("PAllowLI")) {
                true -> bannerData.getJSONObject("LegIntSettings").getBoolean("PAllowLI")
                else -> true
            }
    val dataDeclarationCategoriesString =
        consentDataSdk.getPreferences().getString("OT_DATA_DECLARATION_CATEGORIES", "")
    OTLogger.d("IAB2V2Flow", 3, "Getting getDataDeclarationCategories = $dataDeclarationCategoriesString")

    if (!com.lansano.otpublishers.headless.Internal.a.p(dataDeclarationCategoriesString)) {
        val dataDeclarationCategories = JSONObject(dataDeclarationCategoriesString)

        if (googleVendorObj.has("dataDeclaration") && googleVendorObj.getJSONArray("dataDeclaration").length() > 0) {
            mapDataDeclarationNames(googleVendorObj, dataDeclarationCategories)
        }
    }

    // Rebuilds the lookup from banner data on demand and reads it again, so a vendor can be
    // expanded before saveIabPurposes was ever called elsewhere.
    if (com.lansano.otpublishers.headless.Internal.a.p(iabPurposesTranslated)) {
        saveIabPurposes(eventProcessor, bannerData)
        iabPurposesTranslated =
            consentDataSdk.getPreferences().getString("OT_IAB_PURPOSES_TRANSLATED", "")
    }
    if (!com.lansano.otpublishers.headless.Internal.a.p(iabPurposesTranslated)) {
        try {
            val iabGroupDeclare = JSONObject(iabPurposesTranslated)
            // Each getJSONArray throws when the vendor lacks that array, and the catch below then
            // returns null; all six arrays must be present, even when some are empty.
            if (googleVendorObj.getJSONArray("purposes").length() > 0) {
                copyGvlPurposeDetails(iabGroupDeclare, "purposes", googleVendorObj)
            }
            if (googleVendorObj.getJSONArray("legIntPurposes")
                    .length() > 0 && canSendPersonalData
            ) {
                copyGvlPurposeDetails(iabGroupDeclare, "legIntPurposes", googleVendorObj)
            } else if (!canSendPersonalData) {
                googleVendorObj.put(
                    "legIntPurposes",
                    JSONArray()
                )
            }
            if (googleVendorObj.getJSONArray("specialFeatures").length() > 0) {
                copyGvlPurposeDetails(iabGroupDeclare, "specialFeatures", googleVendorObj)
            }
            if (googleVendorObj.getJSONArray("specialPurposes").length() > 0) {
                copyGvlPurposeDetails(iabGroupDeclare, "specialPurposes", googleVendorObj)
            }
            if (googleVendorObj.getJSONArray("features").length() > 0) {
                copyGvlPurposeDetails(iabGroupDeclare, "features", googleVendorObj)
            }
            if (googleVendorObj.getJSONArray("flexiblePurposes").length() > 0) {
                copyGvlPurposeDetails(iabGroupDeclare, "flexiblePurposes", googleVendorObj)
            }
            OTLogger.d("VendorUtils", 4, "Vendor details for ID $gVendorId : $googleVendorObj")
            googleVendorDetail = googleVendorObj
        } catch (e: Exception) {
            logExceptionBuilder(e, StringBuilder("Could not fetch Vendor details for ID $gVendorId : "), "VendorUtils", 6)
            googleVendorDetail = null
        }
    } else {
        OTLogger.d("VendorUtils", 5, "Empty Vendor List to fetch Details")
        googleVendorDetail = null
    }
    return googleVendorDetail
}

/**
 * Writes the device model, manufacturer, API level text, brand and release version between two
 * banner lines.
 */
fun logDeviceInfo() {
    OTLogger.e("***********************************", "DEVICE LOGS -***********************************")
    OTLogger.e("MODEL", Build.MODEL)
    OTLogger.e("Manufacture", Build.MANUFACTURER)
    OTLogger.e("SDK", Build.VERSION.SDK)
    OTLogger.e("BRAND", Build.BRAND)
    OTLogger.e("Version Code", Build.VERSION.RELEASE)
    OTLogger.e("***********************************", "SDK LOGS -***********************************")
}

@Throws(
    GooglePlayServicesNotAvailableException::class,
    GooglePlayServicesRepairableException::class,
    IOException::class,
    JSONException::class
)
/**
 * Routes incoming SDK data into storage. With j.a_4 true, the banner, preference-center and
 * vendor-list objects are passed as text to the store made by Helper.a, each only when g.u0 is
 * false for it. Otherwise otData, vendorListData.iabData and vendorListData.googleData are taken
 * when present, an active profile id is ensured, and then each piece is passed to its own handler;
 * absent pieces are skipped, and a present key whose value is not an object throws JSONException.
 */
fun storeBannerAndVendorData(ctx: Context, otsdk: OTPublishersHeadlessSDK, otData: JSONObject) {
    if (j.a_4) {
        val consentSdkCMPPref = com.lansano.otpublishers.headless.Internal.Helper.a(ctx, 1.toByte())
        val bannerData = otData.optJSONObject("bannerData")
        if (!com.lansano.otpublishers.headless.Internal.Helper.g.u0(bannerData)) {
            consentSdkCMPPref.b(bannerData.toString())
        }
        val preferenceCenterData = otData.optJSONObject("preferenceCenterData")
        if (!com.lansano.otpublishers.headless.Internal.Helper.g.u0(preferenceCenterData)) {
            consentSdkCMPPref.c(preferenceCenterData.toString(), null)
        }
        val vendorListData = otData.optJSONObject("vendorListData")
        if (!com.lansano.otpublishers.headless.Internal.Helper.g.u0(vendorListData)) {
            consentSdkCMPPref.k(vendorListData.toString(), null)
        }
    } else {
        var otDatObject: JSONObject? = null
        var iabDataObject: JSONObject? = null
        var googleData: JSONObject? = null
        if (otData.has("otData")) {
            otDatObject = otData.getJSONObject("otData")
        }
        if (otData.has("vendorListData")) {
            val vendorListData: JSONObject = otData.getJSONObject("vendorListData")
            if (vendorListData.has("iabData")) {
                iabDataObject = vendorListData.getJSONObject("iabData")
            }
            if (vendorListData.has("googleData")) {
                googleData = vendorListData.getJSONObject("googleData")
            }
        }

        // This branch runs only with j.a_4 false, so the store here is always the OTT_DEFAULT_USER
        // one.
        val tempSDKMultiProfilePrefs: PreferenceStore =
            if (j.a_4) PreferenceStore(ctx, ".OT_CMP_DEFAULT_USER", 0)
            else PreferenceStore(ctx, "OTT_DEFAULT_USER", 0)

        if (tempSDKMultiProfilePrefs.getPreferences().getString("OT_ACTIVE_PROFILE_ID", null) == null) {

            // An existing generic identifier is reused; otherwise a random UUID is created and
            // stored first, so later runs get the same identifier.
            var identifierId =
                tempSDKMultiProfilePrefs.getPreferences().getString("OT_GENERIC_PROFILE_IDENTIFIER", null)
            if (com.lansano.otpublishers.headless.Internal.a.p(identifierId)) {
                identifierId = UUID.randomUUID().toString()
                putStringPref(
                    tempSDKMultiProfilePrefs,
                    "OT_GENERIC_PROFILE_IDENTIFIER",
                    identifierId
                )
            }
            // Lowercasing with Locale.US keeps the stored id the same whatever the device
            // language.
            tempSDKMultiProfilePrefs.getPreferences().edit().putString(
                "OT_ACTIVE_PROFILE_ID",
                identifierId?.lowercase(
                    Locale.US
                )
            ).apply()
        }

        // The profile id step comes before these handlers, so they run with an active profile id
        // already stored.
        otDatObject?.let {
            com.lansano.otpublishers.headless.Internal.Network.e(ctx)
                .h(null, it.toString(), null, null, otsdk, false)
        }
        iabDataObject?.let {
            MediaAdContext(ctx, 3.toByte(), false).saveIabData(ctx, it.toString())
        }
        googleData?.let {
            com.lansano.otpublishers.headless.Internal.Helper.f.c(ctx, it.toString())
        }
    }
}

/**
 * activeProfileId is only logged; profileId alone names the OT_CMP_USER. profile file that is
 * opened through getProfilePreferences.
 */
fun clearCmpProfile(
    contextToUse: Context,
    activeProfileId: String?,
    defaultUserPref: SharedPreferences,
    profileId: String?
) {
    OTLogger.c("activeprofileId = $activeProfileId")
    val profileName = getProfilePreferences(
        contextToUse,
        profileId,
        StringBuilder("com.lansano.otpublishers.headless.preference.OT_CMP_USER.")
    )
    defaultUserPref.edit()
    profileName.edit()
}

/**
 * Appends the text returned by profile.b(context).n for the id to the caller's builder, so each
 * call needs a fresh builder; reusing one would pile up suffixes and open the wrong file.
 */
fun getProfilePreferences(
    context: Context,
    profileId: String?,
    builderLocal: StringBuilder
): SharedPreferences {
    builderLocal.append(
        com.lansano.otpublishers.headless.Internal.profile.b(context).n(profileId)
    )
    return context.getSharedPreferences(builderLocal.toString(), 0)
}

/**
 * Returns true when a.p is true for a.l(context); otherwise reads OT_SAVED_TC_STRING_TYPE_DEFAULT,
 * default false, from the store resolved for the active profile. The store is resolved before that
 * test, even when the test alone decides the result.
 */
fun hasSavedTcStringType(context: Context): Boolean {
    var prefs: SharedPreferences = context.getSharedPreferences(
        "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
        0
    )
    OTLogger.d("OTCMP", 6, "OTT_DEFAULT_USER called with cmp flow, check the flow")
    var cmpProfilePrefs: SharedPreferences? = null
    var profilePrefs: SharedPreferences? = null
    var isMultiProfile = true
    if (j.a_4 && k.k(
            false,
            (if (j.a_4) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
            else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(),
            "OT_ENABLE_MULTI_PROFILE"
        )
    ) {
        val activeProfileId = prefs.getString("OT_ACTIVE_PROFILE_ID", "")
        OTLogger.d("OTCMP", 3, "activeprofileId = $activeProfileId")
        cmpProfilePrefs = com.lansano.otpublishers.headless.Internal.Preferences.a(
            context, prefs, activeProfileId, 0.toByte()
        )
    } else if (k.k(
            false,
            (if (j.a_4) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
            else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(),
            "OT_ENABLE_MULTI_PROFILE"
        )
    ) {
        val activeProfileId = prefs.getString("OT_ACTIVE_PROFILE_ID", "")
        profilePrefs = com.lansano.otpublishers.headless.Internal.Preferences.a(
            context, prefs, activeProfileId, 1.toByte()
        )
    } else {
        isMultiProfile = false
    }
    if (j.a_4 && isMultiProfile) {
        prefs = cmpProfilePrefs!!
    } else if (isMultiProfile) {
        prefs = profilePrefs!!
    }

    return if (com.lansano.otpublishers.headless.Internal.a.p(com.lansano.otpublishers.headless.Internal.a.l(context))) {
        true
    } else prefs.getBoolean(
        "OT_SAVED_TC_STRING_TYPE_DEFAULT",
        false
    )
}

/**
 * activeProfileId is only logged; Preferences.a is built from defaultUserPref and profileId with
 * byte 0, and callers store the result in SharedPreferences variables as the profile store.
 */
fun createProfilePreferences(
    contextToUse: Context,
    activeProfileId: String?,
    defaultUserPref: SharedPreferences,
    profileId: String?
): com.lansano.otpublishers.headless.Internal.Preferences.a {
    OTLogger.c("activeprofileId = $activeProfileId")
    return com.lansano.otpublishers.headless.Internal.Preferences.a(
        contextToUse,
        defaultUserPref,
        profileId,
        0.toByte()
    )
}

/**
 * Maps a stored purpose to -1 when absent, 1 when its userConsentStatus is ACTIVE or OPT_IN in any
 * case, and 0 for any other text, including a missing status. Example:
 * {"p1":{"userConsentStatus":"opt_in"}} gives 1 for "p1" and -1 for "p2".
 */
fun getConsentStatus(purposeConsentId: String, offlineConsentStatesJson: JSONObject): Int {
    OTLogger.d(
        "UCPurposesDataHandler",
        4,
        "getConsentStatus: $purposeConsentId : $offlineConsentStatesJson"
    )
    var consentStatus = -1
    if (offlineConsentStatesJson.has(purposeConsentId)) {
        val status = offlineConsentStatesJson.optJSONObject(purposeConsentId).optString(
            "userConsentStatus"
        )

        val consentInt = "ACTIVE".equals(status, ignoreCase = true)
                || "OPT_IN".equals(status, ignoreCase = true)
        consentStatus = if (consentInt) 1 else 0
        OTLogger.d(
            "UCPurposesDataHandler",
            4,
            "getConsentStatus: $purposeConsentId : $consentStatus"
        )
    }
    return consentStatus
}

/**
 * Appends the message to the caller's builder, changing it, and logs the result; a null message is
 * added as the text null.
 */
fun logJsonErrorMessage(e: JSONException, builder: StringBuilder, tag: String, level: Int) {
    builder.append(e.message)
    OTLogger.d(tag, level, builder.toString())
}

/**
 * The whole string must match Android's Patterns.WEB_URL; rejected URLs are logged with their
 * text.
 */
fun isValidUrl(url: String): Boolean {
    val matches = Patterns.WEB_URL.matcher(url).matches()
    if (!matches) {
        MolocoLogger.error("HttpRequestClient", "URL is invalid. $url")
    }
    return matches
}

/**
 * Returns false when a.p is true for the value, otherwise true only for "true" in any case, so
 * "TRUE" gives true and "yes" gives false.
 */
fun isTrueString(value: String?): Boolean {
    if (com.lansano.otpublishers.headless.Internal.a.p(value)) {
        return false
    }
    return "true".equals(value, ignoreCase = true)
}

// Runs the request block on the IO dispatcher; any failure counts as an unsuccessful request.
@Suppress("UNCHECKED_CAST")
suspend fun sendGetRequest(httpClient: TransportHttpClient, url: String): Boolean = try {
    // The task object is cast to a suspend block and run on the IO dispatcher; a failed cast
    // throws ClassCastException, which the catch below also turns into false.
    withContext(
        Dispatchers.IO,
        BidTokenTask(httpClient, url, null, 25.toByte()) as suspend CoroutineScope.() -> Boolean
    )
} catch (e: Exception) {
    false
}

// Runs the request block on the IO dispatcher; any failure counts as an unsuccessful request.
@Suppress("UNCHECKED_CAST")
suspend fun sendPostRequest(
    httpClient: TransportHttpClient,
    url: String,
    body: ByteArray,
    headers: RequestHeaders,
    contentType: String
): Boolean = try {
    // Passes content type, body and headers to the task before it is run on the IO dispatcher; the
    // result is true only when the block itself returns true.
    withContext(
        Dispatchers.IO,
        PostRequestTask(httpClient, url, contentType, body, headers, null, 7.toByte()) as suspend CoroutineScope.() -> Boolean
    )
} catch (e: Exception) {
    false
}

/**
 * Logs message plus value and returns a new builder holding the prefix, letting a caller log a
 * profile id and start a preference-file name in a single expression.
 */
fun logAndCreateBuilder(level: Int, message: String, value: String?, tag: String, builderPrefix: String): StringBuilder {
    OTLogger.d(tag, level, message + value)
    return StringBuilder(builderPrefix)
}

/**
 * The edit is applied asynchronously; with Android's editor a null value removes the key.
 */
fun putStringPref(sb: PreferenceStore, key: String, value: String?) {
    sb.getPreferences().edit().putString(key, value).apply()
}

/**
 * Always logs at level 6, with the exception's toString appended directly after the message.
 */
fun logException(e: Exception, message: String, tag: String) {
    OTLogger.d(tag, 6, message + e)
}

/**
 * Appends only the exception's message, not its class, to the caller's builder, then logs the
 * builder's text.
 */
fun logExceptionBuilder(e: Exception, builder: StringBuilder, tag: String, level: Int) {
    builder.append(e.message)
    OTLogger.d(tag, level, builder.toString())
}
