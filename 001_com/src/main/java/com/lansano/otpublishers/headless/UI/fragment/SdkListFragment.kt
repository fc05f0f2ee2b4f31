/*
 * Builds a bottom sheet of SDK rows from the SDK list view model's LiveData r. onCreate hands the
 * view model the SDK instance and the parsed group ids, and onCreateView sets the title from
 * stored preference center data. It then observes r, building a fresh adapter on each emission,
 * and calls c() only after the observer is attached. The view model must be set up in onCreate
 * before onCreateView observes it. Each switch writes directly to the SDK's consent state.
 */
package com.lansano.otpublishers.headless.UI.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.DataModels.g
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.PreferenceCenterListener
import com.lansano.otpublishers.headless.UI.viewmodel.d
import com.lansano.otpublishers.headless.cmp.CmpUiDataParser

/**
 * The mobile SDK list (the preference center's SDKs link): the SDKs of the groups in the
 * OT_GROUP_ID_LIST argument through the SDK list view model, each with a consent switch when the
 * sdkLevelOptOutShow argument is "true"; a switch updates the SDK's consent until it is saved.
 */
class SdkListFragment : BottomSheetDialogFragment() {
    /**
     * The caller may set this before the sheet is shown; when it is null, onCreate makes an
     * instance from the context and keeps it here.
     */
    var otPublishersHeadlessSDK: OTPublishersHeadlessSDK? = null
    var listener: PreferenceCenterListener? = null
    /**
     * Used only to pick the theme mode for parsing the title.
     */
    var otConfiguration: OTConfiguration? = null
    lateinit var viewModel: d

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is constructed directly rather than through ViewModelProvider, so each
        // onCreate gets a new one.
        viewModel = d(requireActivity().application, com.moloco.sdk.acm.eventprocessing.e(requireContext(), 13.toByte()))
        viewModel.d = otPublishersHeadlessSDK ?: OTPublishersHeadlessSDK(requireContext()).also { otPublishersHeadlessSDK = it }
        // The argument is the list's text form, "[C0001, C0002]".
        viewModel.p = arguments?.getString("OT_GROUP_ID_LIST")?.removeSurrounding("[", "]")?.split(", ")
            ?.filter { it.isNotEmpty() }?.toTypedArray() ?: emptyArray()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = UIHelper.inflateView(requireContext(), inflater, container, R.layout.ot_sdk_list)
        val list = view.findViewById<RecyclerView>(R.id.sdk_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        // With no stored preference center data, let gives null and the title is left empty.
        view.findViewById<TextView>(R.id.sdk_list_title).text = otPublishersHeadlessSDK?.preferenceCenterData?.let {
            CmpUiDataParser(UIHelper.getThemeMode(requireContext(), otConfiguration), requireContext()).parsePcUiData(it, true).pcUiProperty.sdkListHolder.label.text
        }
        view.findViewById<View>(R.id.sdk_list_back).setOnClickListener { dismiss() }
        // The comparison ignores case, so "TRUE" also shows the switches; a missing argument gives
        // null, which is not equal, so the switches are hidden.
        val optOut = arguments?.getString("sdkLevelOptOutShow").equals("true", true)
        // Each emission replaces the whole adapter, so rows always reflect the latest list.
        viewModel.r.observe(viewLifecycleOwner) { sdks ->
            @Suppress("UNCHECKED_CAST")
            val rows = sdks as List<g>
            list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = rows.size
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ot_sdk_list_item, parent, false)) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val sdk = rows[position]
                    holder.itemView.findViewById<TextView>(R.id.sdk_name).text = sdk.b
                    val switch = holder.itemView.findViewById<SwitchCompat>(R.id.sdk_consent_switch)
                    switch.visibility = if (optOut) View.VISIBLE else View.GONE
                    // The old listener is removed before isChecked is set, so a recycled holder
                    // does not report its previous row's listener firing for the restored state.
                    switch.setOnCheckedChangeListener(null)
                    // Only a d of 1 shows the switch on; any other value, such as 0 or -1, shows
                    // it off.
                    switch.isChecked = sdk.d == 1
                    // The listener captures this row, so a recycled holder gets a new one bound to
                    // its new row.
                    switch.setOnCheckedChangeListener { _, checked -> otPublishersHeadlessSDK?.updateSDKConsentStatus(sdk.a, checked) }
                }
            }
        }
        // c() is called after the observer is registered, so the first posted list is not missed.
        viewModel.c()
        return view
    }
}
