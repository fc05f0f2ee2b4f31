/*
 * Receives fetched disclosure JSON for a vendor and fills the disclosure and domains lists of a
 * VendorDetailFragment. Nothing changes unless the JSON is non-null and the fragment has a
 * uiProperty. A DisclosureAdapter is then built from the JSON, vendorJson, the fragment's
 * configuration and its vendor data. The disclosures list appears only for a non-empty
 * "disclosures" array, and the domains list whenever a "domains" key exists. JSONException is
 * logged, and any view changes already made stay.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansano.otpublishers.headless.Internal.Helper.DebugLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2
import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.DisclosureAdapter
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.DomainUsedAdapter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Callback for handling disclosure data fetching.
 *
 * This class is responsible for managing disclosure data and updating the UI
 * when disclosure details are fetched for a vendor.
 *
 * @property vendorDetailFragment Fragment handling vendor details.
 * @property vendorJson Contains vendor-specific information.
 */
class VendorDisclosureCallback(
    private val vendorDetailFragment: VendorDetailFragment,
    private val vendorJson: JSONObject
) : VendorDetailFragment.OnDisclosureFetchedListener {
    /**
     * Shared by the debug log, the empty-domains log and the error log.
     */
    private val tag = "VendorDetail"

    override fun onDisclosureFetched(disclosureJson: JSONObject?) {
        // Logged before the null check, so null payloads are recorded too.
        DebugLogHelper.log("onDisclosureFetched: ", disclosureJson, tag, 3)
        disclosureJson?.let {
            with(vendorDetailFragment) {
                // Without a uiProperty on the fragment, the fetched data is dropped.
                uiProperty?.let { uiProperty ->
                    val disclosureAdapter = DisclosureAdapter(
                        disclosureItems = disclosureJson,
                        vendorUiProperty = uiProperty,
                        vendorJson = vendorJson,
                        otConfig = otConfiguration,
                        vendorDetailData = vendorDetailData
                    )
                    try {
                        // An empty object hides the whole section; nothing below reshows it, since
                        // neither key can be present.
                        if (JsonUtils.isEmpty(disclosureJson)) {
                            disclosureLyt.visibility = View.GONE
                        }

                        // Example: {"disclosures":[]} fails the length check, so the label and
                        // list keep their earlier visibility.
                        if (!JsonUtils.isEmpty(disclosureJson) && disclosureJson.has("disclosures")
                            && disclosureJson.getJSONArray("disclosures").length() > 0
                        ) {
                            disclosureLyt.visibility = View.VISIBLE
                            disclosureLabel.visibility = View.VISIBLE
                            disclosureRv.layoutManager =
                                LinearLayoutManager(vendorContext)
                            disclosureRv.adapter = disclosureAdapter
                        }

                        // A missing "domains" key yields null, so the domains title is hidden
                        // and the empty case is logged below.
                        val domains: JSONArray? =
                            if (disclosureJson.has("domains")) {
                                disclosureJson.getJSONArray("domains")
                            } else {
                                null
                            }

                        // Even an empty "domains" array shows the section and the domains title.
                        if (domains != null) {
                            disclosureLyt.visibility = View.VISIBLE
                            domainUsedTitle.visibility = View.VISIBLE
                            domainUsedTitle.text = vendorDetailData?.domainsTitle
                            // Null vendorDetailData yields a null adapter, so the title shows but
                            // the list stays empty.
                            val domainUsedAdapter = vendorDetailData?.let {
                                DomainUsedAdapter(
                                    domains, it, uiProperty, otConfiguration
                                )
                            }
                            domainUsedRv.layoutManager = LinearLayoutManager(vendorContext)
                            domainUsedRv.adapter = domainUsedAdapter
                        } else {
                            domainUsedTitle.visibility = View.GONE
                            // Level 3 matches the debug log above.
                            OTLogger.log(
                                this@VendorDisclosureCallback.tag,
                                3,
                                "empty domains for vendor id $vendorId"
                            )
                        }
                    } catch (ex: JSONException) {
                        // Reached when "disclosures" or "domains" holds a non-array value.
                        ErrorLogHelper2.log(
                            "showVendorDisclosureDetails: ",
                            ex,
                            this@VendorDisclosureCallback.tag,
                            6
                        )
                    }
                }
            }
        }
    }
}
