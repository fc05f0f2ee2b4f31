package com.lansano.otpublishers.headless.UI.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.PurposeViewHolder
import org.json.JSONArray
import org.json.JSONObject
import unnamed.VendorListUIProperty

/**
 * A list of the vendor details screen (the single-letter code's name): the names of the vendor's
 * purposes, features or data categories ([mode] 1, or 0 for data categories), each with its
 * retention period from [retention] (by id) in [daysText] when it has one.
 */
class i0(
    private val items: JSONArray,
    private val textColor: String,
    @Suppress("unused") private val uiProperty: VendorListUIProperty?,
    @Suppress("unused") private val otConfiguration: OTConfiguration?,
    private val retention: JSONObject?,
    private val daysText: String?,
    @Suppress("unused") private val mode: Byte,
) : RecyclerView.Adapter<PurposeViewHolder>() {
    override fun getItemCount() = items.length()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PurposeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vendor_purpose_item, parent, false))

    override fun onBindViewHolder(holder: PurposeViewHolder, position: Int) {
        val item = items.opt(position)
        val id = (item as? JSONObject)?.optString("id") ?: item.toString()
        val name = (item as? JSONObject)?.optString("name") ?: item.toString()
        val days = retention?.opt(id)
        holder.purposeItem.text = if (days != null) "$name ($days $daysText)" else name
        holder.purposeItem.setTextColor(Color.parseColor(textColor))
    }
}
