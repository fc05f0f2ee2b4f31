/*
 * Shows the consent UI for TV as a full-screen bottom sheet that cannot be cancelled, and layers
 * the banner, preference center, vendor list and SDK list fragments inside it. onCreate puts the
 * first page on the child back stack. The show listener from onCreateDialog sizes the sheet and
 * locks it. Child fragments then report back through integer action codes to onAction. onAction
 * either saves consent on a worker thread and dismisses, opens another layer, or steps back one
 * layer using currentPage. loadPreferenceData may fetch preference center data through
 * CmpApiClient before a page opens, and shows a progress view on the banner while it waits.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper
import com.lansano.otpublishers.headless.Internal.InternalUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.ResourceIds
import com.lansano.otpublishers.headless.OTStyleResources
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import com.lansano.otpublishers.headless.cmp.api.ApiRequest
import com.lansano.otpublishers.headless.cmp.api.CmpApiClient
import com.lansano.otpublishers.headless.cmp.ui.tv.TvCmpHelper
import com.google.android.material.R.id as MaterialIds

/**
 * Implements the listener interfaces of the four child fragments, so every child routes its
 * buttons back into this one dialog.
 */
class TvConsentDialogFragment : BottomSheetDialogFragment(), PreferenceCenterFragment.ActionListener, BannerTvFragment.BannerTVActionListener, TvVendorListFragment.ActionListener, TvSdkListFragment.TvListActionListener {

    /**
     * Assigned by setupFullHeight and again by onDialogShow. onDialogShow dereferences it with !!,
     * so the Material sheet view must be found there.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>? = null
    /**
     * First set by setupFullHeight from ResourceIds.bottomSheetContainer, then replaced in
     * onDialogShow by the Material design_bottom_sheet view.
     */
    private var layout: FrameLayout? = null
    /**
     * Null until the dialog is first shown. onConfigurationChanged passes it to setupFullHeight,
     * which builds a new dialog when it is still null.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var activity: FragmentActivity? = null
    /**
     * A caller may set this before onCreate. Otherwise onCreate creates one when an activity is
     * present. The worker thread in saveConsentInBackground dereferences it with !!.
     */
    var otPublishersSdk: OTPublishersHeadlessSDK? = null
    /**
     * Passed on to every child fragment. showPreferenceCenter dereferences it with !!, so it must
     * be set before the preference center opens.
     */
    var eventListener: ActionEventListener? = null
    /**
     * Read once in onCreate. DEFAULT_PAGE_STATE opens the banner, and any other value opens the
     * preference center directly. The value is also copied into the TvDataUtils singleton.
     */
    var pageState: Int = DEFAULT_PAGE_STATE
    /**
     * Created in onCreateView. The !! uses in onAction 23 and saveConsentInBackground throw if it
     * is still null.
     */
    var eventHelper: UIHelper? = null
    /**
     * Values set here: 0 when the banner is added, 1 by showPreferenceCenter, 3 by action 15, 4 by
     * action 18 and onPurposeMapSaved, 5 by action 17, 6 by onShowSdkList. Action 23 reads it to
     * choose the close event and the page to fall back to.
     */
    var currentPage: Int = 0

    /**
     * Kept so the progress view can be toggled and the focused-button index written into its
     * arguments. It stays null when onCreate opens the preference center first.
     */
    private var bannerFragment: BannerTvFragment? = null
    private var preferenceCenterFragment: PreferenceCenterFragment? = null
    var otConfiguration: OTConfiguration? = null

    /**
     * Sends event 12 first, even when no fragment can be built. The vendor list is shown as its
     * own dialog on childFragmentManager rather than replacing the container content. Nothing is
     * shown if otPublishersSdk is null.
     */
    fun showVendorList(purposeMap: HashMap<*, *>?, purposeFilterApplied: Boolean, isGoogle: Boolean) {
        // Handle Vendor list event
        eventHelper?.sendEvent(UIEvent(12), eventListener)

        val vendorListFragment = otPublishersSdk?.let { otPublishersSdk ->
            TvVendorListFragment().apply {
                arguments = Bundle().apply {
                    putString("TV_PC_CONTENT", "OT_VENDOR_LIST")
                }
                eventListener = this@TvConsentDialogFragment.eventListener
                actionListener = this@TvConsentDialogFragment
                sdk = otPublishersSdk
                vendorUtils = otPublishersSdk.getOtVendorUtils()
                // A null purposeMap leaves the fragment's filter fields at their defaults. The
                // cast is unchecked, so the Int and Boolean entry types are only enforced when
                // entries are read.
                if (purposeMap != null) {
                    this.purposeFilterApplied = purposeFilterApplied
                    this.purposeMap = purposeMap as Map<Int, Boolean>
                }
                // "iab" is the default list type, and isGoogle switches it to "google". Actions 17
                // and 18 pick between the two.
                vendorListType = "iab"
                if(isGoogle) {
                    vendorListType = "google"

                }
            }
        }

        vendorListFragment?.show(childFragmentManager, "OT_VENDOR_LIST")
    }

    /**
     * Replaces whatever the container shows and pushes "OT_PC" onto the back stack. With the
     * banner beneath it, the back stack count becomes 2, so action 23 can pop back to the banner.
     */
    fun showPreferenceCenter() {
        currentPage = 1
        eventListener!!.let { actionEventListener ->
            otPublishersSdk!!.let { otPublishersSdk ->
                preferenceCenterFragment = PreferenceCenterFragment().also {
                    it.arguments = Bundle().apply {
                        putString("TV_PC_CONTENT", "OT_PC")
                    }
                    it.eventListener = actionEventListener
                    it.actionListener = this
                    it.sdk = otPublishersSdk
                }
            }
        }

        // The !! fails if the let blocks above did not run. Those blocks already throw when
        // eventListener or otPublishersSdk is null.
        childFragmentManager.beginTransaction().replace(ResourceIds.fragmentContainer, preferenceCenterFragment!!)
            .addToBackStack("OT_PC").commit()
    }

    /**
     * Marks page 6 and sets focus index 1 before sending event 25. Action 23 uses page 6 to send
     * event 26 and return to page 1.
     */
    override fun onShowSdkList(purposes: ArrayList<*>) {
        currentPage = 6
        setFocusedButton(1)
        eventHelper?.sendEvent(UIEvent(25), eventListener)

        // Initialize an instance for TvSdkListFragment
        val sdkListFragment = otPublishersSdk?.let { otPublishersSdk ->
            TvSdkListFragment().apply {
                arguments = Bundle().apply {
                    putString("TV_PC_CONTENT", "OT_SDK_LIST")
                }
                listener = this@TvConsentDialogFragment
                // Unchecked cast. Elements are not checked here.
                this.purposes = purposes as ArrayList<Any>
                sdk = otPublishersSdk
                // The SDK list's eventHelper field receives this dialog's eventListener, not its
                // UIHelper.
                eventHelper = this@TvConsentDialogFragment.eventListener
            }
        }

        //Initialize the static pc property to be used by the sdk list fragment
        TvSdkListFragment.pcProperty = if(activity != null) TvCmpHelper.getPcDataModel(activity!!)?.consentUIProperty else null

        // Shown as a separate dialog, and only when otPublishersSdk was non-null.
        sdkListFragment?.show(childFragmentManager, "OT_SDK_LIST")
    }

    /**
     * Fetches the Preference Center data first when required.
     * If showPC is true, shows the Preference Center page, otherwise the Vendor List page.
     */
    fun loadPreferenceData(showPC: Boolean) {
        // Both branches end the same way. If showPC is true, it sends event 5 with display reason
        // 210, opens the preference center and sets focus 1. Otherwise it opens the unfiltered
        // "iab" vendor list. When the helper call returns true, that ending runs only inside the
        // network callback.
        val context = requireContext()
        // A true result from this call triggers the schema request below. A false result navigates
        // immediately.
        val isPreferenceDataInvalid = CmpPrefsHelper.isPreferenceDataValid(context)

        // Check the preference data and make a PC schema call
        if(isPreferenceDataInvalid) {
            val otCallback: OTCallback = object : OTCallback {
                override fun onSuccess(response: OTResponse) {
                    // Clear the PC data fetch flag
                    activity?.let {
                        // The plain user preferences file. It is also the source of the active
                        // profile id for both profile-aware wrappers below.
                        val userSharedPreferences: SharedPreferences =
                            it.getSharedPreferences(
                                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                                Context.MODE_PRIVATE
                            )

                        // Chooses where to clear the fetch flag. In the CMP flow with the
                        // multi-profile flag set, it uses ProfilePreferences for the active
                        // profile. With only the flag set, it uses DualSharedPreferences. In every
                        // other case it uses the plain file. The flag itself is read from
                        // ".OT_CMP_DEFAULT_USER" or "OTT_DEFAULT_USER" storage, depending on
                        // useCmpStorage. A missing profile id defaults to an empty string.
                        val sharedPref = when {
                            CmpPrefsHelper.isCmpFlow && PreferenceFlagHelper.readFlag(
                                false,
                                (if (CmpPrefsHelper.useCmpStorage()) CmpPreferenceFactory(it, ".OT_CMP_DEFAULT_USER", 0)
                                else CmpPreferenceFactory(it, "OTT_DEFAULT_USER", 0)).getPreferences(),
                                "OT_ENABLE_MULTI_PROFILE"
                            ) -> {
                                val activeProfileId = userSharedPreferences.getString(
                                    "OT_ACTIVE_PROFILE_ID",
                                    ""
                                )
                                OTLogger.log("OTCMP", Log.DEBUG, "activeprofileId = $activeProfileId")
                                ProfilePreferences(
                                    it,
                                    userSharedPreferences,
                                    activeProfileId
                                )
                            }

                            PreferenceFlagHelper.readFlag(
                                false,
                                (if (CmpPrefsHelper.useCmpStorage()) CmpPreferenceFactory(it, ".OT_CMP_DEFAULT_USER", 0)
                                else CmpPreferenceFactory(it, "OTT_DEFAULT_USER", 0)).getPreferences(),
                                "OT_ENABLE_MULTI_PROFILE"
                            ) -> {
                                DualSharedPreferences(
                                    it,
                                    userSharedPreferences,
                                    userSharedPreferences.getString(
                                        "OT_ACTIVE_PROFILE_ID",
                                        ""
                                    )
                                )
                            }

                            else -> userSharedPreferences
                        }

                        // Runs only when activity is non-null, so the flag stays set if the
                        // fragment has lost its activity.
                        sharedPref.edit { putBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", false) }
                    }

                    // Undoes the progress view shown before the request. Any exception while
                    // reaching the view is logged, so the navigation below still runs.
                    bannerFragment?.let {
                        try {
                            // Hide the progress bar if it's shown
                            it.progressLayout.visibility = View.GONE
                        } catch (e: Exception) {
                            ErrorLogHelper.logError(
                                e, StringBuilder("Error hiding progress bar: "), "OTBannerTVFragment", 6
                            )
                        }
                    }

                    if (showPC) {
                        eventHelper?.sendEvent(
                            UIEvent(5).apply {
                                uiDisplayReason = OTUIDisplayReason(210, OTUIDisplayReason.getResponseMessage(210))
                            },
                            eventListener
                        )
                        showPreferenceCenter()
                        setFocusedButton(1)

                    } else {
                        showVendorList(null, false, false)
                    }
                }

                // Only logs the failure. The progress view stays visible and no page opens.
                override fun onFailure(response: OTResponse) {
                    OTLogger.log("OTCMP", 6, "Failed to fetch PC Data : $response")
                }
            }

            // Shown just before the request and hidden again in onSuccess.
            bannerFragment?.apply {
                progressLayout.visibility = View.VISIBLE
            }

            // Passes viewLifecycleOwner, which Fragment only provides while a view exists. This
            // method must therefore run between onCreateView and onDestroyView.
            CmpApiClient(requireContext()).apply {
                execute(
                    context,
                    viewLifecycleOwner,
                    ApiRequest(
                        this, CmpPrefsHelper.environment, otPublishersSdk, otCallback
                    )
                )
            }

        } else {
            if(showPC) {
                eventHelper?.sendEvent(
                    UIEvent(5).apply {
                        uiDisplayReason = OTUIDisplayReason(210, OTUIDisplayReason.getResponseMessage(210))
                    },
                    eventListener
                )
                showPreferenceCenter()
                setFocusedButton(1)

            } else {
                showVendorList(null, false, false)
            }
        }
    }

    /**
     * Goes through loadPreferenceData rather than showPreferenceCenter, so data is fetched first
     * when the helper requires it.
     */
    override fun onShowPreferenceCenter() {
        loadPreferenceData(true)
    }

    /** The vendor list's save-and-close actions (31 to 33) go the way of every other action. */
    override fun onButtonAction(action: Int) = onAction(action)

    companion object {
        const val DEFAULT_PAGE_STATE = 0

        // Runs on every show. It first stretches the sheet, then rebinds layout and the behavior
        // to Material's design_bottom_sheet and locks the dialog. The lock means it cannot be
        // cancelled, touched outside, dragged or collapsed. It then sets the peek height to the
        // window height.
        private fun onDialogShow(
            tvConsentDialogFragment: TvConsentDialogFragment,
            dialogInterface: DialogInterface

        ) {

            tvConsentDialogFragment.apply {
                bottomSheetDialog = dialogInterface as BottomSheetDialog

                // calculate height for bottom sheet
                setupFullHeight(bottomSheetDialog)

                // Init components
                layout = bottomSheetDialog!!.findViewById(MaterialIds.design_bottom_sheet)

                layout?.let {
                    bottomSheetBehavior = BottomSheetBehavior.from(it)
                }

                // Make bottom sheet non-cancelable and prevent outside touches
                bottomSheetDialog!!.setCancelable(false)
                bottomSheetDialog!!.setCanceledOnTouchOutside(false)

                bottomSheetBehavior!!.skipCollapsed = true
                bottomSheetBehavior!!.isDraggable = false
                bottomSheetBehavior!!.setPeekHeight(
                    DisplayMetrics().apply {
                        // Without an activity, the metrics keep their default heightPixels of 0,
                        // so the peek height becomes 0.
                        if (getActivity() != null) requireActivity().windowManager.defaultDisplay.getMetrics(this)
                        else OTLogger.log("OneTrust", 6, "TV: getActivity() returned null")
                    }.heightPixels
                )

                // Returning false for every key leaves all key handling, including back, to the
                // dialog's normal dispatch.
                bottomSheetDialog!!.setOnKeyListener { _, _, _ -> false }
            }
        }

        // Runs on the worker thread started by saveAndDismiss, usually after dismiss() has already
        // been called. In order, it saves consent with the interaction type, sends the given
        // event, then sends event 17 carrying the same interaction type.
        private fun saveConsentInBackground(
            tvConsentDialogFragment: TvConsentDialogFragment, interactionType: String, event: Int
        ) {
            OTLogger.log("OneTrust", Log.INFO, "Saving Consent on BG thread")
            tvConsentDialogFragment.otPublishersSdk!!.saveConsent(interactionType)
            tvConsentDialogFragment.eventHelper!!.sendEvent(
                UIEvent(event), tvConsentDialogFragment.eventListener
            )
            tvConsentDialogFragment.eventHelper?.sendEvent(
                UIEvent(17).apply {
                    data = interactionType
                }, tvConsentDialogFragment.eventListener
            )
        }
    }

    /**
     * Captures the activity and creates the SDK only when none was injected. It then chooses the
     * first layer. With the banner added under "OT_BANNER", the container's back stack count is 1
     * on the banner alone and 2 once the preference center sits above it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity()

        if (activity != null && otPublishersSdk == null) OTPublishersHeadlessSDK(
            requireContext()
        ).apply {
            otPublishersSdk = this
        }

        MobileDataUtils.setupContainer(this, getActivity(), "OT_TV_CONTAINER")
        if (pageState == DEFAULT_PAGE_STATE) {
            currentPage = 0

            var m = otConfiguration

            val banner = BannerTvFragment().apply {
                arguments = Bundle().apply {
                    putString("OTBannerTVFragment", "OT_BANNER")
                }
                listener = this@TvConsentDialogFragment
                otConfig = m
            }
            bannerFragment = banner
            val transaction = childFragmentManager.beginTransaction()
            // bannerFragment and its arguments were just set, so focus index 0 is stored before
            // the banner is committed.
            setFocusedButton(0)
            transaction.replace(ResourceIds.fragmentContainer, bannerFragment!!)
                .addToBackStack("OT_BANNER").commit()
        } else showPreferenceCenter()
        // Copied after the first page is chosen, so the singleton carries the same page state as
        // this dialog.
        TvDataUtils.getInstance().pageState = pageState
    }

    /**
     * Creates eventHelper here, so events sent from the later lifecycle steps and from child
     * callbacks have a helper. Inflates through the SDK theme when InternalUtils says a theme
     * applies.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        eventHelper = UIHelper()
        val context = requireContext()

        return if (InternalUtils.shouldApplyTheme(context)) inflater.cloneInContext(
            ContextThemeWrapper(
                context, OTStyleResources.sdkTheme
            )
        ).inflate(LayoutIds.tvConsentDialog, container, false)
        else inflater.inflate(LayoutIds.tvConsentDialog, container, false)
    }

    /**
     * Stretches the sheet container to the window height, makes it transparent and expands it. If
     * dialog is null and an activity exists, it builds a new BottomSheetDialog. If dialog is null
     * and no activity exists, the !! throws.
     */
    fun setupFullHeight(dialog: BottomSheetDialog?) {
        // Get bottom sheet behavior and set max height.
        var sheetDialog: BottomSheetDialog? = dialog
        if (getActivity() != null && sheetDialog == null) {
            OTLogger.log("OTTV", Log.DEBUG, "setupFullHeight: null instance found, recreating bottomSheetDialog")
            sheetDialog = BottomSheetDialog(requireActivity())
        }

        layout = sheetDialog!!.findViewById(ResourceIds.bottomSheetContainer)

        layout?.let {
            bottomSheetBehavior = BottomSheetBehavior.from(it)
            val layoutParams: ViewGroup.LayoutParams? = layout!!.layoutParams

            // For example, on a 1080-pixel-tall window, the container's height is set to 1080.
            // With no activity, it is set to 0.
            val windowHeight: Int = DisplayMetrics().apply {
                // Handles null if activity instance is null
                if (getActivity() != null) requireActivity().windowManager.defaultDisplay.getMetrics(this)
                else OTLogger.log("OneTrust", 6, "TV: getActivity() returned null")
            }.heightPixels

            layoutParams?.height = windowHeight
            layout!!.layoutParams = layoutParams

            layout!!.setBackgroundColor(Color.TRANSPARENT)
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Re-stretches the sheet so its height follows the new window size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupFullHeight(bottomSheetDialog)
    }

    /**
     * Sizing and locking are deferred to the show listener, which calls the companion's
     * onDialogShow with this fragment.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { dialogInterface: DialogInterface ->
            onDialogShow(
                tvConsentDialogFragment = this, dialogInterface = dialogInterface
            )
        }
        return dialog
    }

    /**
     * Writes the index under "OT_TV_FOCUSED_BTN" in the banner's arguments. Values used here: 0
     * when the banner is added, 1 for the preference center, SDK list and filtered vendor list, 2
     * for action 15. Does nothing when the banner was never created.
     */
    fun setFocusedButton(type: Int) {
        if (bannerFragment != null && bannerFragment!!.arguments != null) {
            bannerFragment?.requireArguments()?.putInt("OT_TV_FOCUSED_BTN", type)
        }
    }

    /**
     * Each code matches at most one of the independent if blocks. Save codes map to an event and
     * an interaction type. For example, 11 calls saveAndDismiss(3, "Banner - Allow All"), which
     * starts the save thread and dismisses at once. Codes 15, 17 and 18 open layers, and 23 steps
     * back.
     */
    override fun onAction(actionType: Int) {
        // Handle save and dismiss events
        if (actionType == 14) {
            saveAndDismiss(
                10,
                "Preference Center - Confirm"
            )
        }

        if (actionType == 11) {
            saveAndDismiss(3, "Banner - Allow All")
        }
        if (actionType == 12) {
            saveAndDismiss(4, "Banner - Reject All")
        }

        if (actionType == 21) {
            saveAndDismiss(
                8,
                "Preference Center - Allow All",
            )
        }
        if (actionType == 22) {
            saveAndDismiss(
                9,
                "Preference Center - Reject All",
            )
        }

        if (actionType == 13) {
            saveAndDismiss(
                2,
                "Banner - Close",
            )
        }
        // Shares event 2 with code 13 but records a different interaction type.
        if(actionType == 16) {
            saveAndDismiss(2, "Banner - Continue Without Accepting")
        }

        /**
         * Handle UI events
         * Launch PC and VL views on top
         * of currently visible UI layers
         */
        if (actionType == 15) {
            // Fetch the PC data if required, then open the vendor list
            currentPage = 3
            setFocusedButton(2)
            loadPreferenceData(false)
        }
        if (actionType == 17) {
            currentPage = 5
            showVendorList(null, false, false)
        }
        if (actionType == 18) {
            currentPage = 4
            showVendorList(null, false, true)
        }
        if (actionType == 32) {
            saveAndDismiss(20, "VendorList - Reject All")
        }

        if (actionType == 31) {
            saveAndDismiss(19, "VendorList - Allow All")
        }

        if (actionType == 33) {
            saveAndDismiss(
                14,
                "VendorList - Confirm"
            )
        }

        // Worked example: on the preference center over the banner (page 1), it sends event 6 and
        // pops, leaving a count of 1, so it does not dismiss. When onCreate opened the preference
        // center first, the pop leaves a count of 0, so it sends event 17 and dismisses.
        if(actionType == 23) {
            var saveConsentInteractionType = "Preference Center - Close"

            // Send the close event for the current page
            if (currentPage == 0) {
                eventHelper!!.sendEvent(
                    UIEvent(
                        2
                    ), eventListener
                )
                saveConsentInteractionType = "Banner - Close"
            }
            if (currentPage == 1) {
                eventHelper!!.sendEvent(
                    UIEvent(
                        6
                    ), eventListener
                )
                saveConsentInteractionType = "Preference Center - Close"
                currentPage = 0
            }
            // Pages 3 to 6 keep the "Preference Center - Close" default, so they also pop the back
            // stack.
            if (currentPage == 3) {
                eventHelper!!.sendEvent(
                    UIEvent(
                        13
                    ), eventListener
                )
                currentPage = 0
            }
            if (currentPage == 4 || 5 == currentPage) {
                eventHelper!!.sendEvent(
                    UIEvent(
                        13
                    ), eventListener
                )
                currentPage = 1
            }
            if (currentPage == 6) {
                eventHelper!!.sendEvent(
                    UIEvent(
                        26
                    ), eventListener
                )
                currentPage = 1
            }
            if(saveConsentInteractionType != "Banner - Close") {
                childFragmentManager.popBackStackImmediate()
            }
            // Dismisses only when no entry is left on the back stack after the pop,
            // meaning there is no lower layer to go back to. Event 17 is sent with the interaction
            // type, but no consent is saved on this path.
            if (childFragmentManager.backStackEntryCount < 1 &&
                saveConsentInteractionType != "Banner - Close"
            ) {
                eventHelper?.sendEvent(
                    UIEvent(17).apply {
                        data = saveConsentInteractionType
                    }, eventListener
                )
                dismiss()
            }
        }

        /**
         * Handle SDk list save and dismiss events
         */
        if (actionType == 42) {
            saveAndDismiss(22, "SDKList - Reject All")
        }

        if (actionType == 41) {
            saveAndDismiss(21, "SDKList - Allow All")
        }

        if (actionType == 43) {
            saveAndDismiss(23, "SDKList - Confirm")
        }
    }

    /**
     * Opens the vendor list with the saved purposes as a filter, marking page 4 and focus index 1.
     */
    override fun onPurposeMapSaved(purposeMap: HashMap<*, *>) {
        currentPage = 4
        setFocusedButton(1)
        showVendorList(purposeMap, true, false)
    }

    /**
     * Starts a new thread for each call and dismisses on the calling thread without waiting. The
     * save and both events can therefore complete after the dialog is gone.
     */
    fun saveAndDismiss(event: Int, interactionType: String) {
        val runnable =
            Runnable { saveConsentInBackground(this@TvConsentDialogFragment, interactionType, event) }
        val thread = Thread(runnable)
        thread.start()

        dismiss()
    }
}
