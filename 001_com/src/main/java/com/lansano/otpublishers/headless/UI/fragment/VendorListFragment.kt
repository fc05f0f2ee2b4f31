/*
 * Shows a bottom sheet of vendors built from two LiveData lists of the vendor list view model, n
 * and p. They are merged into one adapter in that order, and each row is tagged with its list so
 * that a tap opens the matching details dialog. onCreate must give the view model its SDK, vendor
 * utils and theme mode before onCreateView observes both lists and requests both. refresh() can
 * run again later, and this sheet is passed to each details dialog as its host.
 */
package com.lansano.otpublishers.headless.UI.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.DataModels.i
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.PreferenceCenterListener
import com.lansano.otpublishers.headless.UI.viewmodel.e
import com.lansano.otpublishers.headless.cmp.CmpUiDataParser
import com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.VendorDetailFragment
import com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.a
import org.json.JSONObject

/**
 * The mobile vendor list (the preference center's vendors link): the IAB vendors, then the general
 * vendors, from the SDK's vendor lists through the vendor list view model. A vendor opens its
 * details; back closes the list and tells the preference center to make a new one (3).
 */
class VendorListFragment : BottomSheetDialogFragment() {
    /**
     * When this is null, onCreate creates an instance and stores it here; the details dialogs
     * receive the same instance.
     */
    var otPublishersHeadlessSDK: OTPublishersHeadlessSDK? = null
    /**
     * Told 3 when back is pressed, after the sheet has dismissed itself.
     */
    var listener: PreferenceCenterListener? = null
    /**
     * Passed through to both kinds of details dialog.
     */
    var eventTracker: ActionEventListener? = null
    var otConfiguration: OTConfiguration? = null
    lateinit var viewModel: e
    /**
     * Assigned in onCreateView before the observers are registered, so show() never runs before
     * this is set.
     */
    private lateinit var vendors: RecyclerView

    companion object {
        @JvmStatic
        fun newInstance(eventTracker: ActionEventListener?, otConfiguration: OTConfiguration?) = VendorListFragment().apply {
            // The tag argument marks this sheet as the vendor list.
            arguments = bundleOf("FRAGMENT_TAG" to "OT_VENDOR_LIST")
            this.eventTracker = eventTracker
            this.otConfiguration = otConfiguration
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sdk = otPublishersHeadlessSDK ?: OTPublishersHeadlessSDK(requireContext()).also { otPublishersHeadlessSDK = it }
        // Constructed directly rather than through ViewModelProvider, so each onCreate gets a new
        // view model.
        viewModel = e(requireActivity().application, com.moloco.sdk.acm.eventprocessing.e(requireContext(), 13.toByte()))
        viewModel.f = sdk
        viewModel.g = sdk.otVendorUtils
        // The theme mode is stored here and reused by storedPcTitle.
        viewModel.d = UIHelper.getThemeMode(requireContext(), otConfiguration)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = UIHelper.inflateView(requireContext(), inflater, container, R.layout.ot_vendor_list)
        vendors = view.findViewById(R.id.vendor_list)
        vendors.layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<TextView>(R.id.vendor_list_title).text = storedPcTitle()
        view.findViewById<View>(R.id.vendor_list_back).setOnClickListener {
            dismiss()
            listener?.onDismissSignal(3)
        }
        // Either list changing rebuilds the whole merged list from both lists' current values.
        viewModel.n.observe(viewLifecycleOwner) { show() }
        viewModel.p.observe(viewLifecycleOwner) { show() }
        refresh()
        return view
    }

    /** Posts both lists again (after a vendor's details closed). */
    fun refresh() {
        // j_2 is set before each e() call, so e() runs once with "iab" and then once with
        // "general".
        for (type in listOf("iab", "general")) {
            viewModel.j_2.value = type
            viewModel.e()
        }
    }

    private fun show() {
        @Suppress("UNCHECKED_CAST")
        val rows = (viewModel.n.value as List<i>? ?: emptyList()).map { "iab" to it } +
            (viewModel.p.value as List<i>? ?: emptyList()).map { "general" to it }
        vendors.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = rows.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ot_vendor_list_item, parent, false)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // The IAB rows come first, so with 3 IAB and 2 general vendors, position 3 is the
                // first general vendor.
                val (type, vendor) = rows[position]
                holder.itemView.findViewById<TextView>(R.id.vendor_name).text = vendor.b
                holder.itemView.setOnClickListener { showDetails(type, vendor.a) }
            }
        }
    }

    private fun showDetails(type: String, vendorId: String) {
        val args = bundleOf("vendorId" to vendorId)
        // Any type other than "iab" opens the general vendor dialog.
        if (type == "iab") {
            val details = VendorDetailFragment()
            details.arguments = args
            details.headlessSdk = otPublishersHeadlessSDK
            details.detailsDialogHost = this
            details.eventHelper = eventTracker
            details.otConfig = otConfiguration
            // Shown on the parent's fragment manager, beside this sheet rather than inside it.
            details.show(parentFragmentManager, "OT_VENDOR_DETAILS")
        } else {
            val details = a()
            details.arguments = args
            details.otPublishersSdk = otPublishersHeadlessSDK
            details.viewModelOwner = this
            details.eventHelper = eventTracker
            details.otConfig = otConfiguration
            details.show(parentFragmentManager, "OT_GENERAL_VENDOR_DETAILS_TAG")
        }
    }

    private fun storedPcTitle(): String? {
        // Without an SDK or stored data, the title is left null.
        val data = otPublishersHeadlessSDK?.preferenceCenterData ?: return null
        return CmpUiDataParser(viewModel.d, requireContext()).parsePcUiData(data, true).pcUiProperty.vendorsListHolder.label.text
    }
}
