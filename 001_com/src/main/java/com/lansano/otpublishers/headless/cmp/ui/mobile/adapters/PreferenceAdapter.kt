/*
 * Binds one list row per group object in groups. The name is styled with the preference center's
 * item-title colour and font, and the divider is coloured by lineBreakColor. Each row then shows
 * either a read-only always-active label or a consent switch. The switch reads its state from the
 * SDK's local purpose consent. When flipped, it writes the change for the group, passes it to the
 * group's children through ConsentStatusManager and reports a UIEvent to eventTracker.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.adapter.AdapterRefreshListener
import com.lansano.otpublishers.headless.cmp.consent.ConsentStatusManager
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCData
import org.json.JSONArray
import org.json.JSONObject

/**
 * The mobile preference center's groups (the stored OT_CMP_PC_GROUPS): each its name and either its
 * always-active text or its consent switch, which updates the group, its sub-groups and their SDKs
 * in [sdk] until the preference center saves them.
 */
class PreferenceAdapter(
    val context: Context,
    private val sdk: OTPublishersHeadlessSDK,
    private val eventTracker: ActionEventListener?,
    @Suppress("unused") private val refreshListener: AdapterRefreshListener,
    private val otConfiguration: OTConfiguration?,
    var groups: JSONArray,
    private val pcData: PCData,
) : RecyclerView.Adapter<GroupViewHolder>() {

    /**
     * Held on the companion, so one value is shared by every adapter instance and outlives any one
     * screen.
     */
    companion object {
        /** The preference center's whole stored data, as the screen last read it. */
        @JvmStatic
        var pcUiData: JSONObject = JSONObject()
    }

    override fun getItemCount() = groups.length()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ot_pc_list_item, parent, false))

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val group = groups.getJSONObject(position)
        val groupId = group.optString("groupId")
        val style = pcData.pcUiProperty
        holder.groupName.text = group.optString("groupName")
        style.itemTitle.textColor?.takeIf { it.isNotEmpty() }?.let { holder.groupName.setTextColor(Color.parseColor(it)) }
        UIHelper.applyFontProperty(holder.groupName, style.itemTitle.fontProperty, otConfiguration)
        // The vendor count and the arrow are hidden on every row this adapter binds.
        holder.vendorCount.visibility = View.GONE
        holder.showMoreIcon.visibility = View.GONE
        style.lineBreakColor?.takeIf { it.isNotEmpty() }?.let { holder.divider.setBackgroundColor(Color.parseColor(it)) }

        // A consentToggleStatus of 2 shows the always-active label. Any other value, or a missing
        // key (optInt gives 0), shows the switch.
        val alwaysActive = group.optInt("consentToggleStatus") == 2
        holder.alwaysActiveText.visibility = if (alwaysActive) View.VISIBLE else View.GONE
        holder.consentSwitch.visibility = if (alwaysActive) View.GONE else View.VISIBLE
        if (alwaysActive) {
            holder.alwaysActiveText.text = style.alwaysActiveLabel.text
            // Returns before touching the switch, which stays hidden for this row.
            return
        }
        // Cleared first so that setting isChecked on a recycled holder does not fire the previous
        // row's listener and write consent for the wrong group.
        holder.consentSwitch.setOnCheckedChangeListener(null)
        // Only a local consent of exactly 1 shows as on; any other value shows as off.
        holder.consentSwitch.isChecked = sdk.getPurposeConsentLocal(groupId) == 1
        holder.consentSwitch.contentDescription = group.optString("groupName")
        holder.consentSwitch.setOnCheckedChangeListener { _, checked ->
            sdk.updatePurposeConsent(groupId, checked)
            // Sub-groups follow the parent's new state; a group without a children array updates
            // only itself.
            group.optJSONArray("children")?.let { ConsentStatusManager(context).applySubGroupConsent(it, checked, false, sdk) }
            // Event 7 carries the group id, with status 1 for on and 0 for off.
            UIHelper.fireEvent(UIEvent(7).apply { id = groupId; status = if (checked) 1 else 0 }, eventTracker)
        }
    }
}
