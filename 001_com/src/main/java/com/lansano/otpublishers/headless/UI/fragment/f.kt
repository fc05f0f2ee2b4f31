/*
 * Builds a bottom sheet banner whose text comes from ConsentViewModel. onCreate gets the view
 * model for the app's SDK instance, adopts the view model's SDK, and puts the parsed banner
 * property into the view model's data model. onCreateView then reads the title, description and
 * button styles back from it. A save keeps a fixed order: the button's event, then saveConsent,
 * then event 17 with the interaction, then the sheet closes.
 */
package com.lansano.otpublishers.headless.UI.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.DataModels.BannerDataModel
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.viewmodel.ConsentViewModel
import com.lansano.otpublishers.headless.cmp.CmpDataParser

/**
 * The mobile banner (CmpUtils.showBanner, tag OT_BANNER): the banner data's title and description
 * through ConsentViewModel, and its buttons. Accept All and Reject All save the consent ("Banner -
 * Allow All", "Banner - Reject All"), tell the listener (event 3 or 4, then 17 with the
 * interaction) and close; the preferences button opens the preference center in its place.
 * d is the app's listener, e its configuration, a_4 its SDK instance (else the banner makes one).
 */
class f : BottomSheetDialogFragment() {
    @JvmField var d: ActionEventListener? = null
    @JvmField var e: OTConfiguration? = null
    @JvmField var a_4: OTPublishersHeadlessSDK? = null
    private lateinit var viewModel: ConsentViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment through the factory, which receives a_4 even when it is null.
        viewModel = ViewModelProvider(this, ConsentViewModel.ConsentViewModelFactory(requireActivity().application, a_4))
            .get(ConsentViewModel::class.java)
        // a_4 is replaced by the view model's SDK, so the preference center opened later uses the
        // same instance that saves consent.
        a_4 = viewModel.sdk
        val banner = CmpDataParser(UIHelper.getThemeMode(requireContext(), e), requireContext()).parseBannerProperty(false)
        // Set here so the data model is in place before onCreateView runs.
        viewModel.mutableDataModel.value = BannerDataModel(banner)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = UIHelper.inflateView(requireContext(), inflater, container, R.layout.ot_banner)
        view.findViewById<TextView>(R.id.banner_title).text = viewModel.getBannerTitle()
        view.findViewById<TextView>(R.id.banner_description).text = viewModel.getBannerDescription()
        // With no banner property, every button keeps its layout style.
        val banner = viewModel.dataModel.value?.bannerUIProperty
        fun button(id: Int, property: com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty?, onClick: () -> Unit) =
            view.findViewById<Button>(id).also { button ->
                property?.let { ButtonUIHelper.applyButtonStyle(button, it) }
                button.setOnClickListener { onClick() }
            }
        button(R.id.btn_accept_cookies, banner?.acceptAllButtonProperty) { save(3, "Banner - Allow All") }
        button(R.id.btn_reject_cookies, banner?.rejectAllButtonProperty) { save(4, "Banner - Reject All") }
        button(R.id.btn_show_preferences, banner?.showPreferencesButtonProperty) {
            // The banner closes before the preference center is shown, with display reason 210 and
            // that code's own message.
            dismiss()
            CmpUtils.showPreferenceCenter(requireActivity(), d, e, OTUIDisplayReason(210, OTUIDisplayReason.getResponseMessage(210)), a_4)
        }
        return view
    }

    private fun save(event: Int, interaction: String) {
        // The button's event (3 or 4) fires before the consent is saved.
        UIHelper.fireEvent(UIEvent(event), d)
        viewModel.sdk.saveConsent(interaction)
        // Event 17 carries the interaction string, for example "Banner - Reject All", as its data.
        UIHelper.fireEvent(UIEvent(17).apply { data = interaction }, d)
        dismiss()
    }
}
