/*
 * Stores the consent-related server responses (banner, preference center, vendor list, consent API
 * and UCP payloads) in SharedPreferences and builds lookup maps from them. Each public save method
 * first writes the raw JSON under its own key in the CMP default-user preferences. It then hands
 * off: banner and consent responses go through saveAppConfig, which writes the consent string, app
 * config and IAB storage keys, and through saveConsentData, which writes the group, SDK and UCP
 * consent maps. PC data is walked with the companion helpers to build per-group maps, and vendor
 * data is split into IAB, Google and general vendor lists. The single sharedPrefs handle opened in
 * init is shared by all methods, and some of them also write to the platform default preferences
 * or to profile files chosen by activeProfilePreferences.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.lansano.otpublishers.headless.Internal.ConsentPrefsReader
import com.lansano.otpublishers.headless.Internal.Helper.ConsentSyncHelper
import com.lansano.otpublishers.headless.Internal.Helper.DebugLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.GeolocationHelper
import com.lansano.otpublishers.headless.Internal.Helper.GppHelper
import com.lansano.otpublishers.headless.Internal.Helper.JsonLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.LogHelper
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceUtils
import com.lansano.otpublishers.headless.Internal.Helper.ProfilePreferenceHelper
import com.lansano.otpublishers.headless.Internal.Helper.TabletHelper
import com.lansano.otpublishers.headless.Internal.Helper.VendorListHelper
import com.lansano.otpublishers.headless.Internal.InternalUtils
import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.AdConsentPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.Internal.Preferences.CmpProfilePreferences
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.lansano.otpublishers.headless.StringIds
import com.lansano.otpublishers.headless.cmp.api.ConsentApiClient
import com.lansano.otpublishers.headless.gpp.GppDataStorage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.ArrayList

/**
 * Handles storage of all consent-related data: banner, PC, vendor, consent.
 */
internal class CmpDataStore(ctx: Context) {

    /**
     * The type is nullable, but the value always comes from the non-null constructor argument.
     * Methods that need a context either check it for null or assert it with !!.
     */
    val appContext: Context? = ctx
    /**
     * Assigned once in init from the ".OT_CMP_DEFAULT_USER" factory. Nearly every OT_CMP_ key read
     * or written by this class lives in this file.
     */
    val sharedPrefs: SharedPreferences?

    init {
        val cmpFactory = CmpPreferenceFactory(ctx, ".OT_CMP_DEFAULT_USER")
        // The constructor's context is passed straight to the factory, so the preferences are
        // bound to whatever context the caller supplied.
        val prefs = cmpFactory.getPreferences()
        sharedPrefs = prefs

        // Parse existing consent/LI maps for initialization
        var consentStatusMap = JSONObject()
        var liStatusMap = JSONObject()

        // The consent map is read through ConsentPrefsReader and the LI map through a plain
        // getString. Both default to null when the key is missing.
        val savedConsentStatusString = ConsentPrefsReader.getString(prefs, "OT_CMP_CONSENT_STATUS_MAP", null, prefs)
        val savedLiStatusString = prefs.getString("OT_CMP_LI_STATUS_MAP", null)

        // Only non-empty strings are parsed. A stored value that is not valid JSON makes the
        // JSONObject constructor throw, and that exception propagates out of the class
        // constructor.
        if (!savedConsentStatusString.isNullOrEmpty()) {
            consentStatusMap = JSONObject(savedConsentStatusString)
        }
        if (!savedLiStatusString.isNullOrEmpty()) {
            liStatusMap = JSONObject(savedLiStatusString)
        }
    }

    /**
     * Returns the OTUIDisplayReason from stored banner/PC data.
     */
    @Throws(JSONException::class)
    fun getDisplayReason(context: Context, isBannerDataFetched: Boolean): OTUIDisplayReason {
        // The source is chosen by the flag. When true the banner payload is used, otherwise the PC
        // payload. A missing or empty string becomes an empty object, so the default reason below
        // is kept.
        val cmpDataObj: JSONObject
        if (isBannerDataFetched) {
            val cmpDataString = sharedPrefs!!.getString("OT_CMP_BANNER_DATA", "")
            cmpDataObj = if (cmpDataString.isNullOrEmpty()) JSONObject() else JSONObject(cmpDataString)
        } else {
            val cmpPcString = sharedPrefs!!.getString("OT_CMP_PC_DATA", "")
            cmpDataObj = if (cmpPcString.isNullOrEmpty()) JSONObject() else JSONObject(cmpPcString)
        }

        // Code -1 with the default string resource is returned unless the chosen payload has a
        // non-empty appConfig. For example, appConfig {"bannerReasonCode":3,"bannerReason":"x"}
        // yields reason (3, "x"). If the keys are absent, optInt gives 0 and optString gives "".
        var reason = OTUIDisplayReason(-1, context.getString(StringIds.defaultReason))
        if (!JsonUtils.isEmptyObject(cmpDataObj) && !JsonUtils.isEmptyObject(cmpDataObj.optJSONObject("appConfig"))) {
            val appConfigObj = cmpDataObj.getJSONObject("appConfig")
            reason = OTUIDisplayReason(
                appConfigObj.optInt("bannerReasonCode"),
                appConfigObj.optString("bannerReason")
            )
        }
        return reason
    }

    /**
     * Save banner data JSON response parts (appConfig, bannerUI, prompts, etc.)
     */
    @Throws(IOException::class)
    fun saveBannerData(otDataValue: String) {
        // The raw banner JSON and the sync time are written with two separate apply calls. Both
        // writes are skipped when sharedPrefs is null.
        if (sharedPrefs != null) {
            sharedPrefs.edit().putString("OT_CMP_BANNER_DATA", otDataValue).apply()
            sharedPrefs.edit().putLong("OT_CMP_SDK_LAST_SYNCED_TIME", System.currentTimeMillis()).apply()
        }

        // saveAppConfig runs first so the consent string, app config and IAB keys reflect this
        // banner payload. saveConsentData then runs with false, which syncs the whole group
        // consent list without diffing and sends no broadcast.
        saveAppConfig(otDataValue)
        saveConsentData(otDataValue, false)
        // savePrompts catches its own JSON parsing errors, so a payload without prompts only
        // removes the stored prompts.
        savePrompts(otDataValue)

        // bannerUIData is passed on only when the key exists and holds a JSON object. A string or
        // array value is ignored by optJSONObject.
        if (otDataValue.isNotEmpty()) {
            val dataJsonObj = JSONObject(otDataValue)
            if (dataJsonObj.has("bannerUIData")) {
                val bannerUiData = dataJsonObj.optJSONObject("bannerUIData")
                if (bannerUiData != null) {
                    TabletHelper.saveBannerUi(appContext, bannerUiData)
                }
            }
        }

        // Any counter value below 1, for example -1, is reset to 0. A value of 1 or more is left
        // unchanged.
        if (InternalUtils.getCounter(appContext) < 1) {
            InternalUtils.setCounter(0, appContext)
        }

        OTLogger.log(
            "otSDKCMPFlowLog",
            3,
            "OT_CMP_PC_DATA_FETCH_REQUIRED set to true."
        )
        // Saving banner data invalidates PC data and all three active vendor lists, and marks a PC
        // fetch as required. The next savePcData and saveVendorData calls therefore rebuild them
        // rather than keep lists from an earlier banner.
        sharedPrefs!!.edit().putBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", true).apply()
        sharedPrefs.edit().remove("OT_CMP_PC_DATA").apply()
        sharedPrefs.edit().remove("OT_CMP_ACTIVE_VL").apply()
        sharedPrefs.edit().remove("OT_CMP_ACTIVE_GOOGLE_VL").apply()
        sharedPrefs.edit().remove("OT_CMP_ACTIVE_GENERAL_VL").apply()

        val appCtx = appContext
        if (appCtx != null) {
            // A migration status of 5, 6 or 7 is set to 7, unless offline data loading is enabled.
            // For example, 5 becomes 7, while 4 or 8 is left as it is.
            val migrationStatus = CmpPrefsHelper.getMigrationStatus(appCtx)
            if (migrationStatus in 5..7 && !CmpPrefsHelper.isOfflineDataLoadEnabled(appCtx)) {
                CmpPrefsHelper.setMigrationStatus(7, appCtx)
            }
        }
    }

    /**
     * Save PC json response parts.
     */
    @Throws(
        GooglePlayServicesNotAvailableException::class,
        GooglePlayServicesRepairableException::class,
        IOException::class,
        JSONException::class
    )
    /**
     * The raw body, the template type, the per-group maps and the app config are saved in that
     * order. The SDK object is notified last, only after every preference write has been queued.
     */
    fun savePcData(responseBody: String, otPublishersHeadlessSDK: OTPublishersHeadlessSDK?) {
        if (sharedPrefs != null) {
            // The raw PC JSON and the sync time are stored before parsing, so they are kept even
            // if the structural parsing below throws.
            sharedPrefs.edit().putString("OT_CMP_PC_DATA", responseBody).apply()
            sharedPrefs.edit().putLong("OT_CMP_SDK_LAST_SYNCED_TIME", System.currentTimeMillis()).apply()
        }
        savePrompts(responseBody)

        // The template type is copied into the OTT default-user preferences, resolved to the
        // active profile with useCmpMode true. optString stores "" when appConfig has no
        // templateType.
        if (responseBody.isNotEmpty()) {
            val dataJsonObj = JSONObject(responseBody)
            val appconfig = dataJsonObj.optJSONObject("appConfig")
            if (appconfig != null) {
                val templateType = appconfig.optString("templateType")
                val otMultiProfilePrefs = ottDefaultUserPreferences(appContext!!, true)
                PreferenceUtils.putString(otMultiProfilePrefs, "OT_TEMPLATE_TYPE", templateType)
            }
        }

        // The body is parsed a second time here without an emptiness check. An empty or non-JSON
        // body, or one missing pcUIData.purposeTree.purposes, makes getJSONObject or getJSONArray
        // throw a JSONException.
        val pcDataObj = JSONObject(responseBody)
        val purposesArray = pcDataObj
            .getJSONObject("pcUIData")
            .getJSONObject("purposeTree")
            .getJSONArray("purposes")

        // These maps are keyed as follows. LI status maps group id to legIntStatus. Vendor count
        // maps group id to a digit string. Always-active groups map group id to 2. The SDK group
        // map gives group id to an array of sdk ids. The name map gives sdk id to name. The parent
        // map gives parent group id to child group ids. Always-active SDKs map sdk id to 2.
        val liStatusMap = JSONObject()
        val vendorCountMap = JSONObject()
        val activeGroupMap = JSONObject()
        val sdkMapWithGroups = JSONObject()
        val sdkIdsToName = JSONObject()
        val parentToChildSubgroupsMap = JSONObject()
        val sdkIdActiveMap = JSONObject()

        var jsonObject: JSONObject
        var subgroupJsonArr: JSONArray?
        var subGrpObj: JSONObject
        var activePurposesJsonArray: JSONArray
        var i = 0
        val length = purposesArray.length()

        // Top-level purposes and their direct children feed the same maps, so a later entry with
        // the same group id overwrites an earlier one. Only one level of children is walked.
        while (i < length) {
            jsonObject = purposesArray.getJSONObject(i)
            // legIntStatus is recorded only when the key is present. getInt throws if the value is
            // not numeric.
            if (jsonObject.has("legIntStatus")) {
                liStatusMap.put(
                    jsonObject.getString("groupId"),
                    jsonObject.getInt("legIntStatus")
                )
            }
            saveVendorCount(vendorCountMap, jsonObject)
            saveAlwaysActiveGroup(jsonObject, activeGroupMap)
            saveFirstPartySdks(jsonObject, sdkIdsToName, sdkIdActiveMap)
            subgroupJsonArr = jsonObject.optJSONArray("children")
            saveSdkGroupMapping(jsonObject, sdkMapWithGroups)

            // Only parents with a non-empty children array get a parent-map entry. For example,
            // parent "P" with children "A" and "B" yields {"P":["A","B"]}.
            if (!JsonUtils.isEmptyArray(subgroupJsonArr)) {
                activePurposesJsonArray = JSONArray()
                var j = 0
                val length1 = subgroupJsonArr!!.length()
                while (j < length1) {
                    subGrpObj = subgroupJsonArr.getJSONObject(j)
                    if (subGrpObj.has("legIntStatus")) {
                        liStatusMap.put(
                            subGrpObj.getString("groupId"),
                            subGrpObj.getInt("legIntStatus")
                        )
                    }
                    saveVendorCount(vendorCountMap, subGrpObj)
                    saveSdkGroupMapping(subGrpObj, sdkMapWithGroups)
                    saveAlwaysActiveGroup(subGrpObj, activeGroupMap)
                    saveFirstPartySdks(subGrpObj, sdkIdsToName, sdkIdActiveMap)
                    // optString adds "" for a child that has no groupId, so such a child still
                    // takes a slot in the parent's array.
                    activePurposesJsonArray.put(subGrpObj.optString("groupId"))
                    j++
                }
                parentToChildSubgroupsMap.put(jsonObject.optString("groupId"), activePurposesJsonArray)
            }
            i++
        }

        // Write to .OT_CMP_DEFAULT_USER prefs
        val editor = sharedPrefs?.edit()
        // All the maps go through one editor, and each key's previous value is replaced as a
        // whole, not merged.
        editor?.putString("OT_CMP_PC_GROUPS", purposesArray.toString())
        editor?.putString("OT_CMP_LI_STATUS_MAP", liStatusMap.toString())
        editor?.putString("OT_VENDOR_COUNT_FOR_CATEGORIES", vendorCountMap.toString())
        editor?.putString("OT_CMP_SDKS_ID_NAME_MAP", sdkIdsToName.toString())
        editor?.putString("OT_CMP_ALWAYS_ACTIVE_GROUPS", activeGroupMap.toString())
        editor?.putString("OT_CMP_INTERNAL_SDK_GROUP_MAP", sdkMapWithGroups.toString())
        editor?.putString("OT_CMP_PARENT_SUBGROUP_MAP_WITH_TOGGLES", parentToChildSubgroupsMap.toString())
        editor?.putString("OT_CMP_ALWAYS_ACTIVE_SDKS", sdkIdActiveMap.toString())
        OTLogger.log("OTCMP", 3, "save vendor count map: $vendorCountMap")
        OTLogger.log("OTCMP", 3, "save leg int map with status: $liStatusMap")
        OTLogger.log("OTCMP", 3, "save always active groups : $activeGroupMap")
        OTLogger.log("OTCMP", 3, "save sdk map with groups : $sdkMapWithGroups")
        OTLogger.log("OTCMP", 3, "save sdks : $sdkIdsToName")
        OTLogger.log("OTCMP", 3, "save parent - child map with toggles : $parentToChildSubgroupsMap")
        OTLogger.log("OTCMP", 3, "save always active sdks : $sdkIdActiveMap")
        editor?.apply()

        // saveAppConfig is called after the maps are applied. It also clears the GPP state and
        // rewrites the consent string from this body.
        saveAppConfig(responseBody)
        otPublishersHeadlessSDK?.reInitiateLocalVariable()
    }

    /**
     * Save vendor list json response data.
     */
    @Throws(JSONException::class)
    fun saveVendorData(
        vendorListResponse: String?,
        otPublishersHeadlessSDK: OTPublishersHeadlessSDK?
    ) {
        // The raw response is stored even when it is null. On Android, putString with null removes
        // the key.
        if (sharedPrefs != null) {
            sharedPrefs.edit().putString("OT_CMP_VENDOR_DATA", vendorListResponse).apply()
            sharedPrefs.edit().putLong("OT_CMP_SDK_LAST_SYNCED_TIME", System.currentTimeMillis()).apply()
        }
        var vendorListJsonObj = JSONObject()

        // A null or empty response leaves an empty object. Every section below then takes its
        // absent branch: the Google vendor state is cleared and the general-vendors flag is set to
        // false.
        if (!vendorListResponse.isNullOrEmpty()) {
            saveAppConfig(vendorListResponse)
            vendorListJsonObj = JSONObject(vendorListResponse)
        }

        // save iab data
        if (vendorListJsonObj.has("iab2V2Vendors")) {
            // getJSONObject throws if iab2V2Vendors exists but is not an object.
            val iabVendorData = vendorListJsonObj.getJSONObject("iab2V2Vendors")

            if (iabVendorData.has("vendors")) {
                val vendorDataJson = iabVendorData.getJSONObject("vendors")
                JsonLogHelper.log("parse IAB VendorData: ", vendorDataJson, "OTCMP", 3)
                // IAB vendors are written under OT_CMP_ACTIVE_VL through the helper, using a fresh
                // editor taken from sharedPrefs.
                VendorListHelper.saveVendorList(vendorDataJson, sharedPrefs!!.edit(), "OT_CMP_ACTIVE_VL")
            }

            // save iab purpose, specialFeature, special Purpose , feature data
            val vendorDetailsLayoutData = JSONObject()
            // Only the sections that hold JSON objects are copied. The combined object is stored
            // even when all four sections are missing, in which case it is "{}".
            var obj = iabVendorData.optJSONObject("purposes")
            if (obj != null) {
                vendorDetailsLayoutData.put("purposes", obj)
            }
            obj = iabVendorData.optJSONObject("specialPurposes")
            if (obj != null) {
                vendorDetailsLayoutData.put("specialPurposes", obj)
            }
            obj = iabVendorData.optJSONObject("specialFeatures")
            if (obj != null) {
                vendorDetailsLayoutData.put("specialFeatures", obj)
            }
            obj = iabVendorData.optJSONObject("features")
            if (obj != null) {
                vendorDetailsLayoutData.put("features", obj)
            }
            sharedPrefs!!.edit().putString(
                "OT_CMP_PURPOSE_LIST_FOR_VENDOR_DETAILS",
                vendorDetailsLayoutData.toString()
            ).apply()

            //Save Data use cases
            if (iabVendorData.has("iabDataCategories")) {
                // Data declaration categories are written only when present. Without them, an
                // earlier stored value is kept.
                sharedPrefs.edit().putString(
                    "OT_CMP_DATA_DECLARATION_CATEGORIES",
                    iabVendorData.getJSONObject("iabDataCategories").toString()
                ).apply()
            }
        }

        // googleVendorObj stays null when googleVendors is absent, or when its vendors entry is
        // missing or is not an object.
        var googleVendorObj: JSONObject? = null
        if (vendorListJsonObj.has("googleVendors")) {
            googleVendorObj =
                vendorListJsonObj.getJSONObject("googleVendors")
                    .optJSONObject("vendors")
        }
        // The Google list and its enabled flag are cleared when the section is absent or its
        // vendors object is empty. Otherwise the list is saved and the flag is set to true.
        if (!vendorListJsonObj.has("googleVendors") || JsonUtils.isEmptyObject(googleVendorObj)) {
            clearGoogleVendorsState()
        } else {
            JsonLogHelper.log("parse google VendorData: ", googleVendorObj, "OTCMP", 3)
            VendorListHelper.saveVendorList(googleVendorObj, sharedPrefs!!.edit(), "OT_CMP_ACTIVE_GOOGLE_VL")
            // The enabled flag is written to the OTT default-user preferences resolved with
            // useCmpMode false.
            val otPublishersDataSharedPreferences = ottDefaultUserPreferences(appContext!!, false)
            otPublishersDataSharedPreferences.edit().putBoolean("OT_GOOGLE_VENDORS_ENABLED_STATE", true).apply()
        }

        // There are three outcomes for general vendors. A non-empty object sets
        // OT_GENERAL_VENDORS_CONFIGURED to true and may set the toggle flag. An empty object or an
        // absent section sets it to false.
        if (vendorListJsonObj.has("generalVendors")) {
            val generalVendorsObj = vendorListJsonObj.getJSONObject("generalVendors")

            if (!JsonUtils.isEmptyObject(generalVendorsObj)) {
                JsonLogHelper.log("parse general VendorData: ", generalVendorsObj, "OTCMP", 3)
                VendorListHelper.saveVendorList(generalVendorsObj, sharedPrefs!!.edit(), "OT_CMP_ACTIVE_GENERAL_VL")
                val context = appContext!!
                val umpPrefs = ottDefaultUserPreferences(context, true)
                initCmpProfilePreferences(context)
                umpPrefs.edit()
                    .putBoolean(
                        "OT_GENERAL_VENDORS_CONFIGURED",
                        true
                    ).apply()

                // The toggle flag is written only when vendorListUIData.general contains
                // showTogglesForGeneralVendors. Otherwise its earlier value is kept. The value
                // itself defaults to false.
                if (vendorListJsonObj.has("vendorListUIData")) {
                    val vlUiData = vendorListJsonObj.getJSONObject("vendorListUIData")
                    if (vlUiData.has("general")) {
                        val generalVendorsData = vlUiData.getJSONObject("general")
                        if (generalVendorsData.has("showTogglesForGeneralVendors")) {
                            val toggleContext = appContext!!
                            val pref = ottDefaultUserPreferences(toggleContext, true)
                            initCmpProfilePreferences(toggleContext)
                            val showToggles = generalVendorsData.optBoolean("showTogglesForGeneralVendors", false)
                            pref.edit().putBoolean(
                                "OT_GENERAL_VENDORS_TOGGLE_CONFIGURED",
                                showToggles
                            ).apply()
                        }
                    }
                }
            } else {
                val context = appContext!!
                val generalVendorsPref = ottDefaultUserPreferences(context, true)
                initCmpProfilePreferences(context)
                generalVendorsPref.edit()
                    .putBoolean(
                        "OT_GENERAL_VENDORS_CONFIGURED",
                        false
                    ).apply()
            }
        } else {
            val context = appContext!!
            val generalVendorsPref = ottDefaultUserPreferences(context, true)
            initCmpProfilePreferences(context)
            generalVendorsPref.edit()
                .putBoolean(
                    "OT_GENERAL_VENDORS_CONFIGURED",
                    false
                ).apply()
        }

        // The SDK object, when given, is told to rebuild its vendor array only after all
        // vendor-list writes are queued.
        if (otPublishersHeadlessSDK != null) {
            otPublishersHeadlessSDK.reInitVendorArray()
        }
    }

    /**
     * Save prompts section from any API response.
     */
    @Throws(
        GooglePlayServicesNotAvailableException::class,
        GooglePlayServicesRepairableException::class,
        IOException::class
    )
    /**
     * The method does nothing when sharedPrefs is null. Prompts are replaced when the body has a
     * prompts object and removed when it has none.
     */
    fun savePrompts(responseBody: String?) {
        if (sharedPrefs != null) {
            val sharedPrefsEditor = sharedPrefs.edit()
            try {
                // A body that is not valid JSON raises a JSONException. That exception is caught
                // below, so the stored prompts are left unchanged.
                val dataJsonObject = JSONObject(responseBody)
                val promptsJsonObject = dataJsonObject.optJSONObject("prompts")

                if (promptsJsonObject != null) {
                    OTLogger.log("OTCMP", 3, "Storing prompts data in savePrompts")
                    sharedPrefsEditor.putString("OT_CMP_PROMPTS_DATA", promptsJsonObject.toString())

                    // Extract googleAd object
                    val googleAdObject = promptsJsonObject.optJSONObject("googleAd")
                    // updateGoogleAdConsent runs before the editor is applied. If it throws one of
                    // its Play services or IO exceptions, apply is skipped and the prompts are not
                    // stored.
                    if (googleAdObject != null) {
                        updateGoogleAdConsent(googleAdObject)
                    }
                } else {
                    OTLogger.log(
                        "OTCMP", 3,
                        "No 'prompts' object found in data, removing stored prompts data."
                    )
                    // Removing the key stops stale prompts from an earlier response from being
                    // read once a response no longer contains prompts.
                    sharedPrefsEditor.remove("OT_CMP_PROMPTS_DATA")
                }
                sharedPrefsEditor.apply()
            } catch (e: JSONException) {
                OTLogger.log(
                    "OTCMP", 6,
                    "Error parsing otDataValue in savePrompts: ${e.message}. Stored prompts data will not be changed."
                )
            }
        }
    }

    /**
     * Returns the list of PC groups from stored data.
     */
    fun getPcGroups(): JSONArray {
        // The result is the purposes array that savePcData stored under OT_CMP_PC_GROUPS. An empty
        // array is returned when nothing is stored or sharedPrefs is null.
        var pcGroupsArray = JSONArray()
        val cmpDataString = sharedPrefs?.getString("OT_CMP_PC_GROUPS", "")
        if (!cmpDataString.isNullOrEmpty()) {
            pcGroupsArray = JSONArray(cmpDataString)
        }
        return pcGroupsArray
    }

    /**
     * The raw response is stored, then saveAppConfig runs, then saveConsentData runs with true.
     * Only this path diffs group consent against the stored map and may send the OTConsentUpdated
     * broadcast.
     */
    fun saveConsentApiResponse(consentApiResponse: String) {
        sharedPrefs?.edit()
            ?.putString("OT_CMP_CONSENT_API_RESPONSE_DATA", consentApiResponse)
            ?.apply()
        saveAppConfig(consentApiResponse)
        saveConsentData(consentApiResponse, true)

        // Save Geolocation from consent API response
        val context = appContext
        // If a location from OMD_COUNTRY_STATE_SOURCE exists, it is copied as the consent-given
        // location under CONSENT_GIVEN_COUNTRY_STATE_SOURCE. Otherwise nothing is written.
        if (context != null) {
            val geoHelper = GeolocationHelper(context)
            val consentGeo = geoHelper.getLocation(OMD_COUNTRY_STATE_SOURCE)
            if (consentGeo != null) {
                geoHelper.saveLocation(consentGeo.country, CONSENT_GIVEN_COUNTRY_STATE_SOURCE, consentGeo.state)
                OTLogger.log("GLDataHandler", 4, "Consent given location saved as country:" + consentGeo.country + " state:" + consentGeo.state)
            }
        }
    }

    /**
     * Stores the UCP payload and passes it to saveConsentData with false. That syncs the full
     * group consent list and sends no broadcast.
     */
    fun saveUcpData(otDataValue: String?) {
        if (sharedPrefs != null) {
            PreferenceUtils.putString(sharedPrefs, "OT_CMP_UCP_DATA", otDataValue)
        }
        OTLogger.log("OTCMP", 3, "UCP data saved successfully")
        saveConsentData(otDataValue, false)
    }

    /**
     * Both sharedPrefs and appContext must be non-null here, because of the !! assertions. The
     * Google list is removed from the CMP preferences, and the enabled flag from the OTT
     * default-user preferences resolved with useCmpMode true.
     */
    fun clearGoogleVendorsState() {
        val google = sharedPrefs!!
        google.edit().remove("OT_CMP_ACTIVE_GOOGLE_VL").apply()
        val otPublishersDataPrefs = ottDefaultUserPreferences(appContext!!, true)
        otPublishersDataPrefs.edit()
            .remove("OT_GOOGLE_VENDORS_ENABLED_STATE").apply()
    }

    /**
     * Save consent string, GPP data, and app config from API response.
     */
    fun saveAppConfig(responseData: String?) {
        // Without a context the method returns before touching any preferences. Nothing is cleared
        // or written in that case.
        val savedContext = appContext ?: return
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(savedContext)

        // Clean up existing IAB/GPP data
        GppDataStorage(savedContext).clearGppKeys()
        GppHelper.getInstance(true)
        GppHelper.clearData(savedContext)

        val defaultSPrefs =
            PreferenceManager.getDefaultSharedPreferences(savedContext)
        if (defaultSPrefs.contains("IABTCF_AddtlConsent")) {
            defaultSPrefs.edit()
                .remove("IABTCF_AddtlConsent").apply()
        }

        // A response that is not valid JSON throws here, after the clearing above has already run.
        val responseJson = JSONObject(responseData)
        val otPublishersDataSharedPreferences = sharedPrefs!!
        // This editor collects the consent string, the receipt and the mirrored IAB strings. It is
        // applied only at the end of the method, while the other writes use their own editors.
        val otPublishersDataSharedPreferencesEditor =
            otPublishersDataSharedPreferences.edit()

        // Storing OT Consent in Shared preferences using Standard Key
        val otConsentString = responseJson.optString("otConsentString")
        otPublishersDataSharedPreferencesEditor.putString("OT_CMP_OT_CONSENT_STR", otConsentString)
        OTLogger.log("OTCMP", 3, "consent string from response - $otConsentString")

        // Consent Receipt available in the response
        val otConsentReceipt = responseJson.optString("receipt")
        otPublishersDataSharedPreferencesEditor.putString("OT_CMP_CONSENT_RECEIPT", otConsentReceipt)

        // save app config
        val appConfigJsonObject = responseJson.optJSONObject("appConfig")
        if (appConfigJsonObject != null) {
            // showBanner defaults to false when appConfig omits it.
            val showBanner = appConfigJsonObject.optBoolean("showBanner")
            sharedPrefs.edit()
                ?.putBoolean("OT_CMP_SHOW_BANNER", showBanner)
                ?.apply()

            // Save geolocation country/region
            val countryCode = appConfigJsonObject.optString("countryCode")
            val regionCode = appConfigJsonObject.optString("regionCode")
            try {
                // Country and region are stored as {"country":..,"state":..}, in the CMP
                // default-user preferences in CMP mode and in the OTT ones otherwise. Nothing is
                // written when countryCode is empty. Any exception is logged and not rethrown.
                if (!countryCode.isNullOrEmpty()) {
                    val otUserPrefs = CmpPreferenceFactory(savedContext, "OTT_DEFAULT_USER")
                    val preferences = if (CmpPrefsHelper.isCmpMode()) {
                        CmpPreferenceFactory(savedContext, ".OT_CMP_DEFAULT_USER")
                    } else {
                        otUserPrefs
                    }
                    val countryStateObj = JSONObject().apply {
                        put("country", countryCode)
                        put(STATE, regionCode)
                    }
                    preferences.getPreferences().edit()
                        .putString(
                            "OT_DATA_DOWNLOADED_GEO_LOCATION",
                            countryStateObj.toString()
                        )
                        .apply()
                    val geoModel = GeolocationHelper.parseLocation(countryStateObj.toString())
                    if (geoModel != null) {
                        OTLogger.log(
                            "OneTrust", 4,
                            "Geolocation - country: ${geoModel.country} , region: ${geoModel.state}"
                        )
                    }
                }
            } catch (e: Exception) {
                ErrorLogHelper.log(
                    e, StringBuilder("Error while saving geolocation "),
                    "NetworkRequestHandler", 6
                )
            }

            // GCM data is written only when present. Without it, an earlier value is kept.
            if (appConfigJsonObject.has("gcmInfo")) {
                val gcmInfoObject = appConfigJsonObject.getJSONObject("gcmInfo")
                sharedPrefs.edit()
                    ?.putString("OT_CMP_GCM_DATA", gcmInfoObject.toString())
                    ?.apply()
            }

            // Multi-profile consent settings from the app config
            val otMultiProfilePrefsWithOutProfileId = if (CmpPrefsHelper.isCmpFlow) {
                CmpPreferenceFactory(savedContext, ".OT_CMP_DEFAULT_USER", 0)
            } else {
                CmpPreferenceFactory(savedContext, "OTT_DEFAULT_USER", 0)
            }
            // Defaults are false for downloading after a switch and 6 for the profile limit. For
            // example, {"maxProfilesLimit":3} stores enabled true, download false and limit 3.
            // When the key is absent, enabled is set to false and the other two keys are removed.
            if (appConfigJsonObject.has("multiProfileConsent")) {
                val profileConsent = appConfigJsonObject.getJSONObject("multiProfileConsent")
                val downloadDataAfterSwitch =
                    profileConsent.optBoolean("downloadDataAfterSwitch", false)
                val maximumProfileLimit =
                    profileConsent.optInt("maxProfilesLimit", 6)
                OTLogger.log(
                    "MultiprofileConsent", 3,
                    "Multiprofile consent isEnabled = true, downloadAfterSwitch = $downloadDataAfterSwitch , maximumProfileLimit = $maximumProfileLimit"
                )
                // Download-after-switch is stored from the downloadDataAfterSwitch value read
                // above.
                otMultiProfilePrefsWithOutProfileId.getPreferences().edit()
                    .putBoolean(
                        "OT_MULTI_PROFILE_CONSENT_ENABLED",
                        true
                    )
                    .putBoolean(
                        "OT_MULTI_PROFILE_DOWNLOAD_DATA_AFTER_SWITCH",
                        downloadDataAfterSwitch
                    )
                    .putInt("OT_MULTI_PROFILE_MAXIMUM_PROFILES_LIMIT", maximumProfileLimit)
                    .apply()
            } else {
                otMultiProfilePrefsWithOutProfileId.getPreferences().edit()
                    .putBoolean(
                        "OT_MULTI_PROFILE_CONSENT_ENABLED", false
                    )
                    .remove("OT_MULTI_PROFILE_DOWNLOAD_DATA_AFTER_SWITCH")
                    .remove("OT_MULTI_PROFILE_MAXIMUM_PROFILES_LIMIT")
                    .apply()
            }

            val templateType = appConfigJsonObject.optString(
                "templateType", ""
            )

            // The IAB2V2 flag is only ever set to true here. A later response with another
            // template type does not clear it. The template type itself is always written, as ""
            // when absent.
            if ("IAB2V2" == templateType) {
                sharedPrefs.edit()
                    ?.putBoolean(
                        "IS_IAB2_V2_TEMPLATE_FLAG", true
                    )?.apply()
            }

            sharedPrefs.edit()
                ?.putString(
                    "OT_CMP_TEMPLATE_TYPE",
                    templateType
                )?.apply()
        }

        // Checking for IAB storage keys from the response
        val storageKeys = responseJson.optJSONObject("storageKeys")
        // Only keys beginning with "IAB" (case-sensitive) are copied into the default preferences.
        // Integers are stored as int, strings as string, and booleans as 1 or 0. Values of other
        // types, such as a Long, a Double or a nested object, are skipped.
        if (storageKeys != null) {
            val keys = storageKeys.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (key.startsWith("IAB")) {
                    val value = storageKeys.get(key)
                    if (value is Int) {
                        sharedPreferences.edit().putInt(key, value).apply()
                        OTLogger.log("OTCMP", 3, "$key : $value")
                    } else if (value is String) {
                        sharedPreferences.edit().putString(key, value).apply()
                        // These four keys, matched case-insensitively, are also mirrored into the
                        // CMP preferences through the batched editor.
                        if (key.equals("IABTCF_TCString", true) ||
                            key.equals("IABGPP_2_String", true) ||
                            key.equals("IABGPP_HDR_GppString", true) ||
                            key.equals("IABTCF_AddtlConsent", true)
                        ) {
                            otPublishersDataSharedPreferencesEditor.putString(key, value)
                            if (key.equals("IABGPP_HDR_GppString", true)) {
                                OTLogger.log("OTCMP", 3, "Gpp string: $value ")
                            }
                        }
                        // The TCF EU v2 additional-consent value from GPP is also stored in the
                        // CMP preferences, under the IABTCF_AddtlConsent name.
                        if (key.equals("IABGPP_TCFEU2_AddtlConsent", true)) {
                            otPublishersDataSharedPreferencesEditor.putString("IABTCF_AddtlConsent", value)
                        }
                        OTLogger.log("OTCMP", 3, "$key : $value")
                    } else if (value is Boolean) {
                        val toInt = if (value) 1 else 0
                        sharedPreferences.edit().putInt(key, toInt).apply()
                        OTLogger.log("OTCMP", 3, "$key : $value")
                    }
                }
            }
        }
        // The consent string, the receipt and the mirrored keys are committed together here.
        otPublishersDataSharedPreferencesEditor.apply()
    }

    /**
     * The method returns without writing anything when the response is null or empty, or when
     * storageKeys is missing or empty.
     */
    fun saveConsentData(apiResponseData: String?, updateConsentSyncHelper: Boolean) {
        if (apiResponseData.isNullOrEmpty()) {
            return
        }
        val dataJsonObject = JSONObject(apiResponseData)
        val storageKeys = dataJsonObject.optJSONObject("storageKeys")
        if (JsonUtils.isEmptyObject(storageKeys)) {
            return
        }

        var consentListObj: JSONObject? = null
        if (storageKeys != null) {
            consentListObj = storageKeys.optJSONObject("OT_GroupConsents")
        }

        val preferencesEditorCommon =
            sharedPrefs!!.edit()

        // Group consent is handled only when OT_GroupConsents is a non-empty object. Otherwise the
        // stored status map and date are left as they are.
        if (!JsonUtils.isEmptyObject(consentListObj)) {
            if (updateConsentSyncHelper) {
                var diffConsentList = JSONObject()

                // A diff is computed only when both a stored map and a last-consented date exist.
                // Each purpose whose new status differs from the stored one, or is absent from it
                // (read as -1), is included. For example, stored {"A":1,"B":0} and new
                // {"A":1,"B":1,"C":0} give {"B":1,"C":0}.
                val consentStatusString = sharedPrefs.getString("OT_CMP_CONSENT_STATUS_MAP", "")
                val lastConsentedDate = sharedPrefs.getString("OT_CMP_LAST_CONSENTED_DATE", "")

                if (!consentStatusString.isNullOrEmpty() && lastConsentedDate!!.isNotEmpty()) {
                    val consentStatusMap = JSONObject(consentStatusString)
                    if (consentListObj != null) {
                        val consentItr = consentListObj.keys()
                        while (consentItr.hasNext()) {
                            val purposeId = consentItr.next()
                            val latestConsentStatus = consentListObj.getInt(purposeId)
                            if (consentStatusMap.optInt(purposeId, -1) != latestConsentStatus) {
                                diffConsentList.put(purposeId, latestConsentStatus)
                            }
                        }
                    }
                }
                // expected first call diffConsentList = consent list from response
                if (lastConsentedDate!!.isEmpty() && consentListObj != null) {
                    diffConsentList = consentListObj
                }

                // Sync runs only when something changed. On the non-diff path (false) the whole
                // list is synced on every call.
                if (diffConsentList.length() > 0) {
                    ConsentSyncHelper(appContext).syncConsent(diffConsentList)
                }
            } else if (consentListObj != null) {
                val consentSyncHelper = ConsentSyncHelper(appContext)
                consentSyncHelper.syncConsent(consentListObj)
            }

            if (storageKeys != null) {
                // The date and the status map are overwritten after syncing, so the next consent
                // API response is compared against this one.
                preferencesEditorCommon.putString("OT_CMP_LAST_CONSENTED_DATE", storageKeys.optString("OT_LastConsentedDate"))
            }
            preferencesEditorCommon.putString(
                "OT_CMP_CONSENT_STATUS_MAP",
                consentListObj.toString()
            )
            OTLogger.log(
                "OTCMP", 3,
                "saved consent map with status: $consentListObj"
            )
        }

        var sdkIdListObj: JSONObject? = null
        if (storageKeys != null) {
            sdkIdListObj = storageKeys.optJSONObject("OT_SdkConsents")
        }

        // SDK consent is stored and synced whenever OT_SdkConsents is an object, even an empty
        // one.
        if (sdkIdListObj != null) {
            val sdkIdsList = sdkIdListObj.toString()
            preferencesEditorCommon.putString("OT_CMP_SDK_IDS", sdkIdsList)
            OTLogger.log(
                "OTCMP", 3,
                "save sdk id with status: $sdkIdsList"
            )
            val consentSyncHelper = ConsentSyncHelper(appContext)
            consentSyncHelper.syncSdkIds(sdkIdListObj)
        }
        // This apply commits the group and SDK writes. The same editor is used again for the UCP
        // consent status and applied a second time.
        preferencesEditorCommon.apply()
        var ucPurposesJSONObject: JSONObject? =
            dataJsonObject.optJSONObject("ucPurposesData")

        // Builds a hierarchy of purpose id to {customPreferenceId: [optionIds]}. A purpose without
        // custom preferences is left out. A custom preference without options is left out, but its
        // purpose is still stored, possibly with an empty map. For example, purpose "P" with
        // preference "C" and options "o1" and "o2" gives {"P":{"C":["o1","o2"]}}.
        if (!JsonUtils.isEmptyObject(ucPurposesJSONObject)) {
            if (ucPurposesJSONObject!!.has("purposes")) {
                val purposes = ucPurposesJSONObject.optJSONArray("purposes")
                var purposeJsonObject: JSONObject
                var purposeID: String
                var customPreference: JSONObject
                var customPrefId: String
                var options: JSONArray?
                var optionsArray: JSONArray
                var optionObj: JSONObject
                val ucpHierarchy = JSONObject()
                var optionsMap: JSONObject

                for (i in 0 until purposes!!.length()) {
                    purposeJsonObject = purposes.getJSONObject(i)
                    purposeID = purposeJsonObject.optString("id")
                    // A purpose without a customPreferences array yields null, which the empty
                    // check below handles.
                    val customPrefs: JSONArray? = purposeJsonObject.optJSONArray("customPreferences")
                    optionsMap = JSONObject()
                    if (!JsonUtils.isEmptyArray(customPrefs)) {
                        for (j in 0 until customPrefs!!.length()) {
                            customPreference =
                                customPrefs.getJSONObject(j)
                            customPrefId =
                                customPreference.optString("id")
                            options = customPreference.optJSONArray("options")
                            if (!JsonUtils.isEmptyArray(options)) {
                                optionsArray = JSONArray()
                                for (k in 0 until options!!.length()) {
                                    optionObj = options.getJSONObject(k)
                                    optionsArray.put(optionObj.optString("id"))
                                }
                                optionsMap.put(customPrefId, optionsArray)
                            }
                        }
                        ucpHierarchy.put(purposeID, optionsMap)
                    }
                }

                // The hierarchy goes to the CMP default-user file, resolved to the active profile
                // with useCmpMode false.
                val context = appContext!!
                val cmpUserPrefs = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0
                )
                val otMultiProfilePrefs = activeProfilePreferences(context, cmpUserPrefs, false)

                otMultiProfilePrefs.edit()
                    .putString(
                        "OT_CMP_UCP_HIERARCHY",
                        ucpHierarchy.toString()
                    )
                    .apply()
                OTLogger.log(
                    "OTCMP", 3,
                    "saveUCPurposeHierarchyData: $ucpHierarchy"
                )
            }
        }
        var ucPurposesIds: JSONObject? = null
        if (storageKeys != null) {
            ucPurposesIds = storageKeys.optJSONObject("OT_UCPConsents")
        }
        // Each OT_UCPConsents purpose is normalised in place. userConsentStatus defaults to
        // consentStatus, or 0 when that is missing. userConsentOptions defaults to options. When
        // both exist, every option id in options keeps its preserved value if one exists and
        // otherwise takes the server value. Ids found only in the preserved map are dropped. For
        // example, options {"o1":1,"o2":0} with preserved {"o1":0,"o3":1} give {"o1":0,"o2":0}.
        if (!JsonUtils.isEmptyObject(ucPurposesIds)) {
            // The variable is reused to hold the consent object, so the log and the write below
            // use the normalised copy.
            ucPurposesJSONObject = ucPurposesIds
            val ucPurposesIdNames = ucPurposesJSONObject?.names()
            for (i in 0 until ucPurposesIdNames!!.length()) {
                val purposeJson =
                    ucPurposesJSONObject!!.getJSONObject(ucPurposesIdNames.get(i).toString())
                // check for 'userConsentStatus' field
                if (!purposeJson.has("userConsentStatus")) {
                    purposeJson.put(
                        "userConsentStatus",
                        purposeJson.optInt("consentStatus")
                    )
                }

                val optionsObject = purposeJson.optJSONObject("options")
                // check for 'userConsentOptions' field

                if (!purposeJson.has("userConsentOptions")) {
                    purposeJson.put(
                        "userConsentOptions",
                        optionsObject
                    )
                } else if (!JsonUtils.isEmptyObject(optionsObject)) {
                    val preservedOptionJsonObj = purposeJson.optJSONObject(
                        "userConsentOptions"
                    )
                    val newOptionsMap = JSONObject()
                    val ucOptionsItr = optionsObject!!.keys()
                    while (ucOptionsItr.hasNext()) {
                        val ucID = ucOptionsItr.next()
                        var optionStatus: Any
                        if (!JsonUtils.isEmptyObject(preservedOptionJsonObj) &&
                            preservedOptionJsonObj!!.has(ucID)
                        ) {
                            optionStatus = preservedOptionJsonObj.get(ucID)
                        } else {
                            optionStatus = optionsObject.get(ucID)
                        }
                        newOptionsMap.put(ucID, optionStatus)
                        // The same growing map is put back on each pass, so after the loop it
                        // holds every option id.
                        purposeJson.put(
                            "userConsentOptions",
                            newOptionsMap
                        )
                    }
                }
            }
            OTLogger.log(
                "OTCMP", 3,
                "UCP consent saved as $ucPurposesJSONObject"
            )
            preferencesEditorCommon.putString(
                "OT_CMP_UCP_CONSENT_STATUS", ucPurposesJSONObject.toString()
            )
            preferencesEditorCommon.apply()
        }

        // The broadcast is sent only on the consent API path. It is skipped when the placeholder
        // value matches one of the three interaction names, compared case-insensitively.
        if (updateConsentSyncHelper) {
            val mContext = appContext
            val placeHolderVal = CmpPrefsHelper.placeholderValue
            var interactionType = false
            for (event in arrayOf(
                "Banner - Back",
                "Preference Center - Close",
                "UC Preference Center - Confirm"
            )) {
                if (event.equals(placeHolderVal, ignoreCase = true)) {
                    interactionType = true
                    break
                }
            }
            if (!interactionType) {
                OTLogger.log(
                    "OTConsentChanges",
                    4,
                    "Sending OTConsentUpdated action broadcast. Interaction type = $placeHolderVal"
                )
                val otConsentUpdatedIntent =
                    Intent()
                otConsentUpdatedIntent.action =
                    "OTConsentUpdated"
                // Setting the package limits delivery of the broadcast to receivers in the app's
                // own package.
                otConsentUpdatedIntent.setPackage(
                    mContext!!.applicationContext.packageName
                )
                mContext.sendBroadcast(otConsentUpdatedIntent)
            } else {
                LogHelper.log(
                    "Not sending OTConsentUpdated broadcast. Interaction type = ",
                    placeHolderVal, "OTConsentChanges", 3
                )
            }
        }
    }

    @Throws(
        GooglePlayServicesNotAvailableException::class,
        GooglePlayServicesRepairableException::class,
        IOException::class
    )
    fun updateGoogleAdConsent(googleAdJsonObject: JSONObject) {
        val generalObj = googleAdJsonObject.optJSONObject("general")
        // Nothing happens unless prompts.googleAd.general.enableConsent is true and advertising is
        // enabled for the context.
        if (generalObj != null && generalObj.optBoolean(
                "enableConsent",
                false
            )
        ) {
            val ctx = appContext
            if (ctx != null && InternalUtils.isAdvertisingEnabled(ctx)) {
                // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main
                // thread. Its Play services and IO exceptions propagate out through savePrompts.
                val idInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx)
                val isLatAdEnabled = idInfo.isLimitAdTrackingEnabled
                val adConsentPrefs = AdConsentPreferences(ctx)
                // Consent is sent only when the stored limit-ad-tracking state changes.
                // Limit-ad-tracking on maps to "Google Ads - Confirm" and off maps to "Google Ads
                // - OptOut".
                val statusChanged: Boolean = adConsentPrefs.updateIfChanged(isLatAdEnabled)
                if (statusChanged) {
                    val interactionType = if (isLatAdEnabled) {
                        "Google Ads - Confirm"
                    } else {
                        "Google Ads - OptOut"
                    }
                    OTLogger.log(
                        "OTCMP", 3, "Google Ad consent status updated: " +
                            "${if (isLatAdEnabled) "Confirmed" else "Opted Out"}, " +
                            "Interaction Type: $interactionType, " +
                            "Environment: ${CmpPrefsHelper.fallbackValue}"
                    )
                    val consentClient = ConsentApiClient(ctx)
                    consentClient.sendConsent(
                        interactionType,
                        CmpPrefsHelper.fallbackValue,
                        false, false
                    )
                }
            }
        }
    }

    /**
     * Opens the OTT default-user preferences and resolves them to the active profile.
     */
    private fun ottDefaultUserPreferences(context: Context, useCmpMode: Boolean): SharedPreferences {
        // Opens the OTT default-user file in mode 0 (private) and resolves it to the active
        // profile through activeProfilePreferences.
        val basePrefs = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0
        )
        OTLogger.log("OTCMP", 6, "OTT_DEFAULT_USER called with cmp flow, check the flow")
        return activeProfilePreferences(context, basePrefs, useCmpMode)
    }

    /**
     * Reads the multi-profile flag from the CMP or OTT default-user preferences.
     */
    private fun isMultiProfileEnabled(context: Context, useCmpMode: Boolean): Boolean {
        // With useCmpMode true the CMP or OTT file is chosen by isCmpMode, otherwise by isCmpFlow.
        // The OT_ENABLE_MULTI_PROFILE flag read from it defaults to false.
        val cmpMode = if (useCmpMode) CmpPrefsHelper.isCmpMode() else CmpPrefsHelper.isCmpFlow
        val defaultUserPrefs = (
            if (cmpMode) CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER", 0)
            else CmpPreferenceFactory(context, "OTT_DEFAULT_USER", 0)
            ).getPreferences()
        return PreferenceFlagHelper.getBoolean(false, defaultUserPrefs, "OT_ENABLE_MULTI_PROFILE")
    }

    /**
     * Returns the active profile's preferences, or [basePrefs] when multi-profile is disabled.
     */
    private fun activeProfilePreferences(
        context: Context,
        basePrefs: SharedPreferences,
        useCmpMode: Boolean
    ): SharedPreferences {
        // The checks run in order. In the CMP flow with multi-profile on, a CmpProfilePreferences
        // wraps the base file. With multi-profile on outside that flow, a ProfilePreferences wraps
        // it. Otherwise the base file is returned. The profile id defaults to "".
        if (CmpPrefsHelper.isCmpFlow && isMultiProfileEnabled(context, useCmpMode)) {
            val profileId = basePrefs.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.log("OTCMP", 3, "activeprofileId = $profileId")
            return CmpProfilePreferences(context, basePrefs, profileId)
        }
        if (isMultiProfileEnabled(context, useCmpMode)) {
            val profileId = basePrefs.getString("OT_ACTIVE_PROFILE_ID", "")
            return ProfilePreferences(context, basePrefs, profileId)
        }
        return basePrefs
    }

    /**
     * Opens the CMP default-user preferences paired with the active profile's file.
     */
    private fun initCmpProfilePreferences(context: Context) {
        val basePrefs = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0
        )
        // In the CMP flow the profile file name uses the OT_CMP_USER. prefix, built by a helper
        // that also logs the id. Outside it the OTT_USER_ prefix is used.
        if (CmpPrefsHelper.isCmpFlow && isMultiProfileEnabled(context, true)) {
            val profileId = basePrefs.getString("OT_ACTIVE_PROFILE_ID", "")
            val profilePrefs = ProfilePreferenceHelper.getPreferences(
                context, profileId,
                DebugLogHelper.logAndCreateBuilder(
                    "activeprofileId = ", profileId, "OTCMP", 3,
                    "com.lansano.otpublishers.headless.preference.OT_CMP_USER."
                ),
                0
            )
            DualSharedPreferences(basePrefs, profilePrefs)
            return
        }
        if (isMultiProfileEnabled(context, true)) {
            val profilePrefs = ProfilePreferenceHelper.getPreferences(
                context,
                basePrefs.getString("OT_ACTIVE_PROFILE_ID", ""),
                StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_"),
                0
            )
            DualSharedPreferences(basePrefs, profilePrefs)
        }
    }

    companion object {
        private const val STATE = "state"
        /**
         * Location source ids for GeolocationHelper. saveConsentApiResponse copies the location
         * from the first source into the second.
         */
        private const val OMD_COUNTRY_STATE_SOURCE = 2
        private const val CONSENT_GIVEN_COUNTRY_STATE_SOURCE = 3

        /**
         * Records a group whose consent toggle marks it as always active.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun saveAlwaysActiveGroup(pcGroupsItemObj: JSONObject, activeGroupMap: JSONObject) {
            // Only a consentToggleStatus of exactly 2 is recorded. optString returns "" rather
            // than null, so a group without a groupId is recorded under "". For example,
            // {"groupId":"A","consentToggleStatus":2} adds "A":2.
            if (pcGroupsItemObj.has("consentToggleStatus")) {
                if (pcGroupsItemObj.optInt("consentToggleStatus") == 2) {
                    pcGroupsItemObj.optString("groupId")?.let {
                        activeGroupMap.put(it, 2)
                        OTLogger.log(
                            "OTCMP",
                            3,
                            "Added always active group: $it"
                        )
                    }
                }
            }
        }

        /**
         * Maps the group's first-party SDK ids to names and records always active SDKs.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun saveFirstPartySdks(
            pcUIGroupItem: JSONObject,
            sdkIdsToName: JSONObject,
            sdkIdActiveMap: JSONObject
        ) {
            // A missing or empty firstPartyCookies array leaves both maps unchanged.
            val sdkListOptional = pcUIGroupItem.optJSONArray("firstPartyCookies")
            var sdkListMain: JSONArray? = null

            if (sdkListOptional != null) {
                sdkListMain = if (JsonUtils.isEmptyArray(sdkListOptional)) null else sdkListOptional
            }

            if (sdkListMain != null) {
                var sdkItemObj: JSONObject?
                for (j in 0 until sdkListMain.length()) {
                    sdkItemObj = sdkListMain.optJSONObject(j)
                    // Items lacking name or sdkId, or that are not objects, are skipped. A
                    // toggleStatus of 2 also marks the SDK as always active, and getInt throws if
                    // toggleStatus is not numeric.
                    if (sdkItemObj != null &&
                        sdkItemObj.has("name") &&
                        sdkItemObj.has("sdkId")
                    ) {
                        sdkIdsToName.put(
                            sdkItemObj.optString("sdkId"),
                            sdkItemObj.optString("name")
                        )

                        if (sdkItemObj.has("toggleStatus") &&
                            sdkItemObj.getInt("toggleStatus") == 2
                        ) {
                            sdkIdActiveMap.put(
                                sdkItemObj.optString("sdkId"),
                                2
                            )
                        }
                    }
                }
            }
        }

        /**
         * Maps the group id to the ids of its first-party SDKs.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun saveSdkGroupMapping(purposesItem: JSONObject, sdkGroupObj: JSONObject) {
            val sdkList = ArrayList<String>()
            // getJSONArray throws if firstPartyCookies exists but is not an array, and
            // getJSONObject throws for a non-object item. A missing sdkId adds "". For example,
            // group "A" with SDKs s1 and s2 gives "A":["s1","s2"].
            if (purposesItem.has("firstPartyCookies") &&
                purposesItem.getJSONArray("firstPartyCookies").length() > 0
            ) {
                val groupId = purposesItem.optString("groupId")
                var sdkID: String
                for (i in 0 until purposesItem
                    .getJSONArray("firstPartyCookies").length()) {
                    sdkID = purposesItem
                        .getJSONArray("firstPartyCookies").getJSONObject(i)
                        .optString("sdkId")
                    sdkList.add(sdkID)
                }
                sdkGroupObj.put(groupId, JSONArray(sdkList))
            }
        }

        /**
         * Stores the digits of the group's linked vendor info as its vendor count.
         */
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun saveVendorCount(googleVendorCountMap: JSONObject, pcUIGroupItem: JSONObject) {
            // Every digit in vendorsLinkedInfo is concatenated in order and stored as a string
            // under the group id. For example, "12 Vendors" gives "12", and text without digits
            // gives "".
            if (pcUIGroupItem.has("vendorsLinkedInfo")) {
                val vendorLinkInfo = pcUIGroupItem.getString("vendorsLinkedInfo")
                val vendorCount = StringBuilder()
                var itObj: Char
                for (i in 0 until vendorLinkInfo.length) {
                    itObj = vendorLinkInfo[i]
                    if (Character.isDigit(itObj)) {
                        vendorCount.append(itObj)
                    }
                }
                val vendorCountStr = vendorCount.toString()
                val googlePurposeId = pcUIGroupItem.optString("groupId")
                googleVendorCountMap.put(googlePurposeId, vendorCountStr)
            }
        }
    }
}
