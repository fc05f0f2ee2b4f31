/*
 * Shows a consent preference center as a bottom-sheet dialog, styles it from stored configuration
 * JSON, and saves or discards the user's consent choices through the headless SDK. onCreate
 * creates the SDK, and onCreateView inflates the layout and binds every view field. onViewCreated
 * then picks a preferences file for the active profile and either fetches the center's data over
 * the network first or goes straight to setupPreferenceCenter. That method parses the stored JSON
 * into pcData and calls applyPcProperties, which styles each section, places the buttons, loads
 * the logo and attaches the PreferenceAdapter. Button clicks end in closePreferenceCenter, which
 * dismisses the dialog and reports a result code to a listener. Child vendor and SDK list
 * fragments call back through onDismissSignal and refreshAdapter.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.ConsentPrefsReader
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Internal.Helper.ActiveProfileHelper
import com.lansano.otpublishers.headless.Internal.Helper.BooleanLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.DeviceHelper
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper3
import com.lansano.otpublishers.headless.Internal.Helper.LogHelper
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFactory
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper
import com.lansano.otpublishers.headless.Internal.Helper.TabletHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Network.NetworkHelper
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.MergedSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.OTSharedPreference
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.DataModel.OTCustomConfigurator
import com.lansano.otpublishers.headless.Public.DataModel.OTProxyType
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIPropertyBuilder
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIPropertyProvider
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ThemeContext
import com.lansano.otpublishers.headless.UI.UIProperty.UnderlineProperty
import com.lansano.otpublishers.headless.UI.PreferenceCenterListener
import com.lansano.otpublishers.headless.UI.adapter.AdapterRefreshListener
import com.lansano.otpublishers.headless.UI.extensions.ImageExtensions
import com.lansano.otpublishers.headless.UI.fragment.SdkListFragment
import com.lansano.otpublishers.headless.UI.fragment.VendorListFragment
import com.lansano.otpublishers.headless.UI.mobiledatautils.GroupListHelper
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.UI.mobiledatautils.PolicyLinkSpan
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import com.lansano.otpublishers.headless.cmp.CmpUiDataParser
import com.lansano.otpublishers.headless.cmp.api.ApiRequest
import com.lansano.otpublishers.headless.cmp.api.CmpApiClient
import com.lansano.otpublishers.headless.cmp.ui.CmpUiUtils
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCData
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.PreferenceAdapter

import java.net.MalformedURLException
import java.net.URL
import java.util.TreeMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A class to handle the functionality of Preference Center and its views for mobile.
 */
class PreferenceCenterFragment : BottomSheetDialogFragment(), View.OnClickListener,
    PreferenceCenterListener, AdapterRefreshListener {

    /**
     * Passed to both child list fragments and to the theme, typeface and powered-by helpers; its
     * pcLogo drawable is the logo used when offline data is requested or the device has no
     * connection.
     */
    var otConfiguration: OTConfiguration? = null
    /**
     * Created in onCreateView. Until then it is null, and every step guarded by "helper != null"
     * is skipped: event firing, footer padding, typefaces, formatted text and bottom sheet
     * configuration.
     */
    var helper: UIHelper? = null
    /**
     * Read in applyPcProperties; a null value is treated as "underline", so the policy link and
     * close text get underlined unless a loaded property says otherwise.
     */
    var underlineProperty: UnderlineProperty? = null
    /**
     * Null until setupPreferenceCenter parses non-empty stored data. While it is null,
     * applyPcProperties does nothing, and click handlers that read it pass nulls into bundles or
     * skip opening the policy link.
     */
    var pcData: ConsentUIProperty? = null

    // preference center sections
    lateinit var dsIdTitle: TextView
    /**
     * Shows sdk.currentActiveProfile, set in styleDsIdView, and is also the source the copy icon
     * puts on the clipboard.
     */
    lateinit var dsId: TextView
    lateinit var timeStampTitle: TextView
    lateinit var timeStamp: TextView
    lateinit var cookiePolicyLink: TextView
    lateinit var dsIdDescription: TextView
    lateinit var otPoweredByLogo: TextView

    /**
     * Computed from the context and otConfiguration just before parsing, and handed to
     * CmpUiDataParser so parsed colors match the theme.
     */
    var themeMode: Int = 0
    /**
     * Raw preference center JSON. It is also assigned to the shared PreferenceAdapter.pcUiData
     * before the adapter is attached.
     */
    var pcDataJson: JSONObject = JSONObject()
    /**
     * Assigned in setupPreferenceCenter in the same step as pcData, so code that runs only when
     * pcData is set, such as the adapter creation in applyPcProperties, can read it without
     * hitting an uninitialized lateinit.
     */
    lateinit var pcDataObj: PCData

    /**
     * Shown while onViewCreated fetches data from the network, while preferenceCenter is hidden;
     * the fetch callbacks and setupPreferenceCenter swap the two back.
     */
    lateinit var progressBar: LinearLayout

    /**
     * Captured at the start of onCreateView. If it is null, no view is built and onViewCreated
     * skips all setup.
     */
    var fragmentContext: Context? = null

    // text views
    lateinit var mainInfoText: TextView
    lateinit var mainText: TextView
    lateinit var preferenceCenterPreferencesText: TextView
    lateinit var vendorSdkListSectionTitle: TextView

    // buttons
    lateinit var btnAllowAll: Button
    lateinit var btnConfirmChoices: Button
    lateinit var btnRejectAll: Button
    lateinit var showVendorsList: TextView
    lateinit var showSdkList: TextView
    lateinit var closePrefCenter: ImageView
    lateinit var copyDsID: ImageView
    lateinit var closeTextView: TextView
    lateinit var closeTextButtonView: Button

    // layouts
    lateinit var footerLayout: LinearLayout
    lateinit var topButtonLyt: LinearLayout
    lateinit var preferenceCenter: RelativeLayout
    lateinit var recyclerView: RecyclerView
    lateinit var pcLogo: ImageView

    // sdk instance if present else null
    var sdk: OTPublishersHeadlessSDK? = null

    // vendor list fragment instance
    var vendorListFragment: VendorListFragment? = null

    // sdk list fragment instance
    var sdkListFragment: SdkListFragment? = null

    // bottom sheet dialog object
    lateinit var bottomSheetDialog: BottomSheetDialog

    // line breaks
    lateinit var vendorListTopDivider: View
    lateinit var acceptButtonTopDivider: View
    lateinit var vendorSdkListSectionLineBreak: View
    lateinit var vendorListLinkLineBreak: View
    lateinit var preferenceListTitleTopDivider: View
    lateinit var preferenceListTopDivider: View
    lateinit var navDivider: View
    lateinit var dsIdDivider: View

    // ui event listener for firing events
    var eventTracker: ActionEventListener? = ActionEventListener()

    // receives the result when the preference center is closed
    var listener: PreferenceCenterListener? = null

    /**
     * Runs before any view exists, so only the SDK and the dialog style are prepared here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // retain this fragment when activity is recreated (such as from a config change)
        retainInstance = true

        // An SDK supplied from outside before onCreate is kept; a new one is built only when the
        // field is still null, and only from the application context so it does not hold on to the
        // activity.
        if (MobileDataUtils.canShow(context, "OT_PC")) {
            val applicationContext = requireContext().applicationContext
            if (applicationContext != null && sdk == null) {
                sdk = OTPublishersHeadlessSDK(applicationContext)
            }
        }

        // apply style settings
        MobileDataUtils.applyStyle(this@PreferenceCenterFragment, activity, "OT_PC")
    }

    /**
     * Sheet setup is deferred to the show listener because it needs the shown BottomSheetDialog
     * and its design_bottom_sheet container, which holds this fragment's view by the time the
     * dialog is shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setOnShowListener { di ->
            setupBottomSheet(dialog, di)
        }

        return dialog
    }

    /**
     * The cast succeeds because BottomSheetDialogFragment creates a BottomSheetDialog.
     * onConfigurationChanged also reads bottomSheetDialog, so it relies on this method having run
     * at least once.
     */
    private fun setupBottomSheet(dialog: Dialog, di: DialogInterface) {
        bottomSheetDialog = di as BottomSheetDialog

        // handle tablet/mobile landscape/portrait
        if (MobileDataUtils.canShow(activity, "OT_PConCreateDialog") && helper != null) {
            // Adjusts the sheet for tablet or phone and for orientation. It runs only once
            // onCreateView has created helper.
            UIHelper.configureBottomSheet(requireActivity(), bottomSheetDialog)
        }

        // prevent dialog from automatically canceling when touching areas outside of it
        bottomSheetDialog.setCancelable(false)
        // Because the dialog is not cancelable, the system back key does not dismiss it; the key
        // listener below closes it explicitly so that consent is reset and the result is reported.
        bottomSheetDialog.setCanceledOnTouchOutside(false)

        /* Sets the title for the bottomSheetDialog, used to represent the root view (for TalkBack
        and Voice Access)
         */
        pcData?.let {
            // A null pcData leaves the dialog without a title; this is the case when the data
            // fetch is still running when the dialog is shown.
            bottomSheetDialog.setTitle(it.title)
        }

        // make modal background of bottom sheet see through
        val bottomSheet =
            dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout

        bottomSheet.setBackgroundColor(Color.parseColor("#00000000"))

        // Only ACTION_UP of the back key is matched, so one press closes the sheet once, not once
        // for the down event and again for the up event.
        bottomSheetDialog.setOnKeyListener { _: DialogInterface, keyCode: Int, event: KeyEvent ->
            when {
                keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP -> {
                    // Unsaved toggles are discarded on back, as on close.
                    sdk?.resetUpdatedConsent()

                    // we want to dismiss the dialog ourselves
                    if (helper != null) {
                        // Fires the same event code as the close icon, text and button in onClick,
                        // so back and close look the same to the tracker.
                        UIHelper.fireEvent(UIEvent(6), eventTracker)
                    }

                    // back key closes the preference center and fires an event
                    closePreferenceCenter(2, true)
                    // Returning true consumes the key, so the dialog's own back handling does not
                    // run after the sheet has already been dismissed.
                    true
                }
                else -> {
                    // only the back key is handled here, so let the event propagate
                    false
                }
            }
        }
    }

    /**
     * Handles clicks on the buttons, links and icons of the preference center.
     */
    override fun onClick(view: View) {
        // Dispatches by view id. Every view registered in onCreateView ends up here, so a new
        // clickable view needs both a setOnClickListener call there and a branch here.
        when {

            // Allow all button was clicked
            view.id == R.id.btn_allow_all -> {
                // The label passed to saveConsent is the same string later given to trackEvent, so
                // the saved consent and the tracking event carry the same detail.
                sdk?.saveConsent("Preference Center - Allow All")

                if (helper != null) {
                    UIHelper.fireEvent(UIEvent(8), eventTracker)
                }

                // Sends a separate tracking event with code 17 carrying the label, in addition to
                // the button event fired just above.
                trackEvent("Preference Center - Allow All")

                // close the PC view, but don't fire an event since that was done just above
                closePreferenceCenter(1, false)
            }

            // confirm choices button was clicked
            view.id == R.id.btn_confirm_choices -> {
                sdk?.saveConsent("Preference Center - Confirm")

                if (helper != null) {
                    UIHelper.fireEvent(UIEvent(10), eventTracker)
                }

                trackEvent("Preference Center - Confirm")

                // close the PC view, but don't fire an event since that was done just above
                closePreferenceCenter(1, false)
            }

            // close icon, close text or close button: reset the updated consents
            view.id == R.id.close_pc || view.id == R.id.close_pc_text || view.id == R.id.close_pc_button -> {
                // Drops consent toggles that were changed in the list but not saved, so closing
                // keeps the previously saved state.
                sdk?.resetUpdatedConsent()

                if (helper != null) {
                    UIHelper.fireEvent(UIEvent(6), eventTracker)
                }

                // close the PC view, and fire an event
                closePreferenceCenter(2, true)
            }

            // reject all button clicked
            view.id == R.id.btn_reject_PC -> {
                sdk?.saveConsent("Preference Center - Reject All")

                if (helper != null) {
                    UIHelper.fireEvent(UIEvent(9), eventTracker)
                }

                trackEvent("Preference Center - Reject All")

                // close the PC view, but don't fire an event since that was done just above
                closePreferenceCenter(1, false)
            }

            // If the vendor list link is selected, render the vendor list
            view.id == R.id.view_all_vendors -> {
                // Kotlin reads the guard as (fragment != null && fragment.isAdded) || activity ==
                // null. If vendorListFragment is still null because setup has not run, the guard
                // passes, nothing is shown, and event 12 below is still fired.
                val fragment = vendorListFragment
                if (fragment != null && fragment.isAdded || activity == null) {
                    OTLogger.log("OTCMPPC", 6, "Show Vendors: Fragment already added or getActivity() returned null")
                    return
                }

                val vendorListBundle = Bundle()
                // false asks the vendor list for the full, unfiltered list.
                vendorListBundle.putBoolean("IS_FILTERED_VENDOR_LIST", false)
                vendorListFragment?.arguments = vendorListBundle

                val vendorList = vendorListFragment
                // Setting this fragment as listener routes the vendor list's result codes into
                // onDismissSignal.
                vendorList?.listener = this
                if (vendorList != null) {
                    // DialogFragment.show(transaction, tag) adds the fragment under the tag and
                    // commits the transaction itself.
                    vendorList.show(
                        requireActivity().supportFragmentManager.beginTransaction().show(vendorList),
                        "OT_VENDOR_LIST"
                    )
                }

                if (helper != null) {
                    UIHelper.fireEvent(UIEvent(12), eventTracker)
                }
            }

            view.id == R.id.cookie_policy_link -> {
                // With no policy URL configured, or pcData still null, the click does nothing.
                pcData?.policyLinkProperty?.url?.let {
                    StringUtils.openUrl(requireContext(), it)
                }
            }

            view.id == R.id.text_copy -> {
                // The toast text comes from configuration and is null when pcData has not loaded.
                UIHelper.copyToClipboard(requireContext(), dsId, pcData?.copyToastText)
            }

            view.id == R.id.view_all_sdks -> {
                val fragment = sdkListFragment
                // Same guard as the vendor branch: no second instance while one is added, and no
                // show without an activity.
                if (fragment != null && fragment.isAdded || activity == null) {
                    OTLogger.log(
                        "OTCMPPC",
                        6,
                        "renderSDKListFragment: Fragment already added or getActivity() returned null"
                    )
                    return
                }

                val bundle = Bundle()
                // When fragmentContext is null, the bundle gets no group ID list and carries only
                // the opt-out and always-active keys set below.
                fragmentContext?.let { ctx ->
                    JSONObject()
                    JSONObject()
                    val commonPref = ctx.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    )

                    // Picks the store for the active profile. If the CMP flow is on and the
                    // multi-profile flag is set, a DualSharedPreferences is used; if only the flag
                    // is set, a ProfilePreferences is used; otherwise the common default file. The
                    // flag itself is read from a file chosen by isCmpMode.
                    var isMultiProfile = true
                    val dualPref: SharedPreferences?
                    val profilePref: SharedPreferences?
                    if (CmpPrefsHelper.isCmpFlow && PreferenceFlagHelper.getBoolean(
                            false,
                            (if (CmpPrefsHelper.isCmpMode()) OTSharedPreference(ctx, ".OT_CMP_DEFAULT_USER", 0)
                            else OTSharedPreference(ctx, "OTT_DEFAULT_USER", 0)).sharedPreferences,
                            "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        // The active profile ID always comes from the common default file, never
                        // from a profile file, since it is what selects the profile file.
                        val activeProfileId = commonPref.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.log("OTCMP", 3, "activeprofileId = $activeProfileId")
                        dualPref = DualSharedPreferences(ctx, commonPref, activeProfileId)
                        profilePref = null
                    } else if (PreferenceFlagHelper.getBoolean(
                            false,
                            (if (CmpPrefsHelper.isCmpMode()) OTSharedPreference(ctx, ".OT_CMP_DEFAULT_USER", 0)
                            else OTSharedPreference(ctx, "OTT_DEFAULT_USER", 0)).sharedPreferences,
                            "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val activeProfileId = commonPref.getString("OT_ACTIVE_PROFILE_ID", "")
                        profilePref = ProfilePreferences(ctx, commonPref, activeProfileId)
                        dualPref = null
                    } else {
                        isMultiProfile = false
                        dualPref = null
                        profilePref = null
                    }

                    // The selection repeats the conditions of the branch above, so the branch that
                    // assigned a non-null store is the one chosen. For example, with the CMP flow
                    // on and the flag off, both flag checks fail, isMultiProfile is false and
                    // commonPref is used.
                    val sourcePref: SharedPreferences = (if (CmpPrefsHelper.isCmpFlow && isMultiProfile) {
                        dualPref
                    } else if (isMultiProfile) {
                        profilePref
                    } else {
                        commonPref
                    })!!

                    val consentPurposeMap = ConsentPrefsReader.getString(
                        sourcePref, "OT_CMP_CONSENT_STATUS_MAP", null, sourcePref
                    )
                    val liPurposeMap = sourcePref.getString("OT_CMP_LI_STATUS_MAP", null)
                    // A stored map that is not valid JSON makes JSONObject throw JSONException
                    // here, before the SDK list is shown.
                    if (!consentPurposeMap.isNullOrEmpty()) {
                        JSONObject(consentPurposeMap)
                    }
                    if (!liPurposeMap.isNullOrEmpty()) {
                        JSONObject(liPurposeMap)
                    }

                    // When the groups key is missing or empty, an empty array is used and the ID
                    // list below is built from no groups.
                    var groupArray = JSONArray()
                    val groupStr = sourcePref.getString("OT_CMP_PC_GROUPS", "")
                    if (!groupStr.isNullOrEmpty()) {
                        groupArray = JSONArray(groupStr)
                    }

                    GroupListHelper.getGroupIds(groupArray).isEmpty()
                    // The group IDs travel to the SDK list as one string, made from the toString
                    // of whatever getGroupIds returns.
                    bundle.putString("OT_GROUP_ID_LIST", GroupListHelper.getGroupIds(groupArray).toString())
                }

                // These keys are null when pcData has not loaded; Bundle.putString accepts null
                // values.
                bundle.putString("sdkLevelOptOutShow", pcData?.sdkLevelOptOutShow)
                val alwaysActiveText = pcData?.alwaysActiveTextProperty
                bundle.putString("ALWAYS_ACTIVE_TEXT", alwaysActiveText?.text)
                bundle.putString("ALWAYS_ACTIVE_TEXT_COLOR", alwaysActiveText?.textColor)

                // show the SDK list fragment with the prepared arguments
                sdkListFragment?.let { sdkList ->
                    sdkList.arguments = bundle
                    // Shown only when setupPreferenceCenter has created the SDK list fragment;
                    // otherwise the click ends here without showing anything.
                    sdkList.show(
                        requireActivity().supportFragmentManager.beginTransaction().show(sdkList),
                        "OT_SDK_LIST"
                    )
                }
            }
        }
    }

    /**
     * Returns null when there is no context: the outer "view" below is Fragment.view, which is
     * still null while onCreateView runs, so the fragment gets no view and onViewCreated is not
     * called.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        fragmentContext = context

        if (fragmentContext != null) {

            // Must be set before the view fields are used, because many later steps check helper
            // before styling or firing events.
            helper = UIHelper()

            // If inflation returns null, no lateinit view field is bound, and any later access to
            // one of them throws.
            val view: View? = UIHelper.inflateView(
                requireContext(), inflater, container, R.layout.fragment_preference_center
            )

            view?.let {
                recyclerView = view.findViewById(R.id.preferences_list)

                recyclerView.run {
                    // The list sits inside a larger layout, so nested scrolling is turned off and
                    // the item size is declared fixed for the RecyclerView.
                    setHasFixedSize(true)
                    layoutManager = LinearLayoutManager(activity)
                    isNestedScrollingEnabled = false
                }

                preferenceCenter = view.findViewById(R.id.pc_layout)
                footerLayout = view.findViewById(R.id.footer_layout)
                topButtonLyt = view.findViewById(R.id.allow_all_layout)

                mainText = view.findViewById(R.id.main_text)
                preferenceCenterPreferencesText = view.findViewById(R.id.preferences_header)
                btnConfirmChoices = view.findViewById(R.id.btn_confirm_choices)
                mainInfoText = view.findViewById(R.id.main_info_text)
                closePrefCenter = view.findViewById(R.id.close_pc)

                closeTextView = view.findViewById(R.id.close_pc_text)
                closeTextButtonView = view.findViewById(R.id.close_pc_button)

                vendorSdkListSectionTitle = view.findViewById(R.id.sdk_list_section_header)
                showSdkList = view.findViewById(R.id.view_all_sdks)

                vendorSdkListSectionLineBreak = view.findViewById(R.id.sdk_list_header_line_break)
                vendorListLinkLineBreak = view.findViewById(R.id.vendor_list_line_break)

                showVendorsList = view.findViewById(R.id.view_all_vendors)

                btnRejectAll = view.findViewById(R.id.btn_reject_PC)
                btnAllowAll = view.findViewById(R.id.btn_allow_all)

                cookiePolicyLink = view.findViewById(R.id.cookie_policy_link)

                pcLogo = view.findViewById(R.id.pc_logo)

                copyDsID = view.findViewById(R.id.text_copy)

                // line dividers
                vendorListTopDivider = view.findViewById(R.id.sdk_list_section_divider)
                dsIdDivider = view.findViewById(R.id.dsId_divider)
                acceptButtonTopDivider = view.findViewById(R.id.allow_all_layout_top_divider)
                preferenceListTitleTopDivider = view.findViewById(R.id.preferences_header_top_divider)
                preferenceListTopDivider = view.findViewById(R.id.preferences_list_top_divider)
                navDivider = view.findViewById(R.id.pc_title_divider)

                dsIdTitle = view.findViewById(R.id.dsid_title)
                dsId = view.findViewById(R.id.dsid)
                timeStamp = view.findViewById(R.id.time_stamp)
                timeStampTitle = view.findViewById(R.id.time_stamp_title)
                dsIdDescription = view.findViewById(R.id.dsid_description)

                otPoweredByLogo = view.findViewById(R.id.view_powered_by_logo)

                progressBar = view.findViewById(R.id.progress_circular_pc)

                if (helper != null) {
                    // Gives the footer its padding before the buttons are reordered or hidden in
                    // applyPcProperties.
                    UIHelper.setFooterPadding(footerLayout, requireContext())
                }

                // set on click listeners over individual buttons
                btnAllowAll.setOnClickListener(this)
                closePrefCenter.setOnClickListener(this)
                closeTextView.setOnClickListener(this)
                closeTextButtonView.setOnClickListener(this)
                btnConfirmChoices.setOnClickListener(this)
                btnRejectAll.setOnClickListener(this)
                cookiePolicyLink.setOnClickListener(this)
                showVendorsList.setOnClickListener(this)
                showSdkList.setOnClickListener(this)
                copyDsID.setOnClickListener(this)
            }

            return view
        }

        return view
    }

    /**
     * Builds nothing when fragmentContext is null, but super.onViewCreated is still called at the
     * end.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fragmentContext?.let { ctx ->
            val defaultPref = ctx.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )

            // Same profile-aware choice of store as in onClick; the chosen store is the one
            // setupPreferenceCenter reads the center's JSON from.
            var isMultiProfile = true
            val dualPref: SharedPreferences?
            val profilePref: SharedPreferences?
            if (CmpPrefsHelper.isCmpFlow && PreferenceFlagHelper.getBoolean(
                    false,
                    (if (CmpPrefsHelper.isCmpMode()) OTSharedPreference(ctx, ".OT_CMP_DEFAULT_USER", 0)
                    else OTSharedPreference(ctx, "OTT_DEFAULT_USER", 0)).sharedPreferences,
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val activeProfileId = defaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log("OTCMP", 3, "activeprofileId = $activeProfileId")
                dualPref = DualSharedPreferences(ctx, defaultPref, activeProfileId)
                profilePref = null
            } else if (PreferenceFlagHelper.getBoolean(
                    false,
                    (if (CmpPrefsHelper.isCmpMode()) OTSharedPreference(ctx, ".OT_CMP_DEFAULT_USER", 0)
                    else OTSharedPreference(ctx, "OTT_DEFAULT_USER", 0)).sharedPreferences,
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val activeProfileId = defaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                profilePref = ProfilePreferences(ctx, defaultPref, activeProfileId)
                dualPref = null
            } else {
                isMultiProfile = false
                dualPref = null
                profilePref = null
            }

            val cmpPref: SharedPreferences = (if (CmpPrefsHelper.isCmpFlow && isMultiProfile) {
                dualPref
            } else if (isMultiProfile) {
                profilePref
            } else {
                defaultPref
            })!!

            // When a fetch is required, the center stays hidden behind the progress bar until a
            // callback runs. Otherwise the stored data is used right away.
            if (CmpPrefsHelper.isPcDataFetchRequired(ctx)) {
                val pcDataCallback = object : OTCallback {
                    override fun onFailure(otErrorResponse: OTResponse) {
                        // On failure the dialog is dismissed and CmpPrefsHelper is told, with this
                        // fragment passed along, so nothing is left showing half-built.
                        progressBar.visibility = View.GONE
                        dismiss()
                        fragmentContext?.let { context ->
                            CmpPrefsHelper.onPcDataFetchFailed(context, this@PreferenceCenterFragment)
                        }
                    }

                    override fun onSuccess(otSuccessResponse: OTResponse) {
                        progressBar.visibility = View.GONE
                        preferenceCenter.visibility = View.VISIBLE
                        // Clears the flag in the same store so that the next open skips the
                        // network and builds from stored data; the data is then read from that
                        // store.
                        cmpPref.edit().putBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", false).apply()
                        setupPreferenceCenter(cmpPref, view)
                    }
                }

                // show the progress bar while the preference center data is fetched
                progressBar.visibility = View.VISIBLE
                preferenceCenter.visibility = View.GONE

                val apiClient = CmpApiClient(ctx)
                val environment = CmpPrefsHelper.environment
                // The view lifecycle owner is passed along with the SDK and the callback, which
                // then run from the request's result.
                apiClient.execute(
                    ctx,
                    viewLifecycleOwner,
                    ApiRequest(apiClient, environment, sdk, pcDataCallback)
                )
            } else {
                progressBar.visibility = View.GONE
                preferenceCenter.visibility = View.VISIBLE
                setupPreferenceCenter(cmpPref, view)
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Creates new child fragments on each call, then parses OT_CMP_PC_DATA and styles the view.
     * JSON that cannot be parsed throws JSONException to the caller. Returns the view it was
     * given.
     */
    @Throws(JSONException::class)
    fun setupPreferenceCenter(cmpPref: SharedPreferences, view: View): View {
        // Repeats the visibility swap so that callers other than the fetch callbacks also end with
        // the layout visible.
        progressBar.visibility = View.GONE
        preferenceCenter.visibility = View.VISIBLE

        // initialize the vendor list fragment
        val vendorList = VendorListFragment.newInstance(eventTracker, otConfiguration)
        vendorListFragment = vendorList
        sdk?.let {
            vendorList.otPublishersHeadlessSDK = it
        }

        // create the sdk list fragment
        val sdkList = SdkListFragment()
        sdkList.arguments = bundleOf("FRAGMENT_TAG" to "OT_SDK_LIST")
        sdkList.otConfiguration = otConfiguration
        sdkListFragment = sdkList
        // Lets the SDK list report back through onDismissSignal, like the vendor list.
        sdkList.listener = this@PreferenceCenterFragment
        sdk?.let {
            sdkListFragment?.otPublishersHeadlessSDK = it
        }

        if (MobileDataUtils.canShow(fragmentContext, "OT_PC")) {
            themeMode = UIHelper.getThemeMode(requireContext(), otConfiguration)
            // Empty or missing stored data leaves pcData unset, so nothing below is styled and the
            // layout keeps its defaults.
            val pcDataJsonStr = cmpPref.getString("OT_CMP_PC_DATA", "")
            if (!pcDataJsonStr.isNullOrEmpty()) {
                pcDataJson = JSONObject(pcDataJsonStr)

                // apply ui properties
                val uiContext = requireContext()
                val otUIPropertyProvider = OTUIPropertyProvider(uiContext)
                ThemeContext(uiContext)
                val basePcProperty = otUIPropertyProvider.getPreferenceCenterProperty()
                // The parsed UI property is merged by OTUIPropertyBuilder with the provider's base
                // property and underline property, and the merged result replaces the parsed one.
                val parsedPcData = CmpUiDataParser(themeMode, uiContext)
                    .parsePcUiData(pcDataJson, true)
                parsedPcData.pcUiProperty = OTUIPropertyBuilder.build(
                    basePcProperty,
                    parsedPcData.pcUiProperty,
                    otUIPropertyProvider.getUnderlineProperty()
                )

                // pcData and underlineProperty must be set before applyPcProperties, which reads
                // both fields, not arguments.
                pcDataObj = parsedPcData
                pcData = parsedPcData.pcUiProperty
                CmpUiUtils.applyStyle("OTCMPPC", parsedPcData.styleProperty, view)

                underlineProperty = otUIPropertyProvider.getUnderlineProperty()
                applyPcProperties()
            }
        }

        return view
    }

    /**
     * Called by the child list fragments and by callers that receive this fragment as listener.
     * Only codes 1 and 3 act; any other code, including 2, leaves the center open.
     */
    override fun onDismissSignal(resultCode: Int) {
        if (resultCode == 1) {
            // A child that saved consent closes this center too, with no extra event, and result 1
            // is passed on to this fragment's own listener.
            closePreferenceCenter(resultCode, false)
        }

        if (resultCode == 3) {
            // recreate the vendor list fragment
            val vendorList = VendorListFragment.newInstance(eventTracker, otConfiguration)
            vendorListFragment = vendorList
            sdk?.let {
                vendorList.otPublishersHeadlessSDK = it
            }
        }
    }

    /**
     * This function determines how each view should show based on the given data model
     */
    @Throws(JSONException::class)
    fun applyPcProperties() {
        // Nothing is styled while pcData is null.
        pcData?.let { pcDataConfig ->

            // background color is set for the main dialog, the list and the footer
            val backgroundColor = pcDataConfig.backgroundColor
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
            // bad configured color stops the rest of the styling.
            preferenceCenter.setBackgroundColor(Color.parseColor(backgroundColor))
            recyclerView.setBackgroundColor(Color.parseColor(backgroundColor))
            footerLayout.setBackgroundColor(Color.parseColor(backgroundColor))

            OTLogger.log("OT_Automation", 3, "BG color PC: $backgroundColor")

            // top info text that explains what Preference Center is
            styleTextView(mainText, pcDataConfig.summaryTitleTextProperty)
            ViewCompat.setAccessibilityHeading(mainText, true)
            styleTextView(mainInfoText, pcDataConfig.summaryTitleDescriptionTextProperty)

            // policy link
            styleTextView(cookiePolicyLink, pcDataConfig.policyLinkProperty.linkTextProperty)
            // The accessibility delegate carries the policy link's own content description for
            // screen readers.
            ViewCompat.setAccessibilityDelegate(
                cookiePolicyLink,
                PolicyLinkSpan(pcDataConfig.policyLinkProperty.contentDescription())
            )
            val policyUnderline = underlineProperty
            if (policyUnderline == null || policyUnderline.isUnderlined) {
                cookiePolicyLink.paintFlags = cookiePolicyLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }

            // vendors and SDKs section title
            styleTextView(vendorSdkListSectionTitle, pcDataConfig.vendorSdkTitleTextProperty)
            ViewCompat.setAccessibilityHeading(vendorSdkListSectionTitle, true)

            // vendor list and sdk list links
            styleTextView(showVendorsList, pcDataConfig.vendorListLinkProperty.linkTextProperty)
            styleTextView(showSdkList, pcDataConfig.sdkListLinkProperty.linkTextProperty)

            // Preference Center section properties
            styleTextView(preferenceCenterPreferencesText, pcDataConfig.purposeTitleTextProperty)
            // The divider under the purposes title takes the same visibility as the title.
            preferenceListTopDivider.visibility = pcDataConfig.purposeTitleTextProperty.visibility
            ViewCompat.setAccessibilityHeading(preferenceCenterPreferencesText, true)

            val linkColor = pcDataConfig.linkColor
            // With no link color configured, both links and the copy icon keep their layout
            // colors.
            if (!linkColor.isNullOrEmpty()) {
                ButtonUIHelper.setLinkColor(showVendorsList, linkColor)
                ButtonUIHelper.setLinkColor(showSdkList, linkColor)

                // ds id copy icon setup
                UIHelper.setImageTint(copyDsID, linkColor)
            }

            val logoProp = pcData?.logoProperty

            // No logo property hides the logo. The content description is null when the property
            // is missing and empty when it has no description.
            pcLogo.visibility = logoProp?.visibility ?: View.GONE
            pcLogo.contentDescription = pcData?.logoProperty?.let { it.contentDescription ?: "" }

            // The label lets return@logo leave only the logo loading when offline; button ordering
            // and everything after it still run.
            run logo@{
                if (logoProp != null && logoProp.visibility == View.VISIBLE) {
                    // The logo box is half the screen wide and one ninth of it high; on a 1080 x
                    // 2340 screen that is 540 x 260 pixels.
                    val screenHeight = UIHelper.getScreenDimension(requireActivity(), true)
                    // logo view is half as wide as the screen
                    val maxLogoWidth = UIHelper.getScreenDimension(requireActivity(), false) / 2
                    val logoHeight = screenHeight / 9

                    val groupTopMargin = resources.getDimensionPixelSize(R.dimen.pc_logo_top_margin)
                    val layoutParams = RelativeLayout.LayoutParams(maxLogoWidth, logoHeight)
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    layoutParams.setMargins(0, groupTopMargin, 0, 0)
                    pcLogo.layoutParams = layoutParams

                    // On tablets the phone params are replaced with start alignment and an end
                    // margin, keeping the same size and top margin.
                    if (TabletHelper.isTablet(requireContext())) {
                        val tabletLayoutParams = RelativeLayout.LayoutParams(maxLogoWidth, logoHeight)
                        tabletLayoutParams.addRule(RelativeLayout.ALIGN_START)
                        tabletLayoutParams.setMargins(
                            0,
                            groupTopMargin,
                            resources.getDimensionPixelSize(R.dimen.pc_logo_end_margin),
                            0
                        )
                        pcLogo.layoutParams = tabletLayoutParams
                    }

                    // In the CMP flow, CmpPrefsHelper decides whether offline data is used.
                    // Otherwise the OTT_LOAD_OFFLINE_DATA flag is read from the profile-aware
                    // store, with false as default.
                    val localContext = requireContext()
                    val loadOfflineData: Boolean
                    if (CmpPrefsHelper.isCmpFlow) {
                        loadOfflineData = CmpPrefsHelper.shouldLoadOfflineData(localContext)
                    } else {
                        val defaultUserPref = localContext.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        )
                        OTLogger.warn("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow")

                        var isMultiProfile = true
                        val dualPref: SharedPreferences?
                        val profilePref: SharedPreferences?
                        if (CmpPrefsHelper.isCmpMode() && PreferenceFlagHelper.getBoolean(
                                false,
                                (if (CmpPrefsHelper.isCmpMode()) OTSharedPreference(localContext, ".OT_CMP_DEFAULT_USER", 0)
                                else OTSharedPreference(localContext, "OTT_DEFAULT_USER", 0)).sharedPreferences,
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId = defaultUserPref.getString("OT_ACTIVE_PROFILE_ID", "")
                            dualPref = ActiveProfileHelper.createCmpProfilePreferences(
                                "activeprofileId = ",
                                activeProfileId,
                                localContext,
                                defaultUserPref,
                                activeProfileId
                            )
                            profilePref = null
                        } else if (PreferenceFlagHelper.getBoolean(
                                false,
                                (if (CmpPrefsHelper.isCmpMode()) OTSharedPreference(localContext, ".OT_CMP_DEFAULT_USER", 0)
                                else OTSharedPreference(localContext, "OTT_DEFAULT_USER", 0)).sharedPreferences,
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId = defaultUserPref.getString("OT_ACTIVE_PROFILE_ID", "")
                            profilePref = ProfilePreferences(localContext, defaultUserPref, activeProfileId)
                            dualPref = null
                        } else {
                            isMultiProfile = false
                            dualPref = null
                            profilePref = null
                        }

                        val cmpDefaultPref = localContext.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        )
                        if (CmpPrefsHelper.isCmpMode() && PreferenceFlagHelper.getBoolean(
                                false,
                                (if (CmpPrefsHelper.isCmpMode()) OTSharedPreference(localContext, ".OT_CMP_DEFAULT_USER", 0)
                                else OTSharedPreference(localContext, "OTT_DEFAULT_USER", 0)).sharedPreferences,
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId = cmpDefaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                            OTLogger.debug("activeprofileId = $activeProfileId")
                            val userPref = PreferenceFactory.getProfilePreferences(
                                localContext,
                                activeProfileId,
                                StringBuilder("com.lansano.otpublishers.headless.preference.OT_CMP_USER."),
                                0
                            )
                            MergedSharedPreferences(cmpDefaultPref, userPref)
                        } else if (PreferenceFlagHelper.getBoolean(
                                false,
                                (if (CmpPrefsHelper.isCmpMode()) OTSharedPreference(localContext, ".OT_CMP_DEFAULT_USER", 0)
                                else OTSharedPreference(localContext, "OTT_DEFAULT_USER", 0)).sharedPreferences,
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val userPref = PreferenceFactory.getProfilePreferences(
                                localContext,
                                cmpDefaultPref.getString("OT_ACTIVE_PROFILE_ID", ""),
                                StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_"),
                                0
                            )
                            MergedSharedPreferences(cmpDefaultPref, userPref)
                        }

                        loadOfflineData = (if (CmpPrefsHelper.isCmpFlow && isMultiProfile) {
                            dualPref
                        } else if (isMultiProfile) {
                            profilePref
                        } else {
                            defaultUserPref
                        })!!.getBoolean("OTT_LOAD_OFFLINE_DATA", false)
                    }

                    // When offline data is not requested, the network is checked only if the app
                    // holds the network-state permission. Without it, the code goes straight to
                    // the remote load below.
                    if (!loadOfflineData) {
                        if (NetworkHelper.hasNetworkStatePermission(requireContext())) {
                            // check if the device is connected to a network
                            val connectivityManager = requireContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            val activeNetwork = connectivityManager.activeNetworkInfo

                            val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting

                            BooleanLogHelper.log("isConnected = ", isConnected, "NWUtils", 4)
                            // Without a connection, the configured offline logo is used if one
                            // exists; otherwise the logo view keeps whatever it shows, and the
                            // remote load is skipped.
                            if (!isConnected) {
                                otConfiguration?.pcLogo?.let { offlineLogo ->
                                    OTLogger.log("OTCMPPC", 3, "Loading offline set logo for PC.")
                                    pcLogo.setImageDrawable(offlineLogo)
                                }
                                return@logo
                            }
                        }

                        val logoUrl = logoProp.logoUrl()
                        // A URL that cannot be parsed only loses the proxy address; loadLogo is
                        // still called with the raw logo URL and a null proxy string.
                        val proxyDomainURLString: String? = try {
                            OTCustomConfigurator.getProxyDomainURLString(OTProxyType.PCLogo(URL(logoUrl)))
                        } catch (e: MalformedURLException) {
                            OTLogger.log("OTCMPPC", 6, "Error while fetching PC Logo using proxy" + e.message)
                            null
                        }

                        ImageExtensions.loadLogo(
                            R.drawable.pc_logo_placeholder,
                            10000,
                            pcLogo,
                            proxyDomainURLString,
                            logoUrl,
                            "Preference Center"
                        )
                    } else {
                        // When offline data is requested, only the configuration's drawable is
                        // used, and no network request is made.
                        otConfiguration?.pcLogo?.let { offlineLogo ->
                            OTLogger.log("OTCMPPC", 3, "Loading offline logo for PC.")
                            pcLogo.setImageDrawable(offlineLogo)
                        }
                    }
                }
            }

            // "ALLOW ALL" BUTTON
            styleButton(btnAllowAll, pcDataConfig.acceptAllButtonProperty)

            // "REJECT ALL" BUTTON
            styleButton(btnRejectAll, pcDataConfig.rejectAllButtonProperty)

            // "CONFIRM CHOICES" BUTTON
            styleButton(btnConfirmChoices, pcDataConfig.confirmMyChoiceProperty)

            // order the buttons as configured; orders below 10 go to the top layout
            val allowAllOrder = pcDataConfig.acceptAllButtonProperty.displayOrder
            val rejectAllOrder = pcDataConfig.rejectAllButtonProperty.displayOrder
            val confirmChoicesOrder = pcDataConfig.confirmMyChoiceProperty.displayOrder
            if (allowAllOrder == 0 && rejectAllOrder == 0 && confirmChoicesOrder == 0) {
                OTLogger.log("OTCMPPC", 3, "Reordering PC buttons not required")
            } else {
                try {
                    OTLogger.log("OTCMPPC", 3, "Reordering PC buttons as per admin configuration")
                    // Buttons are keyed by order, so two buttons with the same order collide and
                    // the one put later wins. For example, allow 1, reject 1, confirm 12 keeps
                    // only reject and confirm, and Allow All is not re-added after the layouts are
                    // cleared.
                    val buttons = HashMap<Int, View>()
                    buttons[allowAllOrder] = btnAllowAll
                    buttons[rejectAllOrder] = btnRejectAll
                    buttons[confirmChoicesOrder] = btnConfirmChoices
                    // TreeMap walks the keys in ascending order. With allow 2, reject 1, confirm
                    // 11, the top layout gets Reject All then Allow All, and the footer gets
                    // Confirm Choices.
                    val sortedButtons = TreeMap(buttons)

                    topButtonLyt.removeAllViews()
                    footerLayout.removeAllViews()
                    for ((key, value) in sortedButtons) {
                        val parent: ViewGroup = if (key < 10) topButtonLyt else footerLayout
                        parent.addView(value)
                    }

                    // The footer is hidden only when every order is below 10, so no button is
                    // placed in it.
                    if (allowAllOrder < 10 && rejectAllOrder < 10 && confirmChoicesOrder < 10) {
                        // INVISIBLE rather than GONE, so the footer still keeps its place in the
                        // layout while its elevation, background and padding are cleared.
                        footerLayout.visibility = View.INVISIBLE
                        footerLayout.elevation = 0.0f
                        footerLayout.setBackgroundColor(0)
                        footerLayout.setPaddingRelative(0, 0, 0, 0)
                    }
                } catch (e: Exception) {
                    // On any failure, the default arrangement is rebuilt: Allow All and Reject All
                    // on top, Confirm Choices in a visible footer. Both layouts are cleared first
                    // so that addView does not find a view that already has a parent.
                    ErrorLogHelper3.log("Reordering PC buttons failed, falling back to default:", e, "OTCMPPC", 6)
                    topButtonLyt.removeAllViews()
                    footerLayout.removeAllViews()
                    topButtonLyt.addView(btnAllowAll)
                    topButtonLyt.addView(btnRejectAll)
                    footerLayout.addView(btnConfirmChoices)
                    footerLayout.visibility = View.VISIBLE
                }
            }

            // Close Preference Center icon, text or button
            val closePreferenceCenter = pcDataConfig.closeButtonProperty

            // The icon and the button take their configured visibility first; the when below then
            // adds tint, text or button styling.
            closePrefCenter.visibility = closePreferenceCenter.closeIconProperty.visibility
            closePrefCenter.contentDescription = closePreferenceCenter.closeIconProperty.contentDescription()
            closeTextButtonView.visibility = closePreferenceCenter.buttonProperty.visibility()

            val closeIcon = closePreferenceCenter.closeIconProperty
            val closeIconColor = closeIcon.tintColor
            // Only the first matching case runs, so a visible tinted icon wins even when
            // showCloseText is true, and the close text then stays hidden.
            when {
                // visible close icon with a tint color
                closeIcon.visibility == View.VISIBLE && !closeIconColor.isNullOrEmpty() -> {
                    closePrefCenter.drawable.setTint(
                        Color.parseColor(closePreferenceCenter.closeIconProperty.tintColor)
                    )
                }

                // close shown as text
                closePreferenceCenter.showCloseText -> {
                    closeTextView.visibility = View.VISIBLE

                    closeTextView.run {
                        text = closePreferenceCenter.buttonProperty.text()

                        setTextColor(Color.parseColor(closePreferenceCenter.buttonProperty.textColor()))
                        val closeUnderline = underlineProperty
                        // As for the policy link, close text is underlined unless a loaded
                        // underline property says otherwise.
                        if (closeUnderline == null || closeUnderline.isUnderlined) {
                            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        }
                    }
                }

                // close shown as a button
                closePreferenceCenter.buttonProperty.visibility() == View.VISIBLE -> {
                    closeTextButtonView.visibility = closePreferenceCenter.buttonProperty.visibility()
                    // The close button goes through the same styleButton path as the three consent
                    // buttons.
                    styleButton(closeTextButtonView, closePreferenceCenter.buttonProperty)
                }
            }

            // The divider under the title hides only when there is no close text, the close
            // property is GONE and the close button is GONE; any one close control keeps it.
            navDivider.visibility = if (!closePreferenceCenter.showCloseText &&
                closePreferenceCenter.visibility == View.GONE &&
                closePreferenceCenter.buttonProperty.visibility() == View.GONE
            ) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // adapter to populate the preference list
            fragmentContext?.let { ctx ->
                val preferenceAdapter = sdk?.let { otSdk ->
                    JSONObject()
                    JSONObject()
                    val defaultPref = ctx.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    )

                    // This copy of the store choice tests DeviceHelper.isMultiProfileEnabled
                    // instead of the stored flag. Without multi-profile it falls back to the
                    // common default file.
                    var isMultiProfile = true
                    val dualPref: SharedPreferences?
                    val profilePref: SharedPreferences?
                    if (CmpPrefsHelper.isCmpMode() && DeviceHelper.isMultiProfileEnabled(ctx)) {
                        val activeProfileId = defaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                        dualPref = ActiveProfileHelper.createCmpProfilePreferences(
                            "activeprofileId = ",
                            activeProfileId,
                            ctx,
                            defaultPref,
                            activeProfileId
                        )
                        profilePref = null
                    } else if (!DeviceHelper.isMultiProfileEnabled(ctx)) {
                        isMultiProfile = false
                        dualPref = null
                        profilePref = null
                    } else {
                        val activeProfileId = defaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                        profilePref = ProfilePreferences(ctx, defaultPref, activeProfileId)
                        dualPref = null
                    }

                    val sourcePref: SharedPreferences = (if (CmpPrefsHelper.isCmpFlow && isMultiProfile) {
                        dualPref
                    } else if (isMultiProfile) {
                        profilePref
                    } else {
                        defaultPref
                    })!!

                    val consentPurposeMap = ConsentPrefsReader.getString(
                        sourcePref, "OT_CMP_CONSENT_STATUS_MAP", null, sourcePref
                    )
                    val liPurposeMap = sourcePref.getString("OT_CMP_LI_STATUS_MAP", null)
                    if (!consentPurposeMap.isNullOrEmpty()) {
                        JSONObject(consentPurposeMap)
                    }
                    if (!liPurposeMap.isNullOrEmpty()) {
                        JSONObject(liPurposeMap)
                    }

                    var groupArray = JSONArray()
                    val groupStr = sourcePref.getString("OT_CMP_PC_GROUPS", "")
                    if (!groupStr.isNullOrEmpty()) {
                        groupArray = JSONArray(groupStr)
                    }

                    PreferenceAdapter(
                        ctx,
                        otSdk,
                        eventTracker,
                        this@PreferenceCenterFragment,
                        otConfiguration,
                        groupArray,
                        pcDataObj
                    )
                }

                // Set on PreferenceAdapter itself, not on the instance, before the adapter is
                // attached, and set even when the adapter is null.
                PreferenceAdapter.pcUiData = pcDataJson
                recyclerView.adapter = preferenceAdapter
            }

            val dividerColor = pcData?.dividerColor
            LogHelper.log("setSectionDividerColor PC: ", dividerColor, "OT_Automation", 3)
            MobileDataUtils.setDividerColor(dividerColor, vendorListTopDivider)
            MobileDataUtils.setDividerColor(dividerColor, acceptButtonTopDivider)
            MobileDataUtils.setDividerColor(dividerColor, vendorSdkListSectionLineBreak)
            MobileDataUtils.setDividerColor(dividerColor, vendorListLinkLineBreak)
            MobileDataUtils.setDividerColor(dividerColor, preferenceListTitleTopDivider)
            MobileDataUtils.setDividerColor(dividerColor, preferenceListTopDivider)
            MobileDataUtils.setDividerColor(dividerColor, dsIdDivider)

            // The "== true" also covers a null pcData. The vendor list link and section title line
            // breaks are not among the four dividers hidden here.
            if (pcData?.hideSectionDividers == true) {
                UIHelper.hideDivider(dsIdDivider)
                UIHelper.hideDivider(vendorListTopDivider)
                UIHelper.hideDivider(acceptButtonTopDivider)
                UIHelper.hideDivider(preferenceListTitleTopDivider)
            }

            // Line breaks follow their links: no vendor link, no vendor line break; no section
            // title, no title line break.
            if (showVendorsList.visibility != View.VISIBLE) {
                vendorListLinkLineBreak.visibility = View.GONE
            }

            if (vendorSdkListSectionTitle.visibility == View.GONE) {
                vendorSdkListSectionLineBreak.visibility = View.GONE
            }

            if (showSdkList.visibility == View.GONE) {
                vendorListLinkLineBreak.visibility = View.GONE

                // When neither the vendor link nor the SDK link is visible, the whole section
                // header is hidden: title, its line break and the divider above the preference
                // list title.
                if (showVendorsList.visibility != View.VISIBLE) {
                    // Hiding the section title along with its divider and line break
                    // when neither the vendor nor the SDK link is shown
                    vendorSdkListSectionTitle.visibility = View.GONE
                    vendorSdkListSectionLineBreak.visibility = View.GONE
                    preferenceListTitleTopDivider.visibility = View.GONE
                }
            }

            // hide the SDK list link when there are no groups
            val groupContext = requireContext()
            JSONObject()
            JSONObject()
            val defaultPref = groupContext.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )

            var isMultiProfile = true
            val dualPref: SharedPreferences?
            val profilePref: SharedPreferences?
            if (CmpPrefsHelper.isCmpMode() && PreferenceFlagHelper.getBoolean(
                    false,
                    (if (CmpPrefsHelper.isCmpMode()) OTSharedPreference(groupContext, ".OT_CMP_DEFAULT_USER", 0)
                    else OTSharedPreference(groupContext, "OTT_DEFAULT_USER", 0)).sharedPreferences,
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val activeProfileId = defaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                dualPref = ActiveProfileHelper.createCmpProfilePreferences(
                    "activeprofileId = ",
                    activeProfileId,
                    groupContext,
                    defaultPref,
                    activeProfileId
                )
                profilePref = null
            } else if (PreferenceFlagHelper.getBoolean(
                    false,
                    (if (CmpPrefsHelper.isCmpMode()) OTSharedPreference(groupContext, ".OT_CMP_DEFAULT_USER", 0)
                    else OTSharedPreference(groupContext, "OTT_DEFAULT_USER", 0)).sharedPreferences,
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val activeProfileId = defaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                profilePref = ProfilePreferences(groupContext, defaultPref, activeProfileId)
                dualPref = null
            } else {
                isMultiProfile = false
                dualPref = null
                profilePref = null
            }

            val sourcePref: SharedPreferences = (if (CmpPrefsHelper.isCmpFlow && isMultiProfile) {
                dualPref
            } else if (isMultiProfile) {
                profilePref
            } else {
                defaultPref
            })!!

            val consentPurposeMap = ConsentPrefsReader.getString(
                sourcePref, "OT_CMP_CONSENT_STATUS_MAP", null, sourcePref
            )
            val liPurposeMap = sourcePref.getString("OT_CMP_LI_STATUS_MAP", null)
            if (!consentPurposeMap.isNullOrEmpty()) {
                JSONObject(consentPurposeMap)
            }
            if (!liPurposeMap.isNullOrEmpty()) {
                JSONObject(liPurposeMap)
            }

            val emptyGroups = JSONArray()
            val groupStr = sourcePref.getString("OT_CMP_PC_GROUPS", "")
            val groupArray = if (!groupStr.isNullOrEmpty()) JSONArray(groupStr) else emptyGroups
            if (groupArray.length() == 0) {
                showSdkList.visibility = View.GONE
            }

            CmpUiUtils.setPoweredByLogo(otPoweredByLogo, otConfiguration, pcData)

            // Compared case-insensitively, so "TRUE" also shows the data subject ID section; any
            // other value hides the title, ID, description, copy icon and divider.
            if (pcDataConfig.showDsId.equals("true", ignoreCase = true)) {
                styleDsIdView(pcDataConfig, dsIdTitle)
                styleDsIdView(pcDataConfig, dsIdDescription)
                styleDsIdView(pcDataConfig, dsId)
            } else {
                // hide the data subject id section
                dsIdTitle.visibility = View.GONE
                dsId.visibility = View.GONE
                dsIdDescription.visibility = View.GONE
                copyDsID.visibility = View.GONE
                dsIdDivider.visibility = View.GONE
            }

            // The timestamp title and value are styled whether or not the ID section is shown.
            styleDsIdView(pcDataConfig, timeStampTitle)
            styleDsIdView(pcDataConfig, timeStamp)
        }
    }

    /**
     * Called by child fragments after consent changes. It re-reads the groups from the
     * profile-aware store, gives them to the existing adapter and redraws that many rows; with 5
     * groups, rows 0 to 4 are redrawn.
     */
    @Throws(JSONException::class)
    override fun refreshAdapter() {
        if (recyclerView.adapter != null) {
            val adapter = recyclerView.adapter as PreferenceAdapter?
            if (adapter != null) {
                // Uses the adapter's context rather than fragmentContext, so the refresh can run
                // without going back to the fragment's context field.
                val ctx = adapter.context
                JSONObject()
                JSONObject()
                val defaultPref = ctx.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                    Context.MODE_PRIVATE
                )

                var isMultiProfile = true
                val dualPref: SharedPreferences?
                val profilePref: SharedPreferences?
                if (CmpPrefsHelper.isCmpFlow && PreferenceFlagHelper.getBoolean(
                        false,
                        (if (CmpPrefsHelper.isCmpMode()) OTSharedPreference(ctx, ".OT_CMP_DEFAULT_USER", 0)
                        else OTSharedPreference(ctx, "OTT_DEFAULT_USER", 0)).sharedPreferences,
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val activeProfileId = defaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.log("OTCMP", 3, "activeprofileId = $activeProfileId")
                    dualPref = DualSharedPreferences(ctx, defaultPref, activeProfileId)
                    profilePref = null
                } else if (PreferenceFlagHelper.getBoolean(
                        false,
                        (if (CmpPrefsHelper.isCmpMode()) OTSharedPreference(ctx, ".OT_CMP_DEFAULT_USER", 0)
                        else OTSharedPreference(ctx, "OTT_DEFAULT_USER", 0)).sharedPreferences,
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val activeProfileId = defaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                    profilePref = ProfilePreferences(ctx, defaultPref, activeProfileId)
                    dualPref = null
                } else {
                    dualPref = null
                    profilePref = null
                    isMultiProfile = false
                }

                val sourcePref: SharedPreferences = (if (CmpPrefsHelper.isCmpFlow && isMultiProfile) {
                    dualPref
                } else if (isMultiProfile) {
                    profilePref
                } else {
                    defaultPref
                })!!

                val consentPurposeMap = ConsentPrefsReader.getString(
                    sourcePref, "OT_CMP_CONSENT_STATUS_MAP", null, sourcePref
                )
                val liPurposeMap = sourcePref.getString("OT_CMP_LI_STATUS_MAP", null)
                if (!consentPurposeMap.isNullOrEmpty()) {
                    JSONObject(consentPurposeMap)
                }
                if (!liPurposeMap.isNullOrEmpty()) {
                    JSONObject(liPurposeMap)
                }

                var groupArray = JSONArray()
                val groupStr = sourcePref.getString("OT_CMP_PC_GROUPS", "")
                if (!groupStr.isNullOrEmpty()) {
                    groupArray = JSONArray(groupStr)
                }

                adapter.groups = groupArray
                adapter.notifyItemRangeChanged(0, groupArray.length())
            }
        }
    }

    /**
     * Sizes the sheet again for the new orientation or screen size; this relies on
     * setupBottomSheet having set bottomSheetDialog.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (helper != null) {
            UIHelper.configureBottomSheet(activity, bottomSheetDialog)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The tracker is dropped with the fragment. Events fired after this are passed a null tracker.
        eventTracker = null
    }

    /**
     * Only a visible view is styled; a hidden one just gets its visibility. A font size of "14"
     * becomes 14 sp, and a size that is not a number makes toFloat throw NumberFormatException.
     */
    fun styleTextView(
        view: TextView,
        property: TextProperty
    ) {
        view.visibility = property.visibility
        if (property.visibility == View.VISIBLE) {
            if (helper != null) {
                UIHelper.setFormattedText(requireContext(), view, property.text)
            }

            val textColor = property.textColor
            if (!textColor.isNullOrEmpty()) {
                // ButtonUIHelper.color may return null; in that case the view keeps its current
                // color.
                ButtonUIHelper.color(textColor)?.let { view.setTextColor(it) }
            }

            UIHelper.setTextAlignment(view, property.textAlignment)

            if (!StringUtils.isNullOrEmpty(property.fontProperty.fontSize)) {
                val fontSize = property.fontProperty.fontSize
                view.textSize = fontSize?.toFloat() ?: 12.0f
            }

            if (helper != null) {
                UIHelper.setTextTypeface(view, property.fontProperty, otConfiguration)
            }
        }
    }

    /**
     * Unlike styleTextView, text, color, font size and background are applied even when the button
     * is hidden, so a hidden button is ready if it is shown later. A missing font size leaves the
     * layout's size; 16 is the fallback only for a null value.
     */
    fun styleButton(
        button: Button,
        property: ButtonProperty
    ) {
        button.text = property.text()
        button.visibility = property.visibility()

        val textColor = property.textColor()
        if (!textColor.isNullOrEmpty()) {
            ButtonUIHelper.color(textColor)?.let { button.setTextColor(it) }
        }

        if (!StringUtils.isNullOrEmpty(property.fontProperty.fontSize)) {
            val fontSize = property.fontProperty.fontSize
            button.textSize = fontSize?.toFloat() ?: 16.0f
        }

        if (helper != null) {
            UIHelper.setButtonTypeface(button, property.fontProperty, otConfiguration)
        }

        // Assigns the background of the button
        UIHelper.setButtonBackground(
            requireContext(),
            button,
            property,
            property.backgroundColor,
            property.borderColor
        )
    }

    /**
     * Chooses the text property by which view was passed; a view that is none of the five gets
     * only the copy icon description, which is set on every call.
     */
    fun styleDsIdView(pcDataConfig: ConsentUIProperty, view: TextView) {
        when (view) {
            dsIdTitle -> styleTextView(view, pcDataConfig.dsIdTitleTextProperty)

            dsIdDescription -> styleTextView(view, pcDataConfig.dsIdDescriptionTextProperty)

            dsId -> {
                styleTextView(view, pcDataConfig.dsIdTextProperty)
                // The shown ID is the SDK's current active profile; with no SDK the text is set to
                // null, which TextView shows as empty.
                dsId.text = sdk?.currentActiveProfile
            }

            timeStampTitle -> styleTextView(view, pcDataConfig.timeStampTitleTextProperty)

            timeStamp -> styleTextView(view, pcDataConfig.timeStampTextProperty)
        }

        copyDsID.contentDescription = pcDataConfig.copyIconProperty.contentDescription()
    }

    /**
     * The dialog is dismissed before anyone is notified. With a listener, only the result code is
     * sent and no tracking event. Without one, a close tracking event is sent only when fireEvent
     * is true, since save paths have already tracked their own label.
     */
    fun closePreferenceCenter(result: Int, fireEvent: Boolean) {
        dismiss()

        // fire the result (1 consent saved, 2 reset consent) if desired
        if (listener != null) {
            listener?.onDismissSignal(result)
        } else {
            // can close without firing result but we should at least fire an event for tracking
            if (fireEvent) {
                trackEvent("Preference Center - Close")
            }
        }
    }

    /**
     * Tracking events use code 17 with the detail string. They are skipped before onCreateView
     * creates helper, and after onDestroy they are passed a null tracker.
     */
    fun trackEvent(eventDetail: String) {
        val uiEvent = UIEvent(17)
        uiEvent.eventDetail = eventDetail
        if (helper != null) {
            UIHelper.fireEvent(uiEvent, eventTracker)
        }
    }

    companion object {
        const val defaultIndex = 0
    }
}
