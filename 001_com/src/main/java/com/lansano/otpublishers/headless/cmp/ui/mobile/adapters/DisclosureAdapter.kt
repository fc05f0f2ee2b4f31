/*
 * Turns each entry of a vendor's disclosure JSON into one text row. onBindViewHolder reads the
 * entry's fields and labels each one with a VendorDetailData text through line. It then joins the
 * lines that remain with newlines and styles the row with the vendor description's colour and
 * font. Purpose ids are looked up in vendorJson so that names can be shown.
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
import org.json.JSONObject

/**
 * A vendor's device storage disclosures (the "disclosures" of its disclosure document): each its
 * identifier, type, domain, lifespan and the names of its purposes ([vendorJson]: the IAB purposes
 * by id), under the vendor details' labels.
 */
class DisclosureAdapter(
    disclosureItems: JSONObject,
    private val vendorUiProperty: OTUIProperty,
    private val vendorJson: JSONObject,
    private val otConfig: OTConfiguration?,
    private val vendorDetailData: VendorDetailData?,
) : RecyclerView.Adapter<PurposeViewHolder>() {
    /**
     * This is null when the document has no "disclosures" array; getItemCount then reports 0, so
     * no row is bound and the !! below is not reached.
     */
    private val disclosures = disclosureItems.optJSONArray("disclosures")

    override fun getItemCount() = disclosures?.length() ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PurposeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vendor_purpose_item, parent, false))

    override fun onBindViewHolder(holder: PurposeViewHolder, position: Int) {
        val disclosure = disclosures!!.getJSONObject(position)
        val purposes = disclosure.optJSONArray("purposes")
        // An id with no entry in vendorJson shows as the raw id. For example, purposes [1, 99]
        // with vendorJson {"1":{"name":"Storage"}} gives "Storage, 99".
        val purposeNames = (0 until (purposes?.length() ?: 0)).map { n ->
            val id = purposes!!.get(n).toString()
            vendorJson.optJSONObject(id)?.optString("name") ?: id
        }
        val labels = vendorDetailData
        // listOfNotNull drops each field for which line returned null, so an entry without a type
        // gets no empty Type line. The lifespan shows the maxAgeSeconds value as stored, without
        // conversion.
        holder.purposeItem.text = listOfNotNull(
            line(labels?.storageIdentifierText, disclosure.optString("identifier")),
            line(labels?.storageTypeText, disclosure.optString("type")),
            line(labels?.storageDomainText, disclosure.optString("domain")),
            line(labels?.lifespanText, disclosure.optString("maxAgeSeconds")),
            line(labels?.storagePurposesText, purposeNames.joinToString(", ")),
        ).joinToString("\n")
        // An empty or missing colour leaves the row's text colour unchanged.
        vendorUiProperty.descriptionProperty.textColor?.takeIf { it.isNotEmpty() }?.let { holder.purposeItem.setTextColor(Color.parseColor(it)) }
        UIHelper.applyFontProperty(holder.purposeItem, vendorUiProperty.descriptionProperty.fontProperty, otConfig)
    }

    /**
     * An empty value gives null, which drops the line; a missing or empty label gives the bare
     * value; otherwise the result is "label: value". For example, ("Type", "cookie") gives "Type:
     * cookie".
     */
    private fun line(label: String?, value: String) = if (value.isEmpty()) null else if (label.isNullOrEmpty()) value else "$label: $value"
}
