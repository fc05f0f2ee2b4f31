package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.cmp.CmpUiDataBuilder
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.datamodels.a
import com.lansano.otpublishers.headless.cmp.ui.tv.TvCmpHelper
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.GroupsAdapter
import org.json.JSONArray
import org.json.JSONObject

/**
 * The TV preference center, the container's page 1: the stored preference center's groups, the
 * focused one's details (TvGroupDetailFragment) beside them, and Allow All, Reject All and Confirm, whose select key
 * hands the container its saving action (21, 22, 14).
 */
class PreferenceCenterFragment : Fragment(), GroupsAdapter.GroupListener {
    /** The container's side: its actions, and the SDK and vendor lists it opens over this page. */
    interface ActionListener {
        fun onAction(actionType: Int)
        fun onShowSdkList(purposes: ArrayList<*>)
        fun onPurposeMapSaved(purposeMap: HashMap<*, *>)
    }

    var eventListener: ActionEventListener? = null
    var actionListener: ActionListener? = null
    var sdk: OTPublishersHeadlessSDK? = null

    lateinit var groupList: RecyclerView
    lateinit var confirmButton: Button
    var detailFragment: TvGroupDetailFragment? = null
    /** The preference center's data as the group details read it. */
    private var consentData: a? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ot_tv_pc, container, false)
        val context = requireContext()
        val property = TvCmpHelper.getPcDataModel(context)?.consentUIProperty
        consentData = TvCmpHelper.getPcDataJson(context)?.let { CmpUiDataBuilder(22, context, 1).getPreferenceCenterData(it, false) }
        confirmButton = view.findViewById(R.id.tv_btn_confirm)
        val buttons = mapOf(
            view.findViewById<Button>(R.id.tv_btn_accept_pc) to (21 to property?.acceptAllButton),
            view.findViewById<Button>(R.id.tv_btn_reject_pc) to (22 to property?.rejectAllButton),
            confirmButton to (14 to property?.savePreferencesButton),
        )
        for ((button, action) in buttons) {
            action.second?.let { ButtonUIHelper.applyButtonStyle(button, it) }
            button.setOnFocusChangeListener { _, hasFocus -> ButtonUIHelper.applyButtonStyle(button, action.second, hasFocus) }
            button.setOnKeyListener { _, keyCode, event ->
                val select = ButtonUIHelper.mapKeyCode(keyCode, event) == 21
                if (select) actionListener?.onAction(action.first)
                select
            }
        }
        view.findViewById<TextView>(R.id.ot_pc_tv_title).text = property?.summaryTitle?.text
        view.setBackgroundColor(ColorParser.parseColorOrDefault(0, property?.backgroundColor))
        groupList = view.findViewById(R.id.ot_pc_tv_groups)
        groupList.layoutManager = LinearLayoutManager(context)
        val groups = CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").preferences.getString("OT_CMP_PC_GROUPS", null)
        if (property != null && groups != null) groupList.adapter = GroupsAdapter(requireActivity(), JSONArray(groups), this, property)
        return view
    }

    /** A group that takes the focus shows its details beside the list. */
    override fun onGroupSelected(position: Int, json: JSONObject) {
        val detail = TvGroupDetailFragment().also {
            it.groupData = json
            it.consentData = consentData
            it.uiProperty = consentData?.k
            it.sdk = sdk
            it.eventListener = eventListener
            it.navigationListener = this
        }
        detailFragment = detail
        childFragmentManager.beginTransaction().replace(R.id.ot_pc_tv_detail, detail).commit()
    }

    /** Right from a group: into its details. */
    override fun onFocusMoved(position: Int) {
        detailFragment?.requestInitialFocus()
    }

    /** Back on the list closes the preference center. */
    override fun onSelect() {
        actionListener?.onAction(23)
    }

    /** Left on the list: the list is the left edge, the default focus search runs. */
    override fun onDownKey() {
    }

    /** The group details' navigation: 22 right to the buttons, 24 back to the list, 17/18 the IAB or Google vendor list. */
    fun onDetailNavigationEvent(code: Int) {
        when (code) {
            22 -> confirmButton.requestFocus()
            24 -> groupList.requestFocus()
            else -> actionListener?.onAction(code)
        }
    }
}
