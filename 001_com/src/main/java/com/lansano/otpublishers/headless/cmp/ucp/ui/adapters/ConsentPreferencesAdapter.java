package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Helper.UcpHandler
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.DataModels.PurposeItem
import com.lansano.otpublishers.headless.UI.PreferenceCenterListener
import com.lansano.otpublishers.headless.UI.UIProperty.UcpData

/**
 * The UCP sheet's purposes: label, description and consent switch each, and below it the options of
 * its custom preferences (check boxes or buttons as the first preference displays them). Switching
 * goes to [ucpHandler]; the sheet saves it.
 */
class ConsentPreferencesAdapter(
    private val context: Context,
    private val ucpData: UcpData?,
    private val listener: PreferenceCenterListener,
    private val ucpHandler: UcpHandler,
) : RecyclerView.Adapter<PurposeViewHolder>() {
    private val purposes = ucpData?.purposes.orEmpty()

    override fun getItemCount() = purposes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PurposeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ot_uc_purpose_item, parent, false))

    override fun onBindViewHolder(holder: PurposeViewHolder, position: Int) {
        val purpose = purposes[position]
        val purposeId = purpose.id ?: ""
        holder.name.text = purpose.label
        holder.description.text = purpose.description
        holder.description.visibility = if (purpose.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.toggle.setOnCheckedChangeListener(null)
        holder.toggle.isChecked = ucpHandler.getPurposeConsent(purposeId, purpose.consentStatus?.toIntOrNull() ?: 0) == 1
        holder.toggle.setOnCheckedChangeListener { _, checked -> ucpHandler.updatePurposeConsent(purposeId, checked) }

        val options = ArrayList<PurposeItem>()
        purpose.customPreferences.orEmpty().forEach { preference ->
            preference.options.orEmpty().forEach { option ->
                options.add(PurposeItem().apply {
                    id = option.id
                    name = option.label
                    parentId = purposeId
                    childId = preference.id
                    status = option.consentStatus
                })
                ucpHandler.initConsent(purposeId, option.id ?: "", option.consentStatus?.toIntOrNull() ?: 0)
            }
        }
        holder.childList.layoutManager = LinearLayoutManager(context)
        holder.childList.adapter = if (options.isEmpty()) null else PurposeOptionsAdapter(
            options, purpose.customPreferences?.firstOrNull()?.displayAs ?: "CHECKBOXES", ucpHandler, true,
        )
    }
}
