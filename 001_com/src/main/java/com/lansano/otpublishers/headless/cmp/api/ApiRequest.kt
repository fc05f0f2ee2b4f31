package com.lansano.otpublishers.headless.cmp.api

import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse

/** A screen's own fetch of the preference center data (stored as startSDK stores it), answered to [callback]. */
class ApiRequest(
    private val client: CmpApiClient,
    private val environment: String,
    private val sdk: OTPublishersHeadlessSDK?,
    val callback: OTCallback,
) {
    /** Fetches and stores the data; true with the data, or false with the error. */
    fun run(): Pair<Boolean, OTResponse> = try {
        val data = fetchCmpData(sdk ?: OTPublishersHeadlessSDK(client.context), client, "PC", environment).optString("PC")
        if (data.isEmpty()) false to OTResponse("OT_ERROR", 101, "Preference center data not fetched", null)
        else true to OTResponse("OT_SUCCESS", 200, "Preference center data fetched", data)
    } catch (e: Exception) {
        OTLogger.log("OTCMP", 6, "Preference center data fetch failed: $e")
        false to OTResponse("OT_ERROR", 101, "Preference center data fetch failed: ${e.message}", null)
    }
}
