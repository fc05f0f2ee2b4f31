/*
 * Turns one purpose JSON object into a PcItemData by reading toggle statuses, child groups, and
 * the SDK and illustration arrays. It uses org.json opt getters, so missing keys fall back to
 * defaults instead of throwing. The SDK button flag checks the purpose first and then its children
 * in order, stopping at the first child that qualifies.
 */
package com.lansano.otpublishers.headless.cmp

import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcItemData
import org.json.JSONArray
import org.json.JSONObject

/**
 * Handles parsing of purpose data from JSON format
 */
object PurposeJsonParser {
    
    fun parsePurposeData(jsonObject: JSONObject): PcItemData {
        // Only the exact value 2 counts as on. A missing key reads as 0, so it gives false.
        val status = jsonObject.optInt("consentToggleStatus") == 2
        
        val isIabPurpose = jsonObject.optBoolean("isIabPurpose")
        val descriptionLegal = jsonObject.optString("descriptionLegal", "")
        
        val type = if (descriptionLegal.isNotEmpty()) "legal" else "user_friendly"
        val groupId = jsonObject.optString("groupId")
        val isParent = !JsonUtils.isEmptyArray(jsonObject.optJSONArray("children"))
        // optInt returns 0 for a missing key, so both flags are false only when the status is -1
        // or lower.
        val hasConsentObj = jsonObject.optInt("consentToggleStatus") > -1
        val hasLegIntObj = jsonObject.optInt("legIntStatus") > -1
        
        // Both conditions are needed: a non-empty firstPartyCookies array and showSDKListLink set
        // to true.
        val hasPCSdks = !JsonUtils.isEmptyArray(jsonObject.optJSONArray("firstPartyCookies")) &&
                       jsonObject.optBoolean("showSDKListLink")
        
        var showSDKBtn = hasPCSdks
        if (!showSDKBtn) {
            // Show the SDK list link when any subgroup has its own SDK list
            val subgroupsArray = jsonObject.optJSONArray("children") ?: JSONArray()
            for (subGroupPosition in 0 until subgroupsArray.length()) {
                // getJSONObject throws if a child entry is not an object.
                val input1 = subgroupsArray.getJSONObject(subGroupPosition)
                if (!JsonUtils.isEmptyArray(input1.optJSONArray("firstPartyCookies")) && input1.optBoolean("showSDKListLink")) {
                    showSDKBtn = true
                    break
                }
            }
        }
        
        val purposeIdPriId = jsonObject.optString("purposeId")
        
        val typePri = jsonObject.optString("type")
        val apLightUrlArray = jsonObject.optJSONArray("iabIllustrations")
        val shouldShowPerformanceCookiesLink = !JsonUtils.isEmptyArray(apLightUrlArray)
        val sdkListLinkArray = jsonObject.optJSONArray("firstPartyCookies")
        // Unlike showSDKBtn, this flag ignores showSDKListLink and the children.
        val shouldShowSdkListLink = !JsonUtils.isEmptyArray(sdkListLinkArray)

        // Arguments are positional, so their order must match the PcItemData constructor. The last
        // one is always "".
        return PcItemData(
            status, type, hasLegIntObj, hasConsentObj, isParent,
            isIabPurpose, groupId, showSDKBtn, purposeIdPriId, typePri,
            shouldShowPerformanceCookiesLink, shouldShowSdkListLink, ""
        )
    }
}
