/*
 * Builds one JSON record from consent values stored in SharedPreferences under older keys, plus
 * values passed in, and returns it Base64-encoded through ConsentDataEncoder. migrateConsentData
 * drives the flow: it reads the group, SDK and vendor maps, calls convertVendorConsents to flatten
 * vendor entries to integers, calls addLastLaunchDate to copy a launch timestamp, then adds
 * metadata fields. Both helpers throw on malformed JSON or dates. migrateConsentData catches any
 * exception, records status 3 through CmpPrefsHelper unless the stored status is already 5 or
 * more, and returns an empty string.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Network.ConsentSyncChecker
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles migration of consent data from legacy format
 */
object ConsentDataMigrator {
    
    /**
     * Migrates existing purpose and vendor consents from legacy format
     */
    fun migrateConsentData(
        context: Context,
        sharedPreferences: SharedPreferences,
        domainId: String?,
        countryCode: String?,
        regionCode: String?,
        consentInfo: String?,
        sdkParams: OTSdkParams,
        lastConsentInteractionDateInMs: Long
    ): String {
        // Everything that can throw sits inside this block, including the sync check, JSON parsing
        // of stored strings and date parsing, so one bad value ends the whole migration in the
        // catch.
        try {
            // Check if there is sync opt out conditions
            val isAnonymous = ConsentSyncChecker(context).isSyncOptedOut(sdkParams, sharedPreferences)
            
            // Get existing purpose consent data
            val groups = sharedPreferences.getString("OTT_CONSENT_STATUS", "")
            val sdkConsents = sharedPreferences.getString("OT_INTERNAL_SDK_STATUS_MAP", "")
            
            // Process vendor consents
            val vendors = convertVendorConsents(sharedPreferences.getString("OT_GENERAL_VENDORS", ""))
            
            val jo = JSONObject()
            
            // Add group consents if available
            if (!groups.isNullOrEmpty()) {
                // The stored string must be a JSON object; anything else throws JSONException here
                // and the migration fails.
                jo.put("groupConsents", JSONObject(groups))
            }
            
            // Add SDK consents if available  
            if (!sdkConsents.isNullOrEmpty()) {
                jo.put("sdkConsents", JSONObject(sdkConsents))
            }
            
            // Add last launch date
            addLastLaunchDate(consentInfo, jo)
            
            // Add metadata
            jo.put("shouldShowBanner", 0)
            jo.put("dsId", domainId)
            jo.put("appId", regionCode)
            jo.put("cdn", countryCode)
            jo.put("isAnonymous", if (isAnonymous) 1 else 0)
            // Copied as given, in milliseconds, with no check against the launch date.
            jo.put("lastConsentDate", lastConsentInteractionDateInMs)
            
            // Add vendor consents if available
            if (!StringUtils.isNullOrEmpty(vendors)) {
                // The vendor map goes in as a string rather than a nested object, so
                // {"12":{"consent":"1"}} ends up as the text {"12":1} inside the record.
                jo.put("generalVendorConsents", vendors)
            }
            
            OTLogger.a("OTCMP", 3, "migrateData: $jo")
            // Callers get the Base64 text of the compact JSON; an empty return means the migration
            // failed.
            return ConsentDataEncoder.encodeToBase64(jo.toString())
            
        } catch (ex: Exception) {
            OTLogger.a("OTCMP", 6, "Migrating data to CMP API flow failed: $ex")
            // Record the failed migration status unless the stored status is already 5 or higher
            if (CmpPrefsHelper.getMigrationStatus(context) < 5) {
                CmpPrefsHelper.setMigrationStatus(3, context)
            }
        }
        return ""
    }
    
    /**
     * Converts vendor consent data to new format
     */
    @Throws(JSONException::class)
    fun convertVendorConsents(oldVendorsData: String?): String {
        // An absent or empty vendor map gives "", which makes the caller leave out
        // generalVendorConsents.
        if (oldVendorsData.isNullOrEmpty()) return ""
        
        val oldVendors = JSONObject(oldVendorsData)
        val newVendors = JSONObject()
        
        oldVendors.keys().forEach { key ->
            val vObj = oldVendors.optJSONObject(key)
            // A missing vendor object falls back to "0". A present object without "consent" gives
            // "" from optString, which then also becomes 0.
            val consentStr = vObj?.optString("consent") ?: "0"
            // Example: {"7":{"consent":"1"},"9":{},"4":{"consent":"yes"}} becomes
            // {"7":1,"9":0,"4":0}.
            newVendors.put(key, consentStr.toIntOrNull() ?: 0)
        }
        
        return newVendors.toString()
    }
    
    /**
     * Adds last launch date to user data
     */
    @Throws(ParseException::class, JSONException::class)
    fun addLastLaunchDate(consentInfo: String?, jo: JSONObject) {
        if (consentInfo.isNullOrEmpty()) return
        
        // Malformed consentInfo throws here, and the exception reaches the caller's catch.
        val requiredObject = JSONObject(consentInfo).optJSONObject("info")
        if (!JsonUtils.isEmptyObject(requiredObject)) {
            val secondRequiredObject = requiredObject?.optJSONObject("lastLaunch")
            if (!JsonUtils.isEmptyObject(secondRequiredObject)) {
                val lastLaunchDateStr = secondRequiredObject?.optString("date")
                // The trailing Z is matched as literal text and no time zone is set, so the time
                // is read in the device's default zone.
                val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
                val lastLaunchDate = if (lastLaunchDateStr != null) {
                    inputFormat.parse(lastLaunchDateStr) as Date
                } else {
                    Date()
                }
                // Stored as epoch milliseconds, in the same unit as lastConsentDate.
                jo.put("lastLaunchDate", lastLaunchDate.time)
            }
        }
    }
}
