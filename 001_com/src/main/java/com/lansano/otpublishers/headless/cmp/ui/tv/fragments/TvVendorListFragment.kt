/*
 * Shows a TV vendor list as a full-screen bottom-sheet dialog: a list pane on one side, a child
 * detail fragment for the focused vendor, consent buttons, an alphabet range filter, a purpose
 * filter and a tab that switches between the "iab" and "google" lists. onCreate reads the stored
 * vendor JSON and parses the UI properties. onCreateView binds and styles the views, then builds
 * the list named by vendorListType through setupIabVendorList or setupGoogleVendorList. The
 * adapters report focused rows through onItemFocus, which calls loadVendorDetail to swap the
 * detail fragment, while onKey and onFocusChange drive filtering, tab toggling, consent actions
 * and focus hand-off. The lists are built only once both sdk and vendorUtils have been set, and
 * vendorListType, purposeMap, selectedAlphabets and forwardingFocus are state shared by all of
 * these paths.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.ConsentUtils
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogger
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferencesEditor
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.Internal.profile.ProfileIdHelper
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.OTStyleResources
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils
import com.lansano.otpublishers.headless.ResourceIds
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils
import com.lansano.otpublishers.headless.UI.TVUI.fragments.FragmentServiceCastHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.VendorListUIProperty
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.accessibility.AccessibilityAnnouncer
import com.lansano.otpublishers.headless.cmp.CmpDataParser
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.tv.TvCmpHelper
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.GoogleVendorListAdapter
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.IabVendorListAdapter
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as listener for both adapters, both detail fragments, the filter dialog and
 * OTVendorUtils, and as key and focus listener for its own controls, so most interaction ends up
 * in onKey, onFocusChange, onItemFocus or the detail callbacks below.
 */
class TvVendorListFragment :
    BottomSheetDialogFragment(), IabVendorListAdapter.IabVendorListListener,
    View.OnKeyListener,
    IabVendorDetailFragment.IabVendorDetailListener,
    TvVendorFilterFragment.FilterApplyListener,
    OTVendorUtils.ItemListener,
    View.OnFocusChangeListener,
    GoogleVendorListAdapter.GoogleVendorListListener,
    GoogleVendorDetailFragment.GoogleVendorDetailListener {

    private lateinit var vlMainLyt: RelativeLayout
    /**
     * Parsed in onCreate from the preference-center JSON plus the stored vendor JSON; it stays
     * null when TvCmpHelper returns no preference-center JSON, and onCreateView then skips all of
     * its styling.
     */
    private var vendorListData: VendorListUIProperty? = null
    /**
     * Singleton fetched in onCreate and passed along with every action sent through
     * ButtonUIHelper.dispatchTvAction.
     */
    var tvDataUtils: TvDataUtils? = null
    private lateinit var pcButtonLyt: LinearLayout
    private lateinit var vlTitle: TextView
    private lateinit var vlCloseIcon: ImageButton
    private lateinit var btnClose: Button
    private lateinit var vlBack: ImageView
    private lateinit var buttonTab: Button
    private lateinit var vlFilter: ImageButton
    private lateinit var vendorList: RecyclerView
    private lateinit var btnVlConfirm: Button
    private lateinit var btnVlAccept: Button
    private lateinit var btnVlReject: Button
    private lateinit var buttonDivider: View
    private lateinit var tabButtonDivider: View
    private lateinit var vlCloseIconLabel: TextView

    // Focus redirectors used while a screen reader is active
    private lateinit var focusRedirectorViewForRVItems: View
    private lateinit var rightFocusRedirectorViewForDetailsPage: View
    private lateinit var leftFocusRedirectorViewForDetailsPage: View
    private lateinit var filterFocusRedirectorView: View

    /**
     * Recreated on every setupIabVendorList call, and the filter and key handlers act on whichever
     * instance was built last; it stays null until sdk and vendorUtils are both set.
     */
    private var iabVendorAdapter: IabVendorListAdapter? = null
    /**
     * Assigned from outside; both list setup methods do nothing while it is null, and
     * loadFirstVendorDetail uses it to narrow the vendors by purpose.
     */
    var vendorUtils: OTVendorUtils? = null
    /**
     * Recreated on every setupGoogleVendorList call and fed the alphabet selection by
     * handleAlphabetButtonFilterCLickEvent.
     */
    private var googleVendorAdapter: GoogleVendorListAdapter? = null

    /**
     * Holds the detail fragment most recently placed in the detail container; a new instance
     * replaces it each time a vendor row gains focus.
     */
    private lateinit var vendorDetailTVFragment: IabVendorDetailFragment
    private lateinit var googleVendorDetailTVFragment: GoogleVendorDetailFragment

    /**
     * Set from the host activity in onCreate. It shadows Fragment.getContext(), so every use of
     * context in this class refers to this FragmentActivity.
     */
    private lateinit var context: FragmentActivity

    /**
     * Purpose filter chosen in TvVendorFilterFragment, keyed by purpose id and replaced as a whole
     * in onFilterApplied. A non-empty map is what isFilterSelected counts as an active filter on
     * the filter icon.
     */
    var purposeMap: Map<Int, Boolean>? = HashMap()
    /**
     * True only when the last applied purpose map was non-empty; new IAB adapters receive it, and
     * loadFirstVendorDetail reads it to choose between the filtered and the full vendor set.
     */
    var purposeFilterApplied = false

    /**
     * Assigned from outside; list setup, detail loading and dispatched actions all go through it,
     * and each of them is skipped while it is null.
     */
    var sdk: OTPublishersHeadlessSDK? = null

    /**
     * When set, handleAction passes the numeric button actions to it instead of dispatching them
     * through ButtonUIHelper.
     */
    var actionListener: ActionListener? = null

    /**
     * Passed to the detail fragments and to ButtonUIHelper.dispatchTvAction so that they can
     * report UI events.
     */
    var eventListener: ActionEventListener? = null

    // string iab or google
    var vendorListType = "iab"

    // Alphabet filter buttons
    lateinit var filterAlphabetAF: Button
    lateinit var filterAlphabetGL: Button
    lateinit var filterAlphabetMR: Button
    lateinit var filterAlphabetSZ: Button
    /**
     * Keys of the alphabet ranges currently switched on, such as "A_F". The list is handed to the
     * active adapter on each toggle and emptied by resetFilterButtons.
     */
    private var selectedAlphabets: ArrayList<String>? = null
    /**
     * Range whose button gets focus from onLeftKey and from the filter bridge view. It starts at
     * "A_F" and follows the range selected most recently.
     */
    private var selectedAlphabetKey: String? = null
    private var pcUIProperty: ConsentUIProperty? = null

    // Track last focused RV item position
    private var lastFocusedPosition = DEFAULT_INDEX

    /**
     * Set when focus is handed to the detail pane through onRightKey or a bridge view, and cleared
     * when a list row gains focus. onKey reads it to decide whether the value 24 on a consent
     * button sends focus back into the detail pane or only redraws the list.
     */
    private var forwardingFocus = false

    /**
     * Receives the codes 31, 32 and 33 that handleAction gets from the Allow All, Reject All and
     * Confirm keys.
     */
    interface ActionListener {
        fun onButtonAction(action: Int)
    }

    /**
     * Resolves and parses all data before any view exists, so onCreateView can style the views
     * without reading preferences again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captures the host activity as context; every later step in onCreate reads from it.
        activity?.let { context = it } ?: dismiss()
        pcUIProperty = TvCmpHelper.getPcDataModel(context)?.consentUIProperty
        // Chooses the store that holds the vendor JSON: a DualSharedPreferences wrapper when the
        // CMP flow is on and the multi-profile flag is set, a ProfilePreferences wrapper when only
        // the flag is set, and the plain default-user file otherwise.
        vendorListData = run {
            val preferenceCenterData = TvCmpHelper.getPcDataJson(context)
            val sharedPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
            // The multi-profile flag comes from a preference file whose name depends on
            // CmpPrefsHelper.isCmpMode(), with false as the default, while the active profile id
            // is read from the default-user file opened just above.
            val vendorPreferences: SharedPreferences? =
                if (CmpPrefsHelper.isCmpFlow && PreferenceFlagHelper.readFlag(
                        false,
                        (if (CmpPrefsHelper.isCmpMode()) CmpPreferenceFactory(
                            context,
                            ".OT_CMP_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        ) else CmpPreferenceFactory(
                            context,
                            "OTT_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        )).preferences(),
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val activeprofileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.log("OTCMP", Log.DEBUG, "activeprofileId = $activeprofileId")
                    DualSharedPreferences(context, sharedPreferences, activeprofileId)
                } else if (PreferenceFlagHelper.readFlag(
                        false,
                        (if (CmpPrefsHelper.isCmpMode()) CmpPreferenceFactory(
                            context,
                            ".OT_CMP_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        ) else CmpPreferenceFactory(
                            context,
                            "OTT_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        )).preferences(),
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val selectedProfileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    ProfilePreferences(context, sharedPreferences, selectedProfileId)
                } else {
                    sharedPreferences
                }
            // A missing key yields "{}", while an empty stored string and unparsable JSON both
            // yield an empty JSONObject, so the parser below always receives an object.
            val vendorListResponse: JSONObject =
                vendorPreferences?.getString("OT_CMP_VENDOR_DATA", "{}")
                    ?.let {
                        if (it.isEmpty()) JSONObject() else try {
                            JSONObject(it)
                        } catch (ex: Exception) {
                            OTLogger.log(
                                "OTCMP",
                                Log.ERROR,
                                "Error parsing Vendor json"
                            )
                            JSONObject()
                        }
                    } ?: JSONObject()
            // The result is null when no preference-center JSON is available, and the styling
            // block in onCreateView is then skipped.
            val vendorListDataObject =
                preferenceCenterData?.let {
                    CmpDataParser(22, context).parsePcUIProperty(
                        it,
                        vendorListResponse,
                        false
                    )
                }
            vendorListDataObject
        }
        // No alphabet ranges start selected, and "A_F" is the range that onLeftKey focuses first.
        tvDataUtils = TvDataUtils.getInstance()
        selectedAlphabets = ArrayList()
        selectedAlphabetKey = "A_F"
    }

    /**
     * Required by OTVendorUtils.ItemListener; this screen ignores the reset and item click
     * callbacks.
     */
    override fun onAdapterReset() = Unit

    override fun onItemClick(vendorMode: String, selected: Boolean) = Unit

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Wraps the inflater in the SDK dialog theme only when StringUtils.useSdkTheme allows it;
        // otherwise the host theme applies.
        val themedInflater =
            if (StringUtils.useSdkTheme(context)) inflater.cloneInContext(ContextThemeWrapper(context, OTStyleResources.dialogTheme)) else inflater
        val view = themedInflater.inflate(
            LayoutIds.vendor_list_tvfragment,
            container,
            false
        )

        vendorList = view.findViewById(ResourceIds.tv_grp_list)
        vendorList.setHasFixedSize(true)
        vendorList.layoutManager = LinearLayoutManager(activity)

        vlMainLyt = view.findViewById(ResourceIds.tv_vl_main_lyt)
        pcButtonLyt = view.findViewById(ResourceIds.tv_btn_vl_layout)
        vlBack = view.findViewById(ResourceIds.ot_vl_back)
        vlTitle = view.findViewById(ResourceIds.tv_vl_title)
        btnVlConfirm = view.findViewById(ResourceIds.tv_btn_vl_confirm)
        btnVlAccept = view.findViewById(ResourceIds.tv_btn_vl_accept)
        btnVlReject = view.findViewById(ResourceIds.tv_btn_vl_reject)

        vlFilter = view.findViewById(ResourceIds.ot_vl_tv_filter)
        filterAlphabetAF = view.findViewById(ResourceIds.ot_tv_alphabet_a_f)
        filterAlphabetGL = view.findViewById(ResourceIds.ot_tv_alphabet_g_l)
        filterAlphabetMR = view.findViewById(ResourceIds.ot_tv_alphabet_m_r)
        filterAlphabetSZ = view.findViewById(ResourceIds.ot_tv_alphabet_s_z)
        buttonTab = view.findViewById(ResourceIds.tv_iab_tab)
        buttonDivider = view.findViewById(ResourceIds.ot_vl_button_div)
        tabButtonDivider = view.findViewById(ResourceIds.ot_vl_tab_button_div)
        btnClose = view.findViewById(ResourceIds.ot_tv_vl_close_button)
        vlCloseIcon = view.findViewById(ResourceIds.ot_tv_vl_close)
        vlCloseIconLabel = view.findViewById(ResourceIds.ot_tv_close_icon_text)

        // These bridge views only become visible in setupListeners when a screen reader is
        // running; their focus listeners pass focus on to other views.
        focusRedirectorViewForRVItems = view.findViewById(ResourceIds.vl_focus_redirector)
        leftFocusRedirectorViewForDetailsPage = view.findViewById(ResourceIds.focus_bridge_left)
        rightFocusRedirectorViewForDetailsPage = view.findViewById(ResourceIds.focus_bridge_right)
        filterFocusRedirectorView = view.findViewById(ResourceIds.filter_focus_bridge)

        // setupListeners works on the buttons and bridge views found above, so it can only run
        // after every findViewById has been done.
        setupListeners()

        // Styling needs both the parsed vendor-list data and the consent UI properties; if either
        // is null the views keep the look their layout gives them.
        vendorListData?.let { vendorListDataObject ->
            // Apply UI properties
            val mainUiProperty = vendorListDataObject.backgroundColor
            pcUIProperty?.let { pcProperty ->
                val buttonProperty = pcProperty.confirmMyChoiceProperty
                // These two values go to applyFilterStyles as the background and text tints for
                // the filter controls, which are used only when no filter style is configured.
                val buttonTextColor = buttonProperty.backgroundColor
                val buttonTextFocusColor = buttonProperty.textColor()

                ButtonUIHelper.applyButtonStyle(btnVlConfirm, buttonProperty)
                val allowAllButtonProperty = pcProperty.acceptAllButtonProperty
                ButtonUIHelper.applyButtonStyle(btnVlAccept, allowAllButtonProperty)

                val rejectAllButtonProperty = pcProperty.rejectAllButtonProperty
                ButtonUIHelper.applyButtonStyle(btnVlReject, rejectAllButtonProperty)
                ButtonUIHelper.applyButtonStyle(buttonTab, buttonProperty)

                applyFilterStyles(pcProperty, buttonTextColor, buttonTextFocusColor)
                // Missing or unparsable colors fall back to black for backgrounds and to gray for
                // text and dividers throughout this block.
                vlMainLyt.setBackgroundColor(
                    ColorParser.parseColorOrDefault(
                        Color.BLACK,
                        mainUiProperty
                    )
                )
                pcButtonLyt.setBackgroundColor(
                    ColorParser.parseColorOrDefault(
                        Color.BLACK,
                        mainUiProperty
                    )
                )
                vendorList.setBackgroundColor(
                    ColorParser.parseColorOrDefault(
                        Color.BLACK,
                        pcProperty.listItemProperty.backgroundColor
                    )
                )

                val closeProperty = pcProperty.closeButtonProperty
                val vendorListTextColor = pcUIProperty?.titleProperty?.textColor
                vlTitle.setTextColor(
                    ColorParser.parseColorOrDefault(
                        Color.GRAY,
                        vendorListTextColor
                    )
                )
                buttonDivider.setBackgroundColor(
                    ColorParser.parseColorOrDefault(
                        Color.GRAY,
                        vendorListTextColor
                    )
                )
                tabButtonDivider.setBackgroundColor(
                    ColorParser.parseColorOrDefault(
                        Color.GRAY,
                        vendorListTextColor
                    )
                )
                ButtonUIHelper.applyIconStyle(
                    false,
                    buttonProperty,
                    vlCloseIcon,
                    vendorListTextColor
                )
                // The close icon is hidden when there is no close-icon property, and its text
                // label always copies the icon's visibility.
                vlCloseIcon.visibility = closeProperty.closeIconProperty?.visibility ?: View.GONE

                vlCloseIconLabel.visibility = vlCloseIcon.visibility
                val closeIconContentDescription = closeProperty.closeIconProperty?.label()
                // The description and label text are set only when the icon is shown and the label
                // is non-empty; otherwise the layout's values stay.
                if (vlCloseIcon.visibility == View.VISIBLE &&
                    !closeIconContentDescription.isNullOrEmpty()
                ) {
                    vlCloseIcon.contentDescription = closeIconContentDescription
                    vlCloseIconLabel.text = closeIconContentDescription
                }

                ButtonUIHelper.applyIconStyle(
                    false,
                    buttonProperty,
                    vlBack,
                    vendorListTextColor
                )
                // The back icon is always shown, with the back button label as its spoken
                // description.
                vlBack.visibility = View.VISIBLE
                vlBack.contentDescription = pcProperty.backButtonProperty.label()

                vlCloseIconLabel.setTextColor(
                    ColorParser.parseColorOrDefault(
                        Color.GRAY,
                        vendorListTextColor
                    )
                )

                // The text close button is revealed only when it has text. showAsLink chooses link
                // styling drawn against the screen background instead of a regular button style.
                val closeButtonText = closeProperty.closeTextButtonProperty.text()

                if (!StringUtils.isNullOrEmpty(closeButtonText)) {
                    btnClose.text = closeButtonText
                    btnClose.visibility = View.VISIBLE
                    if (!closeProperty.showAsLink) {
                        ButtonUIHelper.applyButtonStyle(btnClose, closeProperty.closeTextButtonProperty)
                    } else {
                        ButtonUIHelper.applyLinkButtonStyle(
                            btnClose,
                            closeProperty.closeTextButtonProperty.textColor(),
                            mainUiProperty
                        )
                    }
                }
            }
        }

        try {
            vlTitle.visibility = View.VISIBLE
            // Hide button divider if both buttons are not visible after data load
            if (btnVlAccept.getVisibility() == View.GONE && btnVlReject.getVisibility() == View.GONE) {
                buttonDivider.setVisibility(View.GONE)
            } else {
                buttonDivider.setVisibility(View.VISIBLE)
            }

            // Bottom tab for google vendor tab
            val sharedPreferences: SharedPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
            OTLogger.log("OTCMP", Log.ERROR, "OTT_DEFAULT_USER called with cmp flow, check the flow")
            // The store for the second-list switch is a profile-aware wrapper chosen the same way
            // as in onCreate, built around the file opened just above.
            val sharedPreferencesWrapper: SharedPreferences =
                if (CmpPrefsHelper.isCmpFlow && ConsentUtils.parseBoolean(
                        (if (CmpPrefsHelper.isCmpMode()) CmpPreferenceFactory(
                            context,
                            ".OT_CMP_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        ) else CmpPreferenceFactory(
                            context,
                            "OTT_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        )).preferences()
                            .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                    )
                ) {
                    val activeprofileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.log("OTCMP", Log.DEBUG, "activeprofileId = $activeprofileId")
                    DualSharedPreferences(context, sharedPreferences, activeprofileId)
                } else if (ConsentUtils.parseBoolean(
                        (if (CmpPrefsHelper.isCmpMode()) CmpPreferenceFactory(
                            context,
                            ".OT_CMP_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        ) else CmpPreferenceFactory(
                            context,
                            "OTT_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        )).preferences()
                            .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                    )
                ) {
                    val selectedProfileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    ProfilePreferences(context, sharedPreferences, selectedProfileId)
                } else {
                    sharedPreferences
                }

            val cmpDefaultPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
            if (CmpPrefsHelper.isCmpFlow && ConsentUtils.parseBoolean(
                    (if (CmpPrefsHelper.isCmpMode()) CmpPreferenceFactory(
                        context,
                        ".OT_CMP_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    ) else CmpPreferenceFactory(
                        context,
                        "OTT_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    )).preferences()
                        .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                )
            ) {
                val activeprofileId = cmpDefaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log("OTCMP", Log.DEBUG, "activeprofileId = $activeprofileId")
                val profilePreferences = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OT_CMP_USER." +
                        ProfileIdHelper(context).profileStorageKey(activeprofileId),
                    Context.MODE_PRIVATE
                )
                DualSharedPreferencesEditor(cmpDefaultPreferences, profilePreferences)
            } else if (ConsentUtils.parseBoolean(
                    (if (CmpPrefsHelper.isCmpMode()) CmpPreferenceFactory(
                        context,
                        ".OT_CMP_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    ) else CmpPreferenceFactory(
                        context,
                        "OTT_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    )).preferences()
                        .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                )
            ) {
                val selectedProfileId = cmpDefaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                val profilePreferences = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OTT_USER_" +
                        ProfileIdHelper(context).profileStorageKey(selectedProfileId),
                    Context.MODE_PRIVATE
                )
                DualSharedPreferencesEditor(cmpDefaultPreferences, profilePreferences)
            }

            // The tab for the second list and its divider appear only when
            // OT_GOOGLE_VENDORS_ENABLED_STATE is true in that store; the default of false hides
            // both.
            if (sharedPreferencesWrapper.getBoolean(
                    "OT_GOOGLE_VENDORS_ENABLED_STATE",
                    false
                )
            ) {
                buttonTab.visibility = View.VISIBLE
                tabButtonDivider.visibility = View.VISIBLE
            } else {
                buttonTab.visibility = View.GONE
                tabButtonDivider.visibility = View.GONE
            }

            // Keep focus on the back button when moving up from it
            vlBack.nextFocusUpId = ResourceIds.ot_vl_back
            // Both checks ignore case and at most one of them matches; any other vendorListType
            // value leaves the list without an adapter.
            if (vendorListType.equals("iab", true)) {
                setupIabVendorList()
            }
            if (vendorListType.equals("google", true)) {
                setupGoogleVendorList()
            }
        } catch (e: JSONException) {
            // A JSONException from list setup is logged and the view is still returned, so the
            // dialog opens with whatever was set up before the exception.
            ErrorLogger.log(
                e,
                StringBuilder("error while populating VL fields"),
                OT_TV_VENDOR_LIST,
                Log.ERROR
            )
        }
        return view
    }

    private fun setupListeners() {
        // The bridge views are used only while a screen reader is enabled and the device is not a
        // TV whose Build.MANUFACTURER matches the string checked here. Moving left from a consent
        // button or the tab then lands on the right bridge, which forwards focus into the detail
        // pane.
        val accessibilityManager =
            context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        if (accessibilityManager.isEnabled) {
            val uiModeManager =
                FragmentServiceCastHelper.getSystemService(
                    context,
                    "context",
                    "uimode",
                    "null cannot be cast to non-null type android.app.UiModeManager"
                ) as UiModeManager
            val isTV = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
            val manufacturer = Build.MANUFACTURER
            val isAmazonTV = isTV && "Amazon".equals(manufacturer, ignoreCase = true)
            if (!isAmazonTV) {
                focusRedirectorViewForRVItems.visibility = View.VISIBLE
                rightFocusRedirectorViewForDetailsPage.visibility = View.VISIBLE
                leftFocusRedirectorViewForDetailsPage.visibility = View.VISIBLE
                filterFocusRedirectorView.visibility = View.VISIBLE

                btnVlConfirm.nextFocusLeftId = ResourceIds.focus_bridge_right
                btnVlAccept.nextFocusLeftId = ResourceIds.focus_bridge_right
                btnVlReject.nextFocusLeftId = ResourceIds.focus_bridge_right
                buttonTab.nextFocusLeftId = ResourceIds.focus_bridge_right
            }
        }
        // Each control sends keys to onKey and focus changes to onFocusChange, and both of those
        // switch on the view id; a control not registered here gets neither.
        vlBack.setOnKeyListener(this)
        btnVlReject.setOnKeyListener(this)
        btnVlAccept.setOnKeyListener(this)
        btnVlConfirm.setOnKeyListener(this)
        vlFilter.setOnKeyListener(this)
        filterAlphabetAF.setOnKeyListener(this)
        filterAlphabetGL.setOnKeyListener(this)
        filterAlphabetMR.setOnKeyListener(this)
        filterAlphabetSZ.setOnKeyListener(this)
        buttonTab.setOnKeyListener(this)

        vlBack.onFocusChangeListener = this
        btnVlReject.onFocusChangeListener = this
        btnVlAccept.onFocusChangeListener = this
        btnVlConfirm.onFocusChangeListener = this
        vlFilter.onFocusChangeListener = this
        filterAlphabetAF.onFocusChangeListener = this
        filterAlphabetGL.onFocusChangeListener = this
        filterAlphabetMR.onFocusChangeListener = this
        filterAlphabetSZ.onFocusChangeListener = this
        buttonTab.onFocusChangeListener = this
        btnClose.onFocusChangeListener = this
        btnClose.setOnKeyListener(this)
        vlCloseIcon.setOnKeyListener(this)
        vlCloseIcon.onFocusChangeListener = this

        // Entering the list bridge sends focus back to the row last passed to loadVendorDetail.
        focusRedirectorViewForRVItems.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    OTLogger.log(
                        OT_TV_VENDOR_LIST, Log.DEBUG,
                        "Forwarding focus to last RV item, called from details and subgroup list items."
                    )
                    scrollToLastFocused()
                }
            }

        // Both detail-page bridges set forwardingFocus and queue a focus hand-off into whichever
        // detail fragment matches vendorListType.
        rightFocusRedirectorViewForDetailsPage.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    OTLogger.log(
                        OT_TV_VENDOR_LIST, Log.DEBUG,
                        "Forwarding focus to last focused item, called from Button section."
                    )
                    forwardingFocus = true
                    prepareFocusForward()
                }
            }

        leftFocusRedirectorViewForDetailsPage.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    OTLogger.log(
                        OT_TV_VENDOR_LIST, Log.DEBUG,
                        "Forwarding focus to last focused item, called from RV item section."
                    )
                    forwardingFocus = true
                    prepareFocusForward()
                }
            }

        // Entering the filter bridge passes focus to the alphabet button named by
        // selectedAlphabetKey.
        filterFocusRedirectorView.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    OTLogger.log(
                        OT_TV_VENDOR_LIST, Log.DEBUG,
                        "Forwarding focus to last focused item in filter section."
                    )
                    focusSelectedAlphabet()
                }
            }
    }


    /**
     * Stretches the dialog window to full width and height, anchored at the end edge, and paints
     * the decor view with the consent background color, or black if that color cannot be parsed.
     * It returns early when there is no dialog or window yet.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        val params = window.attributes
        params.gravity = Gravity.END
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = params
        window.setWindowAnimations(OTStyleResources.dialogAnimation)
        pcUIProperty?.backgroundColor?.let { color ->
            window.decorView.setBackgroundColor(
                ColorParser.parseColorOrDefault(
                    Color.BLACK,
                    ButtonUIHelper.resolveColor(color)
                )
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Everything here runs only while an accessibility manager is enabled: it sets the
        // heading, the filter and back labels and the custom delegates, and on the matching TV it
        // announces the title.
        if (AccessibilityAnnouncer.getEnabledAccessibilityManager(context) != null) {
            ViewCompat.setAccessibilityHeading(vlTitle, true)

            val uiModeManager =
                FragmentServiceCastHelper.getSystemService(
                    context,
                    "context",
                    "uimode",
                    "null cannot be cast to non-null type android.app.UiModeManager"
                ) as UiModeManager
            val isTV = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
            val manufacturer = Build.MANUFACTURER
            val isAmazonTV = isTV && "Amazon".equals(manufacturer, ignoreCase = true)

            val tv = pcUIProperty
            val filterAriaLabel = tv?.filterButtonAriaLabel
            // Fallback to default if not found
            val selectedStateDescription = tv?.selectedAriaLabel ?: "Selected"

            // Alphabet labels are set only when a filter aria label exists. Each label joins that
            // text with the range key, the device flag, the current focus and the selection state.
            if (filterAriaLabel != null) {
                filterAlphabetAF.contentDescription =
                    AccessibilityAnnouncer.formatAlphabetLabel(
                        filterAriaLabel,
                        "A_F",
                        isAmazonTV,
                        filterAlphabetAF.isFocused,
                        isFilterSelected(filterAlphabetAF),
                        selectedStateDescription
                    )

                filterAlphabetGL.contentDescription =
                    AccessibilityAnnouncer.formatAlphabetLabel(
                        filterAriaLabel,
                        "G_L",
                        isAmazonTV,
                        filterAlphabetGL.isFocused,
                        isFilterSelected(filterAlphabetGL),
                        selectedStateDescription
                    )

                filterAlphabetMR.contentDescription =
                    AccessibilityAnnouncer.formatAlphabetLabel(
                        filterAriaLabel,
                        "M_R",
                        isAmazonTV,
                        filterAlphabetMR.isFocused,
                        isFilterSelected(filterAlphabetMR),
                        selectedStateDescription
                    )

                filterAlphabetSZ.contentDescription =
                    AccessibilityAnnouncer.formatAlphabetLabel(
                        filterAriaLabel,
                        "S_Z",
                        isAmazonTV,
                        filterAlphabetSZ.isFocused,
                        isFilterSelected(filterAlphabetSZ),
                        selectedStateDescription
                    )
            }

            // --- vlFilter uses filterLabel ---
            val filterIcon = pcUIProperty?.filterLabel
            // The filter icon's label uses filterLabel and its selected state comes from whether
            // purposeMap has entries; without a filterLabel the description is cleared to null.
            vlFilter.contentDescription = filterIcon?.let {
                AccessibilityAnnouncer.formatAriaLabel(
                    it,
                    isAmazonTV,
                    vlFilter.isFocused,
                    isFilterSelected(vlFilter),
                    selectedStateDescription
                )
            }

            // Keeps the icon's selected flag in step with the purpose filter so that accessibility
            // services report it.
            vlFilter.isSelected = isFilterSelected(vlFilter)
            setupBackAccessibility()

            // Each control gets its own delegate class, and each delegate is built with this
            // fragment.
            btnVlAccept.accessibilityDelegate = AllowAllAccessibilityDelegate(this)
            btnVlReject.accessibilityDelegate = RejectAllDelegate(this)
            btnVlConfirm.accessibilityDelegate = ConfirmDelegate(this)
            btnClose.accessibilityDelegate = ContinueWithoutAcceptingAccessibilityDelegate(this)
            vlCloseIcon.accessibilityDelegate = VendorListCloseAccessibilityDelegate(this)
            buttonTab.accessibilityDelegate = VendorListRefreshAccessibilityDelegate(this)

            // Alphabet button accessibility, one per button
            filterAlphabetAF.accessibilityDelegate = FilterAlphabetAccessibilityDelegate(this)
            filterAlphabetGL.accessibilityDelegate = TvAlphabetAccessibilityDelegate(this)
            filterAlphabetMR.accessibilityDelegate = FilterMRAccessibilityDelegate(this)
            filterAlphabetSZ.accessibilityDelegate = AlphabetFilterAccessibilityDelegate2(this)

            vlFilter.accessibilityDelegate = VendorFilterAccessibilityDelegate(this)

            // Announce the title on Amazon TV devices
            val uiModeManagerTv =
                FragmentServiceCastHelper.getSystemService(
                    context,
                    "context",
                    "uimode",
                    "null cannot be cast to non-null type android.app.UiModeManager"
                ) as UiModeManager
            val isTvTv = uiModeManagerTv.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
            // On a TV with the matching manufacturer and accessibility on, a TYPE_ANNOUNCEMENT
            // event carrying the title, ". " and the vendor-list description is sent once as the
            // view is created.
            if (isTvTv && "Amazon".equals(Build.MANUFACTURER, ignoreCase = true)) {
                val am = FragmentServiceCastHelper.getSystemService(
                    context,
                    "context",
                    "accessibility",
                    "null cannot be cast to non-null type android.view.accessibility.AccessibilityManager"
                ) as AccessibilityManager
                if (am.isEnabled) {
                    val eventSelected = AccessibilityEvent.obtain()
                    eventSelected.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                    val textSelected = StringBuilder()
                    ViewCompat.setAccessibilityHeading(vlTitle, true)
                    textSelected.append(vlTitle.text)
                    textSelected.append(". ")
                    textSelected.append(pcUIProperty?.vendorListDescription)
                    eventSelected.contentDescription = textSelected
                    eventSelected.text.add(textSelected)
                    am.sendAccessibilityEvent(eventSelected)
                }
            }
        }
    }

    /**
     * Posting the importance change runs it after the current layout pass. The click action
     * dismisses the dialog after marking the icon not important for accessibility, the same step
     * onKey and the dialog key listener take before dismissing.
     */
    private fun setupBackAccessibility(){
        vlBack.post {
        vlBack.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        }
        val contentDesc = pcUIProperty?.backButtonProperty?.label()
        vlBack.contentDescription = contentDesc

        vlBack.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun performAccessibilityAction(
                host: View,
                action: Int,
                args: Bundle?
            ): Boolean {
                when (action) {
                    AccessibilityNodeInfo.ACTION_CLICK -> {
                        vlBack.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                        dismiss()
                        return true
                    }
                }
                return super.performAccessibilityAction(host, action, args)
            }

            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfo
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Adding ACTION_CLICK to the node makes accessibility services offer the click
                // that performAccessibilityAction handles.
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
            }
        }
    }


    // Applies the filter button styles to the alphabet buttons and the filter icon
    private fun applyFilterStyles(
        pcProperty: ConsentUIProperty,
        buttonTextColor: String?,
        buttonTextFocusColor: String?
    ) {
        // The filter style string chooses the path. When it is set, ButtonUIHelper styles the four
        // alphabet buttons and the filter icon, and only the icon is given its selected state;
        // when it is empty, plain tints from the passed colors are used.
        val filterButtonProperty = pcProperty.confirmMyChoiceProperty
        val filterButtonTextColor = filterButtonProperty.filterStyle

        if (!filterButtonTextColor.isNullOrEmpty()) {
            ButtonUIHelper.applyFilterButtonStyle(
                false,
                filterAlphabetAF,
                false,
                filterButtonProperty,
                pcProperty.listItemProperty
            )
            ButtonUIHelper.applyFilterButtonStyle(
                false,
                filterAlphabetGL,
                false,
                filterButtonProperty,
                pcProperty.listItemProperty
            )
            ButtonUIHelper.applyFilterButtonStyle(
                false,
                filterAlphabetMR,
                false,
                filterButtonProperty,
                pcProperty.listItemProperty
            )
            ButtonUIHelper.applyFilterButtonStyle(
                false,
                filterAlphabetSZ,
                false,
                filterButtonProperty,
                pcProperty.listItemProperty
            )
            ButtonUIHelper.applyFilterButtonStyle(
                false,
                vlFilter,
                isFilterSelected(vlFilter),
                filterButtonProperty,
                pcProperty.listItemProperty
            )
        } else {
            applyButtonTint(
                buttonTextColor,
                buttonTextFocusColor,
                filterAlphabetAF,
                pcProperty
            )
            applyButtonTint(
                buttonTextColor,
                buttonTextFocusColor,
                filterAlphabetGL,
                pcProperty
            )
            applyButtonTint(
                buttonTextColor,
                buttonTextFocusColor,
                filterAlphabetMR,
                pcProperty
            )
            applyButtonTint(
                buttonTextColor,
                buttonTextFocusColor,
                filterAlphabetSZ,
                pcProperty
            )
            applyButtonTint(
                buttonTextColor,
                buttonTextFocusColor,
                vlFilter,
                pcProperty
            )
        }
    }


    /**
     * Applies background tint and button text/icon color.
     *
     * @param bgColor Background color for the button.
     * @param textColor Text color for the button.
     * @param view The button, ImageButton, or view to style.
     * @param pcProperty Provides the selected colors for an active filter icon.
     */
    private fun applyButtonTint(
        bgColor: String?,
        textColor: String?,
        view: View,
        pcProperty: ConsentUIProperty
    ) {
        // Nothing is tinted unless both colors are present, so a missing text color also leaves
        // the background untouched.
        if (bgColor == null || textColor == null) return

        // The background tint is applied first and, for a filter icon with an active purpose
        // filter, overwritten just below.
        view.background.setTint(ColorParser.parseColorOrDefault(Color.BLACK, bgColor))
        when (view) {
            is Button -> {
                view.setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, textColor))
            }

            is ImageButton -> {
                // Update filter icon color based on filter state
                var effectiveTextColor: String? = textColor
                // Example: with purposeMap = {1: true}, the filter icon takes the list item's
                // selected background and selected text color instead of the passed ones.
                if (isFilterSelected(view)) {
                    effectiveTextColor = pcProperty.listItemProperty.selectedTextColor
                    val bgColorFilterSelected = pcProperty.listItemProperty.selectedBackgroundColor
                    view.background.setTint(ColorParser.parseColorOrDefault(Color.BLACK, bgColorFilterSelected))
                }
                ImageViewCompat.setImageTintList(
                    view,
                    ColorStateList.valueOf(ColorParser.parseColorOrDefault(Color.GRAY, effectiveTextColor))
                )
            }
        }
    }

    /**
     * Applies visual styles to a filter button (alphabet or image) based on
     * its focus and selection state, and updates its content description
     * when accessibility is enabled.
     *
     * @param hasFocus Whether the view is currently focused
     * @param button The button to apply styles to
     * @param filterUIProperty The filter button property holding the colors
     */
    private fun applyFocusStyle(hasFocus: Boolean, button: View?, filterUIProperty: ButtonProperty) {
        // Labels are rebuilt on every focus change so the spoken text follows focus and selection.
        // Here the device flag passed to AccessibilityAnnouncer is always true, and the icon's
        // selection is read from vlFilter.
        if (AccessibilityAnnouncer.getEnabledAccessibilityManager(context) != null) {
            if (button is Button) {
                val label = pcUIProperty?.filterButtonAriaLabel?.let {
                    AccessibilityAnnouncer.formatAlphabetLabel(
                        it,
                        button.text.toString(),
                        true,
                        hasFocus,
                        isFilterSelected(button),
                        pcUIProperty?.selectedAriaLabel ?: "Selected"
                    )
                }
                button.contentDescription = label
            } else if (button is ImageButton) {
                val label = pcUIProperty?.filterLabel?.let {
                    AccessibilityAnnouncer.formatAriaLabel(
                        it,
                        true,
                        hasFocus,
                        isFilterSelected(vlFilter),
                        pcUIProperty?.selectedAriaLabel ?: "Selected"
                    )
                }
                button.contentDescription = label
            }

        }
        when {
            // When focused, a configured filter style takes precedence. Otherwise the focus colors
            // are used only when both of them exist, with green as the parse fallback for the
            // background, and if neither case applies the button keeps its current look.
            hasFocus -> {
                // Focused state
                if (!StringUtils.isNullOrEmpty(filterUIProperty.filterStyle) && button != null) {
                    ButtonUIHelper.applyFilterButtonStyle(
                        true,
                        button,
                        false,
                        pcUIProperty?.confirmMyChoiceProperty,
                        pcUIProperty?.listItemProperty
                    )
                } else if (!StringUtils.isNullOrEmpty(filterUIProperty.focusBackgroundColor) &&
                    !StringUtils.isNullOrEmpty(filterUIProperty.focusTextColor)
                ) {
                    button?.background?.setTint(
                        ColorParser.parseColorOrDefault(Color.GREEN, filterUIProperty.focusBackgroundColor)
                    )
                    when (button) {
                        is Button -> {
                            button.setTextColor(
                                ColorParser.parseColorOrDefault(Color.GRAY, filterUIProperty.focusTextColor)
                            )
                        }

                        is ImageButton -> {
                            ImageViewCompat.setImageTintList(
                                button,
                                ColorStateList.valueOf(
                                    ColorParser.parseColorOrDefault(Color.GRAY, filterUIProperty.focusTextColor)
                                )
                            )
                        }
                    }
                }
            }

            // When unfocused, a selected button takes the list item's selected colors and any
            // other button takes the filter property's normal colors; in both cases the work goes
            // to ButtonUIHelper when a filter style is set.
            button != null -> {
                // Reset to non-focused
                if (isFilterSelected(button)) {
                    if (StringUtils.isNullOrEmpty(filterUIProperty.filterStyle)) {
                        button.background?.setTint(
                            ColorParser.parseColorOrDefault(Color.GREEN, pcUIProperty?.listItemProperty?.selectedBackgroundColor)
                        )
                        when (button) {
                            is Button -> {
                                button.setTextColor(
                                    ColorParser.parseColorOrDefault(Color.GRAY, pcUIProperty?.listItemProperty?.selectedTextColor)
                                )
                            }

                            is ImageButton -> {
                                ImageViewCompat.setImageTintList(
                                    button,
                                    ColorStateList.valueOf(
                                        ColorParser.parseColorOrDefault(Color.GRAY, pcUIProperty?.listItemProperty?.selectedTextColor)
                                    )
                                )
                            }
                        }
                    } else {
                        ButtonUIHelper.applyFilterButtonStyle(
                            false,
                            button,
                            true,
                            pcUIProperty?.confirmMyChoiceProperty,
                            pcUIProperty?.listItemProperty
                        )
                    }
                } else {
                    if (StringUtils.isNullOrEmpty(filterUIProperty.filterStyle)) {
                        button.background?.setTint(
                            ColorParser.parseColorOrDefault(Color.GREEN, filterUIProperty.backgroundColor)
                        )
                        when (button) {
                            is Button -> {
                                button.setTextColor(
                                    ColorParser.parseColorOrDefault(Color.GRAY, filterUIProperty.textColor())
                                )
                            }

                            is ImageButton -> {
                                ImageViewCompat.setImageTintList(
                                    button,
                                    ColorStateList.valueOf(
                                        ColorParser.parseColorOrDefault(Color.GRAY, filterUIProperty.textColor())
                                    )
                                )
                            }
                        }
                    } else {
                        ButtonUIHelper.applyFilterButtonStyle(
                            false,
                            button,
                            false,
                            pcUIProperty?.confirmMyChoiceProperty,
                            pcUIProperty?.listItemProperty
                        )
                    }
                }
            }
        }
    }


    /**
     * Checks if any filter is currently active.
     * - If `view` is a Button (alphabet), checks specific alphabet selection.
     * - If `view` is not a Button (e.g., ImageButton for filter icon), returns true if `purposeMap` is not empty.
     *
     * @param view The filter view (button or icon).
     * @return `true` if the filter is active; `false` otherwise.
     */
    private fun isFilterSelected(view: View): Boolean {
        // Example: with selectedAlphabets = ["M_R"], a button whose text contains "M" passes the
        // third check, while a button showing "A" fails because "A_F" is not in the list.
        return if (view is Button) {
            isAlphabetSelected(view, "A_F", "A") ||
                    isAlphabetSelected(view, "G_L", "G") ||
                    isAlphabetSelected(view, "M_R", "M") ||
                    isAlphabetSelected(view, "S_Z", "S")
        } else {
            !purposeMap.isNullOrEmpty() // General filter check for non-Button views (e.g., ImageButton)
        }
    }

    /**
     * Helper to check if a specific alphabet filter is active.
     *
     * @param button The button representing the alphabet.
     * @param key The internal key used in `selectedAlphabets` (e.g., "A_F").
     * @param letter The displayed letter (e.g., "A").
     * @return `true` if the alphabet filter is active and matches the button text; `false` otherwise.
     */
    private fun isAlphabetSelected(button: Button, key: String, letter: String): Boolean {
        // Both conditions must hold, so a selected key does not mark a button whose text lacks the
        // matching letter.
        return selectedAlphabets?.contains(key) == true && button.text.toString().contains(letter)
    }

    /**
     * Applies focus styles to the vendor list controls when they gain or lose focus.
     */
    override fun onFocusChange(v: View, p1: Boolean) {
        // Each branch matches one view id, so a single call styles exactly one control; p1 is the
        // new focus state.
        val vlFilterProperty = pcUIProperty

        if (v.id == ResourceIds.tv_btn_vl_confirm) {
            // Apply style for Confirm button when gaining or losing focus
            ButtonUIHelper.applyButtonFocusStyle(btnVlConfirm, vlFilterProperty?.confirmMyChoiceProperty, p1)
        }
        if (v.id == ResourceIds.tv_btn_vl_reject) {
            ButtonUIHelper.applyButtonFocusStyle(btnVlReject, vlFilterProperty?.rejectAllButtonProperty, p1)
        }
        if (v.id == ResourceIds.tv_btn_vl_accept) {
            ButtonUIHelper.applyButtonFocusStyle(btnVlAccept, vlFilterProperty?.acceptAllButtonProperty, p1)
        }
        //for alphabet af
        if (v.id == ResourceIds.ot_tv_alphabet_a_f) {
            vlFilterProperty?.confirmMyChoiceProperty?.let { applyFocusStyle(p1, filterAlphabetAF, it) }
        }
        //for alphabet gl
        if (v.id == ResourceIds.ot_tv_alphabet_g_l) {
            vlFilterProperty?.confirmMyChoiceProperty?.let { applyFocusStyle(p1, filterAlphabetGL, it) }
        }
        //for alphabet mr
        if (v.id == ResourceIds.ot_tv_alphabet_m_r) {
            vlFilterProperty?.confirmMyChoiceProperty?.let { applyFocusStyle(p1, filterAlphabetMR, it) }
        }
        //for alphabet sz
        if (v.id == ResourceIds.ot_tv_alphabet_s_z) {
            vlFilterProperty?.confirmMyChoiceProperty?.let { applyFocusStyle(p1, filterAlphabetSZ, it) }
        }
        if (v.id == ResourceIds.tv_iab_tab) {
            // Apply style for google button when gaining or losing focus
            vlFilterProperty?.confirmMyChoiceProperty?.let {
                ButtonUIHelper.applyButtonFocusStyle(buttonTab, it, p1)
            }
        }
        if (v.id == ResourceIds.ot_vl_tv_filter) {
            // Apply style for filter icon when gaining or losing focus
            vlFilterProperty?.confirmMyChoiceProperty?.let { applyFocusStyle(p1, vlFilter, it) }
        }

        // The back icon and the close icon are tinted with the title text color as their base.
        if (v.id == ResourceIds.ot_vl_back) {
            // Apply style for Back button when gaining or losing focus
            vlFilterProperty?.confirmMyChoiceProperty?.let {
                val backButtonColor = pcUIProperty?.titleProperty?.textColor
                ButtonUIHelper.applyIconStyle(p1, it, vlBack, backButtonColor)
            }
        }

        // The text close button repeats the showAsLink choice made in onCreateView, so the focus
        // style matches the style it was first given.
        if (v.id == ResourceIds.ot_tv_vl_close_button) {
            val closeButtonProperty = vlFilterProperty?.closeButtonProperty?.closeTextButtonProperty
            if (vlFilterProperty?.closeButtonProperty?.showAsLink == true) {
                closeButtonProperty?.let {
                    ButtonUIHelper.applyLinkButtonFocusStyle(
                        p1,
                        btnClose,
                        it,
                        closeButtonProperty.textColor(),
                        pcUIProperty?.backgroundColor
                    )
                }
            } else {
                ButtonUIHelper.applyButtonFocusStyle(btnClose, closeButtonProperty, p1)
            }
        }

        if (v.id == ResourceIds.ot_tv_vl_close) {
            // Apply style for close icon button when gaining or losing focus
            vlFilterProperty?.confirmMyChoiceProperty?.let {
                ButtonUIHelper.applyIconStyle(
                    p1,
                    it,
                    vlCloseIcon,
                    pcUIProperty?.titleProperty?.textColor
                )
            }
        }
    }

    /**
     * Handles key presses on the vendor list controls.
     *
     * @param v the view which handles key events
     * @param keyCode an integer for determining key code
     * @param event KeyEvent value
     * @return true or false
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // While a screen reader is on, every key on every registered control is consumed here and
        // nothing else happens, unless the device is a TV with the matching manufacturer; only
        // then do the handlers below run.
        val am =
            context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        if (am.isEnabled) {
            val uiModeManager =
                FragmentServiceCastHelper.getSystemService(
                    context,
                    "context",
                    "uimode",
                    "null cannot be cast to non-null type android.app.UiModeManager"
                ) as UiModeManager
            val isTv = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

            // Get the manufacturer name from the Build class
            val manufacturer = Build.MANUFACTURER
            if (!isTv || !"Amazon".equals(manufacturer, ignoreCase = true)) {
                return true
            }
        }

        // Back button key
        if (v.id == ResourceIds.ot_vl_back && ButtonUIHelper.mapKeyEvent(
                keyCode,
                event
            ) == 21
        ) {
            vlBack.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
            dismiss()
            return true
        }

        // Vendor List Confirm button key
        if (v.id == ResourceIds.tv_btn_vl_confirm && ButtonUIHelper.mapKeyEvent(
                keyCode,
                event
            ) == 21
        ) {
            // Confirm, Allow All and Reject All pass their codes 33, 31 and 32, each with an event
            // name, to handleAction.
            handleAction(
                33,
                "VendorList - Confirm"
            )
            return true
        }
        // On these three buttons the value 24 either returns focus into the current detail
        // fragment, when focus had been forwarded there, or redraws the current adapter; the key
        // is consumed in both cases.
        if (v.id == ResourceIds.tv_btn_vl_accept || v.id == ResourceIds.tv_btn_vl_reject || v.id == ResourceIds.tv_btn_vl_confirm) {
            if (ButtonUIHelper.mapKeyEvent(keyCode, event) == 24) {
                if (forwardingFocus) {
                    if (vendorListType.equals("iab", ignoreCase = true) && ::vendorDetailTVFragment.isInitialized) {
                        vendorDetailTVFragment.restoreFocus()
                    }
                    if (vendorListType.equals("google", ignoreCase = true) && ::googleVendorDetailTVFragment.isInitialized) {
                        googleVendorDetailTVFragment.requestInitialFocus()
                    }
                } else {
                    if (vendorListType.equals("iab", ignoreCase = true)) {
                        iabVendorAdapter?.notifyDataSetChanged()
                    }
                    if (vendorListType.equals("google", ignoreCase = true)) {
                        googleVendorAdapter?.notifyDataSetChanged()
                    }
                }
                return true
            }
        }

        if (v.id == ResourceIds.tv_btn_vl_accept && ButtonUIHelper.mapKeyEvent(
                keyCode,
                event
            ) == 21
        ) {
            handleAction(
                31,
                "VendorList - Allow All"
            )
            return true
        }

        if (v.id == ResourceIds.tv_btn_vl_reject && ButtonUIHelper.mapKeyEvent(
                keyCode,
                event
            ) == 21
        ) {
            handleAction(
                32,
                "VendorList - Reject All"
            )
            return true
        }

        if (v.id == ResourceIds.ot_vl_tv_filter && ButtonUIHelper.mapKeyEvent(
                keyCode,
                event
            ) == 21
        ) {
            showVendorFilterDialog()
            return true
        }

        // The close text button and the close icon dispatch their events directly and never go
        // through actionListener.
        if (v.id == ResourceIds.ot_tv_vl_close_button && ButtonUIHelper.mapKeyEvent(
                keyCode,
                event
            ) == 21
        ) {
            ButtonUIHelper.dispatchTvAction(
                activity, sdk, eventListener, "VENDOR_LIST_CONTINUE_WITHOUT_ACCEPTING", tvDataUtils
            )
            return true
        }

        if (v.id == ResourceIds.ot_tv_vl_close && ButtonUIHelper.mapKeyEvent(
                keyCode,
                event
            ) == 21
        ) {
            ButtonUIHelper.dispatchTvAction(
                activity, sdk, eventListener, "VENDOR_LIST_CLOSE", tvDataUtils
            )
            return true
        }

        // Alphabet button toggling handled in handleAlphabetButtonFilterCLickEvent()
        if (v.id == ResourceIds.ot_tv_alphabet_a_f &&
            ButtonUIHelper.mapKeyEvent(keyCode, event) == 21
        ) {
            handleAlphabetButtonFilterCLickEvent(filterAlphabetAF, "A_F")
        }
        if (v.id == ResourceIds.ot_tv_alphabet_g_l &&
            ButtonUIHelper.mapKeyEvent(keyCode, event) == 21
        ) {
            handleAlphabetButtonFilterCLickEvent(filterAlphabetGL, "G_L")
        }
        if (v.id == ResourceIds.ot_tv_alphabet_m_r &&
            ButtonUIHelper.mapKeyEvent(keyCode, event) == 21
        ) {
            handleAlphabetButtonFilterCLickEvent(filterAlphabetMR, "M_R")
        }
        if (v.id == ResourceIds.ot_tv_alphabet_s_z &&
            ButtonUIHelper.mapKeyEvent(keyCode, event) == 21
        ) {
            handleAlphabetButtonFilterCLickEvent(filterAlphabetSZ, "S_Z")
        }

        if (v.id == ResourceIds.tv_iab_tab && ButtonUIHelper.mapKeyEvent(
                keyCode,
                event
            ) == 21
        ) {
            toggleVendorTab()
        }

        return false
    }

    /**
     * The ?. call yields Unit when actionListener exists, so the fallback dispatch runs only when
     * no listener is set.
     */
    fun handleAction(action: Int, tvActionEvent: String) {
        actionListener?.onButtonAction(action)
            ?: ButtonUIHelper.dispatchTvAction(
               activity, sdk, eventListener, tvActionEvent, tvDataUtils
            )
    }

    /**
     * Handles switching between IAB and Google vendor tabs.
     *
     * - If "iab" is currently selected, switch to "google":
     *   - Reset filter UI.
     *   - Setup and display Google vendor list.
     *   - Update tab button text and visual style.
     *
     * - If "google" is currently selected, switch to "iab":
     *   - Reset filter UI.
     *   - Setup and display IAB vendor list.
     *   - Update tab button text and visual style.
     *
     * Also ensures UI styling is reapplied when toggling.
     */
    fun toggleVendorTab() {
        try {
            // Example: when vendorListType is "iab" the first check yields "iab", so the else
            // branch switches to "google"; any other value yields "google" and switches back to
            // "iab". Each switch clears the alphabet filters, rebuilds the list and restyles the
            // tab and the filter controls.
            val currentIsGoogle = if (vendorListType == "iab") "iab" else "google"
            if (currentIsGoogle.equals("google", ignoreCase = true)) {
                vendorListType = "iab"
                resetFilterButtons()
                setupIabVendorList()
                pcUIProperty?.let { pcProperty ->
                    val filterProperty = pcProperty.confirmMyChoiceProperty
                    ButtonUIHelper.applyButtonFocusStyle(
                        buttonTab,
                        filterProperty,
                        false
                    )
                    applyFilterStyles(
                        pcProperty,
                        filterProperty.backgroundColor,
                        filterProperty.textColor()
                    )
                }
            } else {
                val currentIsIab = if (vendorListType == "iab") "iab" else "google"
                if (currentIsIab.equals("iab", ignoreCase = true)) {
                    vendorListType = "google"
                    resetFilterButtons()
                    setupGoogleVendorList()
                    pcUIProperty?.let { pcProperty ->
                        val filterProperty = pcProperty.confirmMyChoiceProperty
                        ButtonUIHelper.applyButtonFocusStyle(
                            buttonTab,
                            filterProperty,
                            false
                        )
                        applyFilterStyles(
                            pcProperty,
                            filterProperty.backgroundColor,
                            filterProperty.textColor()
                        )
                    }
                }
            }
        } catch (e: JSONException) {
            ErrorLogHelper2.logError(
                "onKey: error on setIABVendorData , ",
                e,
                OT_TV_VENDOR_LIST,
                Log.ERROR
            )
        }
    }


    /**
     * Resets all alphabet-based filter buttons:
     *  - Clears the `selectedAlphabets` list.
     *  - Sets all buttons (A_F, G_L, M_R, S_Z) to unselected state.
     *  - Applies normal (non-focused, non-selected) UI tint to each button.
     *    This clears the filter UI when switching between vendor types (e.g., IAB to Google).
     */
    private fun resetFilterButtons() {
        // Clear existing selections
        selectedAlphabets?.clear()

        // Deselect all buttons
        filterAlphabetSZ.isSelected = false
        filterAlphabetGL.isSelected = false
        filterAlphabetMR.isSelected = false
        filterAlphabetAF.isSelected = false

        // Reset UI to default non-selected state
        pcUIProperty?.let { pcProperty ->
            val filterProperty = pcProperty.confirmMyChoiceProperty
            // The unselected colors come from the filter button property, the same source
            // applyFilterStyles uses when no filter style is set.
            val normalBg = filterProperty.backgroundColor
            val normalText = filterProperty.textColor()

            applyButtonTint(normalBg, normalText, filterAlphabetAF, pcProperty)
            applyButtonTint(normalBg, normalText, filterAlphabetGL, pcProperty)
            applyButtonTint(normalBg, normalText, filterAlphabetMR, pcProperty)
            applyButtonTint(normalBg, normalText, filterAlphabetSZ, pcProperty)
        }

    }

    fun showVendorFilterDialog() {
        // The dialog gets a copy of purposeMap, so its edits reach this fragment only through
        // onFilterApplied. The UI properties are stored in static fields on TvVendorFilterFragment
        // and are shared by every instance.
        val selectedPurposes = purposeMap
        val vendorFilterFragment = TvVendorFilterFragment()
        vendorFilterFragment.arguments = Bundle().apply {
            putString("TV_PC_CONTENT", "OT_VENDOR_FILTER")
        }
        vendorFilterFragment.filterListener = this
        vendorFilterFragment.selectedPurposes = HashMap(selectedPurposes ?: emptyMap())
        TvVendorFilterFragment.vendorListUIProperty = vendorListData
        TvVendorFilterFragment.consentUIProperty = pcUIProperty
        vendorFilterFragment.show(
            childFragmentManager,
            "OT_VENDOR_FILTER"
        )
    }

    private fun setupGoogleVendorList() {

        // Builds the list only when vendorUtils and sdk are both set. The filter icon is hidden
        // for this list, the title shows both labels, and the tab then offers iabVendorsLabel.
        vendorUtils?.let { vendorUtils ->
            sdk?.let { otPublishersHeadlessSDK ->
                val googleVendorAdapter = GoogleVendorListAdapter(
                    vendorUtils, this, otPublishersHeadlessSDK, context
                )
                this.googleVendorAdapter = googleVendorAdapter
                googleVendorAdapter.otVendorUtils = vendorUtils
                googleVendorAdapter.pcUIProperty = pcUIProperty
                googleVendorAdapter.refreshVendorList()
                vendorList.adapter = googleVendorAdapter
                vlFilter.visibility = View.GONE

                vlTitle.text = String.format(
                    "%s - %s",
                    vendorListData?.title,
                    vendorListData?.googleVendorsLabel
                )
                buttonTab.text = vendorListData?.iabVendorsLabel

                pcUIProperty?.let { pcProperty ->
                    val filterProperty = pcProperty.confirmMyChoiceProperty
                    filterProperty?.let { prop ->
                        ButtonUIHelper.applyButtonFocusStyle(
                            buttonTab,
                            prop,
                            false
                        )
                    }
                }

                // Load first Google vendor detail
                val vendorJsonObject = sdk?.getVendorListUI("google")
                if (vendorJsonObject != null && vendorJsonObject.length() > 0) {
                    // Takes the first key in the SDK JSON's name order as the vendor id for row 0.
                    val firstVendor = vendorJsonObject.names()!!.getString(DEFAULT_INDEX)
                    loadVendorDetail(DEFAULT_INDEX, firstVendor)
                }
            }
        }


    }

    private fun setupIabVendorList() {
        // Builds the list only when vendorUtils and sdk are set, passing in the current purpose
        // filter so that a rebuilt list keeps it.
        vendorUtils?.let { vendorUtils ->
            sdk?.let { otPublishersHeadlessSDK ->
                val iabVendorAdapter = IabVendorListAdapter(
                    vendorUtils, this,
                    otPublishersHeadlessSDK, purposeFilterApplied,
                    purposeMap, context
                )
                this.iabVendorAdapter = iabVendorAdapter
                iabVendorAdapter.vendorUtils = vendorUtils
                iabVendorAdapter.uiProperty = pcUIProperty
                iabVendorAdapter.buildVendorList()
                vendorList.adapter = iabVendorAdapter
                // The filter icon follows the configured filter visibility and is visible when
                // none is configured.
                val filterVisibility = vendorListData?.filterProperty?.visibility ?: View.VISIBLE
                vlFilter.visibility = filterVisibility

                vlTitle.text = String.format(
                    "%s - %s",
                    vendorListData?.title,
                    vendorListData?.iabVendorsLabel
                )
                buttonTab.text = vendorListData?.googleVendorsLabel

                pcUIProperty?.let { pcProperty ->
                    val filterProperty = pcProperty.confirmMyChoiceProperty
                    filterProperty?.let { prop ->
                        ButtonUIHelper.applyButtonFocusStyle(
                            buttonTab,
                            prop,
                            false
                        )
                    }
                }

                // Load first vendor detail
                loadFirstVendorDetail()
            }
        }
    }


    /**
     * Moves focus from the list to the alphabet button of selectedAlphabetKey; any other value
     * leaves focus where it is.
     */
    override fun onLeftKey() {
        when {
            selectedAlphabetKey == "A_F" -> {
                filterAlphabetAF.requestFocus()
            }
            selectedAlphabetKey == "G_L" -> {
                filterAlphabetGL.requestFocus()
            }
            selectedAlphabetKey == "M_R" -> {
                filterAlphabetMR.requestFocus()
            }
            selectedAlphabetKey == "S_Z" -> {
                filterAlphabetSZ.requestFocus()
            }
        }
    }

    fun loadFirstVendorDetail() {
        // Load first vendor detail after applying filter
        val vendorJsonObject: JSONObject? = if (purposeFilterApplied) {
                vendorUtils?.getVendorsByPurpose(
                    purposeMap ?: HashMap(), sdk?.getVendorListUI("iab")
                )
            } else {
                sdk?.getVendorListUI("iab")
            }

        if (vendorJsonObject != null && vendorJsonObject.length() > 0) {
            val firstVendor = vendorJsonObject.names()!!.getString(DEFAULT_INDEX)
            loadVendorDetail(DEFAULT_INDEX, firstVendor)
        }
    }


    private fun scrollToLastFocused() {
        // Scrolls first so that the row can be laid out, then looks it up after 500 ms; if the row
        // is still not attached the lookup returns null and nothing gets focus.
        with(vendorList) {
            scrollToPosition(lastFocusedPosition)
            postDelayed({
                val viewHolder = layoutManager?.findViewByPosition(lastFocusedPosition)
                viewHolder?.requestFocus()
                viewHolder?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }, 500)
        }

    }

    override fun onRightKey() {
        // Called when the detail pane is entered by key; unlike prepareFocusForward, it asks the
        // IAB detail to restoreFocus and the "google" detail for its initial focus.
        forwardingFocus = true
        if (vendorListType.equals("iab", true) && ::vendorDetailTVFragment.isInitialized) {
            // The observer waits for ON_RESUME so that the detail fragment's views exist before
            // focus is restored. Each observer runs once and is then removed.
            runOnNextResume(vendorDetailTVFragment) { vendorDetailTVFragment.restoreFocus() }
        } else if (vendorListType.equals("google", true) && ::googleVendorDetailTVFragment.isInitialized) {
            runOnNextResume(googleVendorDetailTVFragment) { googleVendorDetailTVFragment.requestInitialFocus() }
        }
        // Clear focus from buttons
        btnVlReject.clearFocus()
        btnVlAccept.clearFocus()
        btnVlConfirm.clearFocus()
    }

    /**
     * Prepares the fragment to forward focus to the current vendor detail view
     * (IAB or Google) by observing that fragment's lifecycle.
     */
    fun prepareFocusForward() {
        // Used by the bridge views; the IAB detail gets forwardFocus and the "google" detail gets
        // accessibility focus, both queued until that fragment resumes.
        forwardingFocus = true

        if (vendorListType.equals("iab", true) && ::vendorDetailTVFragment.isInitialized) {
            runOnNextResume(vendorDetailTVFragment) { vendorDetailTVFragment.forwardFocus() }
        } else if (vendorListType.equals("google", true) && ::googleVendorDetailTVFragment.isInitialized) {
            runOnNextResume(googleVendorDetailTVFragment) { googleVendorDetailTVFragment.requestAccessibilityFocus() }
        }
        // Clear focus from buttons
        btnVlReject.clearFocus()
        btnVlAccept.clearFocus()
        btnVlConfirm.clearFocus()
    }

    // Adds a placeholder item when the alphabet filter leaves the list empty
    private fun addEmptyFilterItem(list: ArrayList<JSONObject>) {
        // The entry uses the search no-result text as its name and sets IS_EMPTY_OBJECT to true. A
        // JSON error is logged and the partly filled object is still added.
        val filterObject = JSONObject()
        try {
            filterObject.put("name", vendorListData?.searchProperty?.noResultText)
            filterObject.put("IS_EMPTY_OBJECT", true)
        } catch (jsonException: JSONException) {
            ErrorLogHelper2.logError(
                "JSONException : ",
                jsonException,
                "TvSDKListFilter",
                Log.DEBUG
            )
        }
        list.add(filterObject)
    }



    fun handleAlphabetButtonFilterCLickEvent(
        button: Button,
        alphabetKey: String,
    ) {
        // The button's selected flag is the toggle state: deselecting removes the key and restores
        // normal colors, and selecting adds it, makes it the focus target and applies the selected
        // colors.
        button.isSelected = !button.isSelected
        if (!button.isSelected) {
            selectedAlphabets?.remove(alphabetKey)
            val defaultStyle = pcUIProperty?.confirmMyChoiceProperty

            applyAlphabetButtonStyle(button, false, defaultStyle?.backgroundColor, defaultStyle?.textColor())
            selectedAlphabets?.let { alphabets ->
                if (alphabets.isEmpty()) {
                    // Default to A_F if no alphabet is selected
                    selectedAlphabetKey = "A_F"
                } else {
                    // Example: with ["A_F", "M_R"] selected and "M_R" as the focus key,
                    // deselecting M-R leaves ["A_F"], and the key moves to "A_F" because "M_R" is
                    // no longer in the list.
                    if (!alphabets.contains(selectedAlphabetKey) && alphabets.isNotEmpty()) {
                        // Switch to another selected alphabet if current is deselected
                        selectedAlphabetKey = alphabets.first()
                    }
                }
            }
        } else {
            selectedAlphabetKey = alphabetKey
            selectedAlphabets?.add(alphabetKey)
            val style = pcUIProperty?.listItemProperty

            applyAlphabetButtonStyle(button, true, style?.selectedBackgroundColor, style?.selectedTextColor)
        }

        // The selection is pushed into the active adapter and the list is rebuilt. An empty result
        // gets the placeholder appended and the detail pane loaded for vendor id "0"; in every
        // case focus resets to the first row.
        if (vendorListType.equals("iab", ignoreCase = true)) {
            selectedAlphabets?.let { alphabets -> iabVendorAdapter?.alphabetFilters = alphabets }
            val displayVendors = iabVendorAdapter?.buildVendorList()  ?: return

            if (displayVendors.isEmpty()) {
                addEmptyFilterItem(displayVendors)
                iabVendorAdapter?.focusedPosition = DEFAULT_INDEX
                iabVendorAdapter?.notifyDataSetChanged()

                // For the "iab" list, loadVendorDetail turns the id "0" into vendor 0 through
                // toInt.
                loadVendorDetail(DEFAULT_INDEX, "0")
            } else {
                iabVendorAdapter?.focusedPosition = DEFAULT_INDEX
                iabVendorAdapter?.notifyDataSetChanged()

            }
        } else if (vendorListType.equals("google", ignoreCase = true)) {
            selectedAlphabets?.let { alphabets -> googleVendorAdapter?.alphabetBracket = alphabets }
            val displayVendors = googleVendorAdapter?.refreshVendorList() ?: return
            if (displayVendors.isEmpty()) {
                addEmptyFilterItem(displayVendors)
                googleVendorAdapter?.focusedPosition = DEFAULT_INDEX
                googleVendorAdapter?.notifyDataSetChanged()

                loadVendorDetail(DEFAULT_INDEX, "0")
            } else {
                googleVendorAdapter?.focusedPosition = DEFAULT_INDEX
                googleVendorAdapter?.notifyDataSetChanged()
            }
        }

    }


    /**
     * Applies the visual style of an alphabet filter button (A_F, G_L, M_R, S_Z).
     *
     * Behavior:
     *  - If the filter button property defines a filter style, `ButtonUIHelper.applyFilterButtonStyle(...)`
     *    styles the button for the given selection state.
     *  - Otherwise the given background and text colors are applied as tint.
     *
     * @param button The alphabet button (Button) to style (e.g., A_F, G_L, etc.).
     * @param isSelected Whether the button is currently selected.
     * @param selectedBg The background color to apply.
     * @param selectedColor The text color to apply.
     */
    private fun applyAlphabetButtonStyle(
        button: Button,
        isSelected: Boolean,
        selectedBg: String?,
        selectedColor: String?
    ) {
        // Nothing is restyled when pcUIProperty is null; with a filter style set, the passed
        // colors are ignored.
        val defaultFilterButtonProperty = pcUIProperty
        val filterButtonProperty = pcUIProperty?.confirmMyChoiceProperty
        val filterButtonTextColor = filterButtonProperty?.filterStyle
        if (defaultFilterButtonProperty != null && !filterButtonTextColor.isNullOrEmpty()) {
            ButtonUIHelper.applyFilterButtonStyle(
                false,
                button,
                isSelected,
                defaultFilterButtonProperty.confirmMyChoiceProperty,
                defaultFilterButtonProperty.listItemProperty
            )
        } else if (defaultFilterButtonProperty != null) {
            applyButtonTint(
                selectedBg,
                selectedColor,
                button,
                defaultFilterButtonProperty
            )
        }
    }


    private fun focusSelectedAlphabet() {
        // Marks the target button as a polite live region and waits 300 ms before it focuses and
        // announces it; an unknown key does nothing.
        val view = when (selectedAlphabetKey) {
            "A_F" -> filterAlphabetAF
            "G_L" -> filterAlphabetGL
            "M_R" -> filterAlphabetMR
            "S_Z" -> filterAlphabetSZ
            else -> null
        }
        view?.let {
            ViewCompat.setAccessibilityLiveRegion(it, ViewCompat.ACCESSIBILITY_LIVE_REGION_POLITE)
            it.postDelayed({
                requestFocusAndAnnounce(it)
            }, 300L)

        }
    }

    override fun onItemFocus(position: Int, vendorId: String) {
        // A list row taking focus ends the forwarding state, so later presses giving 24 on the
        // consent buttons redraw the list instead of moving into the detail pane.
        forwardingFocus = false
        loadVendorDetail(position, vendorId ?: "")
    }

    override fun onItemClick() {}

    override fun onClose() = Unit

    /**
     * Called by the detail fragments: 24 redraws the current adapter, 22 moves focus to the
     * confirm button, and other values are ignored.
     */
    override fun onKeyAction(action: Int) {
        if (action == 24) {
            if (vendorListType.equals("iab", true)) {
                iabVendorAdapter?.notifyDataSetChanged()
            }
            if (vendorListType.equals("google", true)) {
                googleVendorAdapter?.notifyDataSetChanged()
            }
        }

        if (action == 22) {
            // Move focus to the confirm button
            btnVlConfirm.requestFocus()
        }
    }

    override fun onFilterApplied(updatedPurposes: Map<Int, Boolean>) {
        // Apply filter and show filtered vendor list
        purposeFilterApplied = updatedPurposes.isNotEmpty()

        purposeMap = updatedPurposes
        // Restyles the filter icon as unfocused using the new map, because isFilterSelected
        // already reads the updated purposeMap.
        pcUIProperty?.let { prop ->
            prop.confirmMyChoiceProperty?.let { applyFocusStyle(false, vlFilter, it) }
        }

        iabVendorAdapter?.apply {
            filterByPurpose = updatedPurposes.isNotEmpty()
            purposeVendors = updatedPurposes
            buildVendorList()
            focusedPosition = 0
            notifyDataSetChanged()
        }
        vlFilter.isSelected = isFilterSelected(vlFilter)

        try {
            loadFirstVendorDetail()
        } catch (e: JSONException) {
            ErrorLogHelper2.logError(
                "error while setting first vendor detail,err ",
                e,
                OT_TV_VENDOR_LIST,
                Log.ERROR
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The dialog layout is applied each time the sheet is shown, and only when MobileDataUtils
        // allows it for this screen.
        return super.onCreateDialog(savedInstanceState).apply {
            setOnShowListener { dialogInterface ->
                val bottomSheetDialog = dialogInterface as BottomSheetDialog
                if (MobileDataUtils.shouldApplyDialogLayout(activity, "OT_VENDOR_LISTonCreateDialog")) {
                    UIHelper.applyDialogLayout(requireActivity(), bottomSheetDialog)
                }
                onDialogCreated(bottomSheetDialog)
            }

            // At dialog level, a key that maps to KEYCODE_DPAD_CENTER closes the screen after the
            // back icon is hidden from accessibility.
            setOnKeyListener { _, keyCode, event ->
                if (ButtonUIHelper.mapKeyEvent(keyCode, event) == KeyEvent.KEYCODE_DPAD_CENTER) {
                    vlBack.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    this@TvVendorListFragment.dismiss()
                    return@setOnKeyListener true
                }
                false
            }
        }
    }

    private fun onDialogCreated(dialog: BottomSheetDialog) {

        // Blocks cancelling by back press and by touches outside, so the dialog closes only
        // through the dismiss paths in this class. The window title joins the header title with
        // iabVendorsLabel.
        dialog.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            val companyName = vendorListData?.headerProperty?.titleTextProperty?.text
            setTitle(
                String.format(
                    "%s - %s",
                    companyName,
                    vendorListData?.iabVendorsLabel
                )
            )


        }
    }

    fun loadVendorDetail(position: Int, vendorId: String) {

        // Recorded before the empty-id check, so the list bridge returns to this row even when no
        // detail loads.
        lastFocusedPosition = position

        if (StringUtils.isNullOrEmpty(vendorId))
            return

        if (vendorListType.equals("iab", true)) {
            // When the SDK has no details for the id, reInitVendorArray is called before the
            // details are fetched again below.
            if (sdk?.getVendorDetails("iab", vendorId) == null)
                sdk?.reInitVendorArray()

            sdk?.let { otPublishersHeadlessSDK ->
                val vendorDetailFragment = IabVendorDetailFragment()
                vendorDetailFragment.arguments = Bundle().apply {
                    putString("FRAGMENT_TAG", "OT_VENDOR_DETAILS")
                }
                vendorDetailFragment.listener = this
                vendorDetailFragment.otPublishersHeadlessSDK = otPublishersHeadlessSDK
                vendorDetailFragment.vendorJson =
                    vendorDetailFragment.otPublishersHeadlessSDK?.getVendorDetails(vendorId.toInt())
                vendorDetailFragment.eventListener = eventListener
                // The lateinit detail fields are first set here. Their readers check that they
                // are set, so focus moves before any detail has loaded do nothing.
                vendorDetailTVFragment = vendorDetailFragment
                pcUIProperty?.let { pcProperty ->
                    IabVendorDetailFragment.consentUIProperty = pcProperty
                }
                replaceChildFragment(vendorDetailTVFragment)
            } ?: return
        } else if (vendorListType.equals("google", true)) {
            if (sdk?.getVendorDetails("google", vendorId) == null)
                sdk?.reInitVendorArray()

            sdk?.let { otPublishersHeadlessSDK ->
                val vendorDetailFragment = GoogleVendorDetailFragment()
                vendorDetailFragment.arguments = Bundle().apply {
                    putString("FRAGMENT_TAG", "OT_VENDOR_DETAILS")
                }
                vendorDetailFragment.callback = this
                vendorDetailFragment.otPublishersSdk = otPublishersHeadlessSDK
                vendorDetailFragment.vendorDetails =
                    vendorDetailFragment.otPublishersSdk?.getVendorDetails("google", vendorId)
                vendorDetailFragment.uiEventListener = eventListener
                googleVendorDetailTVFragment = vendorDetailFragment

                pcUIProperty?.let { pcProperty ->
                    GoogleVendorDetailFragment.pcProperty = pcProperty
                }
                replaceChildFragment(googleVendorDetailTVFragment)
            } ?: return

        }
    }

    /**
     * commit() runs asynchronously, so the fragment resumes later. The observer added here is
     * never removed and clears consent button focus every time that fragment resumes.
     */
    private fun replaceChildFragment(fragment: Fragment) {
        childFragmentManager
            .beginTransaction()
            .replace(ResourceIds.vendor_detail_container, fragment)
            .commit()

        // Add observer to clear button focus when fragment enters resumed state
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                btnVlReject.clearFocus()
                btnVlAccept.clearFocus()
                btnVlConfirm.clearFocus()
            }
        })
    }

    /**
     * The observer removes itself before running, so the action runs once. An observer added to a
     * lifecycle that is already resumed is brought up to the current state by androidx, so the
     * action then runs right away.
     */
    private fun runOnNextResume(fragment: Fragment, action: () -> Unit) {
        fragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    source.lifecycle.removeObserver(this)
                    action()
                }
            }
        })
    }

    companion object {
        /**
         * Index of the first list row and of the first JSON key used when a detail is loaded.
         */
        private const val DEFAULT_INDEX = 0

        /**
         * Log tag shared by this class's error and debug messages.
         */
        private const val OT_TV_VENDOR_LIST = "TVVendorList"

        /**
         * Called by focusSelectedAlphabet after its delay; focus is requested first so that both
         * events describe the view that now holds it.
         */
        private fun requestFocusAndAnnounce(view: View) {
            view.requestFocus()
            // a11y: fires the system "Focused" announcement for that view
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            // a11y: moves accessibility focus to that view
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
        }

    }
}
