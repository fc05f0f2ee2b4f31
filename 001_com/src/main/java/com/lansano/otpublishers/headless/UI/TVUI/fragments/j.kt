/*
 * Writes a TV group detail checkbox's new state as legitimate interest for the fragment's group
 * and for each child group through its sdk, then redraws the sub-group list.
 */
package com.lansano.otpublishers.headless.UI.TVUI.fragments

import android.widget.CompoundButton
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvGroupDetailFragment

/**
 * The TV group detail's legitimate-interest checkbox (variant 5): its state is the group's
 * legitimate interest and its sub-groups'.
 */
class j(private val fragment: TvGroupDetailFragment, private val variant: Byte) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        val group = fragment.groupData ?: return
        val sdk = fragment.sdk ?: return
        sdk.updatePurposeLegitInterest(group.optString("groupId"), isChecked)
        // A group without a children array returns here, so only the parent is updated and the
        // sub-group adapter is not notified.
        val children = group.optJSONArray("children") ?: return
        for (i in 0 until children.length()) {
            children.optJSONObject(i)?.let { sdk.updatePurposeLegitInterest(it.optString("groupId"), isChecked) }
        }
        fragment.subgroupAdapter?.notifyDataSetChanged()
    }
}
