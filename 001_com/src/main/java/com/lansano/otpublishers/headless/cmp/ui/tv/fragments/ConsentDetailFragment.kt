/*
 * Shows one group's consent as a TV side sheet and lets the remote flip it. The host sets pcData,
 * groupDetails, the SDK and actionListener, then calls applyDetails once the view exists;
 * onCreateView only inflates and binds keys. Select on the checkbox runs handleSwitchClick, which
 * writes the new state to the SDK and the group's SDKs before telling actionListener. Back and
 * done both close the sheet through dismissDetail.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Helper.SdkGroupResolver
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCData
import org.json.JSONObject

/**
 * The TV consent detail of a group (a sub-group of the group detail): its name, description and
 * consent checkbox, whose change goes to the SDK and to [actionListener]; back and the done button
 * close it.
 */
class ConsentDetailFragment : BottomSheetDialogFragment() {
    /**
     * Implemented by the sheet's host. onDismiss runs before the sheet closes.
     */
    interface ActionListener {
        fun onDismiss()

        /** [type] 1: the consent changed. */
        fun onConsentChanged(type: Int, isConsented: Boolean, isFromUser: Boolean)
    }

    var pcData: PCData? = null
    var isSubGroupDetail = false
    var groupDetails: JSONObject? = null
    var otPublishersHeadlessSDK: OTPublishersHeadlessSDK? = null
    var actionListener: ActionListener? = null

    var consentSwitch: CheckBox? = null
    /**
     * Both getters return the same CheckBox, so code reading either one sees the single control.
     */
    val consentToggle: CompoundButton? get() = consentSwitch
    val consentCheckbox: CompoundButton? get() = consentSwitch
    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ot_tv_consent_detail, container, false)
        rootView = view
        // consentSwitch!! below throws if the layout lacks this id. Only keys are bound here, and
        // texts and state wait for applyDetails.
        consentSwitch = view.findViewById(R.id.ot_consent_detail_consent)
        select(view.findViewById(R.id.ot_consent_detail_back)) { onBackClick() }
        select(consentSwitch!!) { handleSwitchClick() }
        select(view.findViewById(R.id.ot_consent_detail_done)) { onPrimaryButtonClick() }
        return view
    }

    /**
     * Consumes a key only when mapKeyCode maps it to 21 and runs the action for it. Any other key
     * returns false, so the framework still moves focus.
     */
    private fun select(view: View, action: () -> Unit) = view.setOnKeyListener { _, keyCode, event ->
        val select = ButtonUIHelper.mapKeyCode(keyCode, event) == 21
        if (select) action()
        select
    }

    /** Shows the group's texts and consent; called once the sheet's views are there. */
    fun applyDetails() {
        // Does nothing until onCreateView has stored rootView and the host has set groupDetails.
        val view = rootView ?: return
        val group = groupDetails ?: return
        val property = pcData?.consentUIProperty
        // Black and white are the fallbacks passed to the parser when no color is configured.
        val textColor = ColorParser.parseColorOrDefault(Color.BLACK, property?.summaryTitle?.textColor)
        view.setBackgroundColor(ColorParser.parseColorOrDefault(Color.WHITE, property?.backgroundColor))
        view.findViewById<TextView>(R.id.ot_consent_detail_name).apply {
            UIHelper.applyText(requireContext(), this, group.optString("groupName"))
            setTextColor(textColor)
        }
        view.findViewById<TextView>(R.id.ot_consent_detail_desc).apply {
            UIHelper.applyText(requireContext(), this, group.optString("groupDescription"))
            setTextColor(textColor)
        }
        val back = view.findViewById<ImageButton>(R.id.ot_consent_detail_back)
        back.visibility = if (isSubGroupDetail) View.VISIBLE else View.GONE
        back.accessibilityDelegate = ConsentDetailBackAccessibilityDelegate(this)
        consentSwitch?.apply {
            text = pcData?.consentText
            setTextColor(textColor)
            // Checked only when the SDK reports exactly 1. A missing SDK leaves the box unchecked.
            isChecked = otPublishersHeadlessSDK?.getPurposeConsentLocal(group.optString("groupId")) == 1
            accessibilityDelegate = SwitchInfoDelegate(this@ConsentDetailFragment)
        }
        view.findViewById<TextView>(R.id.ot_consent_detail_status_on).apply {
            text = pcData?.purposeTreeUi?.activeText
            ViewCompat.setAccessibilityDelegate(this, CheckBoxAccessibilityDelegateCompat(this@ConsentDetailFragment))
        }
        view.findViewById<TextView>(R.id.ot_consent_detail_status_off).apply {
            text = pcData?.purposeTreeUi?.inActiveText
            ViewCompat.setAccessibilityDelegate(this, ConsentCheckboxCompatAccessibilityDelegate(this@ConsentDetailFragment))
        }
        view.findViewById<Button>(R.id.ot_consent_detail_done).apply {
            property?.savePreferencesButton?.let { ButtonUIHelper.applyButtonStyle(this, it) }
            accessibilityDelegate = PrimaryButtonAccessibilityDelegate(this@ConsentDetailFragment)
        }
        view.accessibilityDelegate = ActionAccessibilityDelegate(this)
        (consentSwitch as View).requestFocus()
    }

    /** Flips the consent: the group and its SDKs follow, and the group detail is told. */
    fun handleSwitchClick() {
        // Returns early only when there is no view or no groupDetails. optString gives an empty
        // id, not null, for a group without groupId.
        val checkBox = consentSwitch ?: return
        val groupId = groupDetails?.optString("groupId") ?: return
        // select consumes the key, so the CheckBox never toggles itself. The new state is computed
        // and set here.
        val checked = !checkBox.isChecked
        checkBox.isChecked = checked
        // With no SDK set, only the box and the listener change and nothing is stored. Otherwise
        // the group's consent and the SDKs under it are both updated.
        otPublishersHeadlessSDK?.let {
            it.updatePurposeConsent(groupId, checked)
            SdkGroupResolver(requireContext()).updateGroupSdks(it, groupId, checked)
        }
        // Type 1 marks a consent change, and isFromUser is passed as false.
        actionListener?.onConsentChanged(1, checked, false)
    }

    fun onBackClick() = dismissDetail()

    fun onPrimaryButtonClick() = dismissDetail()

    fun dismissDetail() {
        // The listener is told first, while the sheet is still attached.
        actionListener?.onDismiss()
        dismiss()
    }

    /** Docked at the end of the screen, at full height. */
    override fun onStart() {
        super.onStart()
        // Runs after super.onStart so the dialog window exists. A null dialog or window keeps the
        // default layout.
        dialog?.window?.let { window ->
            window.attributes = window.attributes.apply {
                gravity = Gravity.END
                width = resources.getDimensionPixelSize(R.dimen.ot_detail_dialog_width)
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }
}
