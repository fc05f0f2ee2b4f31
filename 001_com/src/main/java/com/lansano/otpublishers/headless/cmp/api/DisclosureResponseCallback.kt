package com.lansano.otpublishers.headless.cmp.api

import android.os.Handler
import android.os.Looper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.VendorDetailFragment
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The answer to a vendor's disclosure request: the document, kept in [result] and handed to
 * [listener] on the main thread (null when the request failed or the answer is no JSON object).
 */
class DisclosureResponseCallback(
    private val result: Array<JSONObject?>,
    private val listener: VendorDetailFragment.OnDisclosureFetchedListener,
) : Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) {
        val body = response.body()
        result[0] = if (response.isSuccessful && !body.isNullOrEmpty()) runCatching { JSONObject(body) }.getOrNull() else null
        OTLogger.log("OTCMP", 3, "IAB Vendor Disclosure API response code = ${response.code()}")
        deliver()
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        OTLogger.log("OTCMP", 6, "IAB Vendor Disclosure API failed: $t")
        result[0] = null
        deliver()
    }

    private fun deliver() {
        Handler(Looper.getMainLooper()).post { listener.onDisclosureFetched(result[0]) }
    }
}
