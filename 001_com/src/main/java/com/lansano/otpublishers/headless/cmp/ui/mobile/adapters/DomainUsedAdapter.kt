/*
 * Shows one text row per object in a vendor's domains array. The domain is on the first line and,
 * when present, its use is on a second line, prefixed by the domainUseText label. Rows take the
 * description colour and font from uiProperty.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIProperty
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDetailData
import org.json.JSONArray

/** The domains a vendor uses (the "domains" of its disclosure document): each the domain and its use. */
class DomainUsedAdapter(
    private val domains: JSONArray,
    private val vendorDetailData: VendorDetailData,
    private val uiProperty: OTUIProperty,
    private val otConfig: OTConfiguration?,
) : RecyclerView.Adapter<PurposeViewHolder>() {
    override fun getItemCount() = domains.length()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PurposeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vendor_purpose_item, parent, false))

    override fun onBindViewHolder(holder: PurposeViewHolder, position: Int) {
        val domain = domains.getJSONObject(position)
        val use = domain.optString("use")
        // For example, {"domain":"cdn","use":"images"} with the label "Use" gives "cdn\nUse:
        // images", and with an empty label gives "cdn\nimages". An empty use adds no second line.
        holder.purposeItem.text = domain.optString("domain") +
            if (use.isEmpty()) "" else "\n" + (if (vendorDetailData.domainUseText.isEmpty()) use else "${vendorDetailData.domainUseText}: $use")
        // An empty or missing colour leaves the text colour unchanged.
        uiProperty.descriptionProperty.textColor?.takeIf { it.isNotEmpty() }?.let { holder.purposeItem.setTextColor(Color.parseColor(it)) }
        UIHelper.applyFontProperty(holder.purposeItem, uiProperty.descriptionProperty.fontProperty, otConfig)
    }
}
