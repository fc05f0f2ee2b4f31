/*
 * Shows a bottom-sheet detail screen for one general vendor. onCreateView picks the preference
 * stores, loads the vendor list data and its UI properties, inflates and styles the layout, and
 * fetches the vendor's JSON by the "vendorId" argument. It turns that vendor's SDK IDs into names
 * for a list and wires the click handlers. onResume then sets the consent switch from the JSON's
 * toggleStatus, tinting it with the colors saved in onCreateView. The lateinit views exist only
 * after onCreateView returns a view, and onResume, onClick and the tint helpers all rely on them.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2
import com.moloco.sdk.internal.publisher.nativead.o
import com.lansano.otpublishers.headless.Internal.Helper.ActiveProfileHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.DataModels.j
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.VendorDetailsAdapter
import com.lansano.otpublishers.headless.UI.fragment.VendorListFragment

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import puzzle.merge.hotel.empire.R

import androidx.core.content.ContextCompat
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import unnamed.TextProperties
import androidx.core.view.ViewCompat
import com.lansano.otpublishers.headless.UI.UIProperty.UnderlineProperty
import unnamed.PreferenceStore
import unnamed.VendorListUIProperty

import android.view.ContextThemeWrapper
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIPropertyProvider
import com.lansano.otpublishers.headless.UI.mobiledatautils.PolicyLinkSpan
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import com.lansano.otpublishers.headless.cmp.CmpUiDataBuilder
import com.lansano.otpublishers.headless.cmp.CmpUiDataParser

/**
 * Bottom-sheet fragment that is also the click listener for its own privacy-notice link and back
 * button; the consent switch gets its own listener.
 */
class a : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Header title: its text comes from the vendor JSON "name", it is styled by applyTextStyle,
     * and its color may then be overridden by uiConfig.
     */
    lateinit var vendorsName: TextView
    lateinit var consentSwitchTitle: TextView
    /**
     * Privacy notice link: shows vendorData's A, is hidden in onCreateView depending on A and
     * policyUrl, and opens policyUrl when clicked.
     */
    lateinit var policyUrlTextView: TextView
    lateinit var vendorDetailHeader: RelativeLayout
    lateinit var vendorDetailContent: RelativeLayout
    lateinit var vdLinearLayout: LinearLayout
    lateinit var vendorDetailBack: ImageView
    /**
     * Its checked state, tint and enabled flag are set only in onResume, not in onCreateView.
     */
    lateinit var consentToggle: SwitchCompat
    lateinit var bottomSheetDialog: BottomSheetDialog
    lateinit var fragmentContext: Context

    lateinit var sdkList: RecyclerView

    /**
     * Read from the "vendorId" argument; when there are no arguments it stays null and no vendor
     * details are fetched.
     */
    var vendorId: String? = null
    var policyUrl: String? = null
    /**
     * Result of getVendorDetails("general", vendorId). onCreateView reads name, privacyPolicyUrl,
     * description and sdks from it, and onResume reads toggleStatus; when it is null, onResume
     * always ends up hiding the consent views.
     */
    var vendorDetailsJson: JSONObject? = null

    /**
     * Must be set before the fragment is created, because onCreate dismisses when it is still
     * null.
     */
    var otPublishersSdk: OTPublishersHeadlessSDK? = null

    lateinit var consentView: View

    var eventHelper: ActionEventListener? = null

    /**
     * The three color strings are copied from vendorUiProperties in onCreateView and parsed by the
     * tint helpers; a null or empty value falls back to a color resource.
     */
    var activeThumbColor: String? = null
    var inactiveThumbColor: String? = null
    var trackColor: String? = null
    /**
     * Set in onCreateView and may be null; its a flag turns on RTL layout, z is the SDK list
     * label, A is the notice text and B gates the switch in onResume.
     */
    var vendorData: com.lansano.otpublishers.headless.cmp.ui.datamodels.c? = null
    var consentInfo: UnderlineProperty? = null
    lateinit var otLogoTextView: TextView
    var vendorUiProperties: VendorListUIProperty? = null
    var uiConfig: com.lansano.otpublishers.headless.cmp.ui.datamodels.a? = null
    var viewModelOwner: VendorListFragment? = null
    var otConfig: OTConfiguration? = null
    /**
     * Assigned only once a view is built, so onConfigurationChanged does nothing before that.
     */
    var otHelper: com.lansano.otpublishers.headless.Internal.Helper.g? = null

    /**
     * retainInstance keeps these fields across configuration changes instead of recreating the
     * fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        if (otPublishersSdk == null) {
            dismiss()
        }
        com.lansano.otpublishers.headless.Internal.Helper.g.F(this, activity, "OT_GENERAL_VENDOR_DETAILS_TAG")
    }

    /**
     * The dialog's show listener is built from this fragment, so it can reach the fragment's state
     * when the sheet appears.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { bottomSheetDialog = it as BottomSheetDialog; com.lansano.otpublishers.headless.Internal.Helper.g.a0(activity, bottomSheetDialog) }
        return dialog
    }

    /**
     * Returns null when there is no context or when the vendor list data is null; otherwise it
     * builds and returns the fully styled view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val currentContext = context
        if (currentContext != null) {
            fragmentContext = currentContext

            val cmpThemeId = com.lansano.otpublishers.headless.Internal.Helper.g.a(requireContext(), otConfig)
            val themeContext = requireContext()
            val uiConfigParser = OTUIPropertyProvider(themeContext)

            // Default-user store; its OT_ACTIVE_PROFILE_ID (empty by default) keys the
            // profile-specific store picked below.
            val defaultSharedPreference = themeContext.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
            OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow")

            // Picks one of three stores: two profile-specific variants, chosen by the flag j.a_4
            // and the check i.L, or the default store itself when i.L fails.
            val sharedPreferences: SharedPreferences =
                when {
                    CmpPrefsHelper.isCmpFlow && ActiveProfileHelper.isMultiProfileEnabled(themeContext) -> {
                        val activeProfileId = defaultSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
                        DualSharedPreferences(themeContext, defaultSharedPreference, activeProfileId)
                    }

                    ActiveProfileHelper.isMultiProfileEnabled(themeContext) -> {
                        val activeProfileId = defaultSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
                        DualSharedPreferences(
                            themeContext,
                            defaultSharedPreference,
                            activeProfileId,
                            1.toByte()
                        )
                    }

                    else -> defaultSharedPreference
                }

            val defaultSharedCmpDefaultUserKey = themeContext.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )

            if (CmpPrefsHelper.isCmpFlow && ActiveProfileHelper.isMultiProfileEnabled(themeContext)) {
                val activeProfileId = defaultSharedCmpDefaultUserKey.getString("OT_ACTIVE_PROFILE_ID", "")
                DualSharedPreferences(themeContext, defaultSharedCmpDefaultUserKey, activeProfileId)
            } else if (ActiveProfileHelper.isMultiProfileEnabled(themeContext)) {
                val activeProfileId = defaultSharedCmpDefaultUserKey.getString("OT_ACTIVE_PROFILE_ID", "")
                DualSharedPreferences(
                    themeContext,
                    defaultSharedCmpDefaultUserKey,
                    activeProfileId,
                    1.toByte()
                )
            }

            // Parses the stored mobile data; the result is not kept
            try {
                // Reads OT_MOBILE_DATA with an empty default; a JSONException is logged and
                // swallowed, so bad stored data never stops the view from being built.
                val mobileData = sharedPreferences.getString("OT_MOBILE_DATA", "")
                if (!StringUtils.isNullOrEmpty(mobileData)) {
                    JSONObject(mobileData)
                } else {
                    JSONObject()
                }
            } catch (e: JSONException) {
                ErrorLogHelper2.log("error while getting mobile data json, err: ", e, "OneTrust", 6)
                JSONObject()
            }

            // consentInfo is read from the parser here and again below once the vendor list data
            // is known to be non-null.
            consentInfo = uiConfigParser.getUnderlineProperty()
            val cmpContext = requireContext()
            val vendorUiConfig = uiConfigParser.getVendorListProperty()

            // Vendor list data is built for the theme resolved from otConfig; its C (the UI
            // properties) is then merged with the parser's vendor config and consent info.
            val vendorListData =
                CmpUiDataBuilder(cmpThemeId, cmpContext, 1.toByte()).getVendorListData()
            if (vendorListData != null) {
                vendorListData.C =
                    com.lansano.otpublishers.headless.Internal.Helper.g.d(
                        vendorUiConfig,
                        vendorListData.C,
                        uiConfigParser.getUnderlineProperty()
                    )
            }
            // Stored even when null, so onResume can tell whether vendor list data was loaded.
            vendorData = vendorListData

            if (vendorListData != null) {
                vendorListData.C?.let { vendorUiProperties = it }

                consentInfo = uiConfigParser.getUnderlineProperty()

                val inflateContext = requireContext()
                // Inflates through a themed inflater when the Internal.a.y check passes, otherwise
                // through the given inflater; the layout is the same either way.
                val view =
                    if (StringUtils.isThemeEnabled(inflateContext)) {
                        inflater.cloneInContext(ContextThemeWrapper(inflateContext, R.style.Theme_AppCompat_Light_NoActionBar))
                            .inflate(R.layout.ot_general_vendors_details_fragment, container, false)
                    } else {
                        inflater.inflate(R.layout.ot_general_vendors_details_fragment, container, false)
                    }

                vendorsName = view.findViewById(R.id.general_vendor_name)
                policyUrlTextView = view.findViewById(R.id.general_vendors_privacy_notice)
                vendorDetailHeader = view.findViewById(R.id.general_vendor_detail_header)
                vendorDetailContent = view.findViewById(R.id.general_vendor_detail_RL)
                vendorDetailBack = view.findViewById(R.id.general_vendor_detail_back)
                consentToggle = view.findViewById(R.id.general_consent_switch)
                vdLinearLayout = view.findViewById(R.id.gvd_linearLyt)
                consentSwitchTitle = view.findViewById(R.id.general_consent_title)
                consentView = view.findViewById(R.id.general_vendor_name_view)
                sdkList = view.findViewById(R.id.general_vendor_sdk_list)
                otLogoTextView = view.findViewById(R.id.view_powered_by_logo)

                // Only an explicit true in vendorData's a switches the whole view to
                // right-to-left; null or false keeps the inherited direction.
                val shouldAdjustRTL = vendorData?.a == true
                OTLogger.d("VendorDetail", 3, "useRTL: $shouldAdjustRTL")
                if (shouldAdjustRTL) {
                    view.layoutDirection = View.LAYOUT_DIRECTION_RTL
                }
                otHelper = com.lansano.otpublishers.headless.Internal.Helper.g()
                // applyTextStyle casts vendorNameProperty to TextProperties, so a property of
                // another type throws here.
                vendorUiProperties?.let {
                    applyTextStyle(
                        vendorsName,
                        it.vendorNameProperty as TextProperties,
                    )
                }

                // Runs after the name is styled, so a non-empty title color from uiConfig replaces
                // the color applyTextStyle set; Color.parseColor throws on a malformed string.
                uiConfig?.k?.let {
                    val toolbarTitleColor = it.H.textColor as String?
                    if (!toolbarTitleColor.isNullOrEmpty()) {
                        vendorsName.setTextColor(Color.parseColor(toolbarTitleColor))
                    }
                }

                // Set text to the consent switch title text view
                vendorUiProperties?.let {
                    applyTextStyle(
                        consentSwitchTitle,
                        it.consentTitleProperty as TextProperties,
                    )
                }

                // Style the privacy notice link
                vendorUiProperties?.let { (it.privacyNoticeProperty as o).b as TextProperties? }?.let {
                    applyTextStyle(
                        policyUrlTextView,
                        it
                    )
                }

                (vendorUiProperties?.backgroundColor as String?)
                    ?.takeIf { it.isNotEmpty() }
                    ?.let {
                        val color = Color.parseColor(it)
                        vendorDetailContent.setBackgroundColor(color)
                        vendorDetailHeader.setBackgroundColor(color)
                        vdLinearLayout.setBackgroundColor(color)
                    }

                // The back button color is applied as a color filter, which tints the icon rather
                // than its background.
                vendorUiProperties
                    ?.let { (it.backButtonProperty as com.lansano.otpublishers.headless.UI.UIProperty.e).a }
                    ?.takeIf { it.isNotEmpty() }
                    ?.let {
                        vendorDetailBack.setColorFilter(Color.parseColor(it))
                    }

                // Saved for onResume, which runs after this and applies them through
                // applyOnToggleTint and applyOffToggleTint.
                inactiveThumbColor = vendorUiProperties?.thumbColorOff as String?
                activeThumbColor = vendorUiProperties?.thumbColorOn as String?
                trackColor = vendorUiProperties?.trackColor as String?

                val currentConsentInfo = consentInfo
                // The link is underlined whenever there is no consent info; with consent info it
                // is underlined only when underlineLinks is true.
                if (currentConsentInfo != null) {
                    if (currentConsentInfo.isUnderlined) {
                        policyUrlTextView.paintFlags = policyUrlTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    }
                } else {
                    policyUrlTextView.paintFlags = policyUrlTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                }

                // The switch's accessibility description is the same text as the consent title
                // above it.
                vendorUiProperties
                    ?.let { (it.consentTitleProperty as TextProperties).text as String? }
                    ?.let { consentToggle.contentDescription = it }

                // Everything that depends on the vendor (details, SDK list, notice visibility,
                // accessibility) runs only when arguments were supplied.
                if (arguments != null) {
                    vendorId = requireArguments().getString("vendorId")
                    vendorId?.let {
                        vendorDetailsJson = otPublishersSdk?.getVendorDetails("general", it)
                    }

                    // optString defaults mean a missing name, URL or description becomes an empty
                    // string, not null.
                    vendorDetailsJson?.apply {
                        val vendorName = optString("name", "")
                        vendorsName.text = vendorName

                        ViewCompat.setAccessibilityHeading(vendorsName, true)

                        // Marks the title as the label for the consent switch, so accessibility
                        // services read the vendor name with it.
                        vendorsName.setLabelFor(R.id.general_consent_switch)
                        policyUrl = optString("privacyPolicyUrl", "")
                        var generalVendorPrivacyNotice = optString("description", "")
                        val vendorSdks = optJSONArray("sdks")

                        // dataObjects ends up holding SDK display names; it is an empty array when
                        // the vendor has no sdks array or g.t0 accepts it.
                        val dataObjects: JSONArray =
                            if (vendorSdks != null && !com.lansano.otpublishers.headless.Internal.Helper.g.t0(vendorSdks)) {
                                val sdkObjects = JSONArray()
                                var sharedPreferences: SharedPreferences = fragmentContext.getSharedPreferences(
                                    "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                                    Context.MODE_PRIVATE
                                )

                                // The profile store is resolved in up to two passes: the first
                                // runs only under j.a_4 and uses variant 0, the second runs only
                                // if the first did not switch and uses variant 1. Both read
                                // OT_ENABLE_MULTI_PROFILE, defaulting to false.
                                var isMultiProfile = false
                                if (CmpPrefsHelper.isCmpFlow) {
                                    val stores = PreferenceStore(
                                        fragmentContext,
                                        if (CmpPrefsHelper.isCmpFlow) ".OT_CMP_DEFAULT_USER" else "OTT_DEFAULT_USER",
                                        Context.MODE_PRIVATE
                                    ).getPreferences()
                                    if (PreferenceFlagHelper.getBoolean(false, stores, "OT_ENABLE_MULTI_PROFILE")) {
                                        val activeProfileId =
                                            sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                                        OTLogger.d("OTCMP", 3, "activeprofileId = $activeProfileId")
                                        sharedPreferences = DualSharedPreferences(
                                            fragmentContext,
                                            sharedPreferences,
                                            activeProfileId,
                                            0.toByte()
                                        )
                                        isMultiProfile = true
                                    }
                                }
                                if (!isMultiProfile) {
                                    val store = PreferenceStore(
                                        fragmentContext,
                                        if (CmpPrefsHelper.isCmpFlow) ".OT_CMP_DEFAULT_USER" else "OTT_DEFAULT_USER",
                                        Context.MODE_PRIVATE
                                    ).getPreferences()
                                    if (PreferenceFlagHelper.getBoolean(false, store, "OT_ENABLE_MULTI_PROFILE")) {
                                        val activeProfileId =
                                            sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                                        sharedPreferences = DualSharedPreferences(
                                            fragmentContext,
                                            sharedPreferences,
                                            activeProfileId,
                                            1.toByte()
                                        )
                                        isMultiProfile = true
                                    }
                                }

                                // The ID-to-name map defaults to "{}"; a null, empty or unparsable
                                // value gives an empty map, so every SDK is dropped.
                                val sdkIdsMap = sharedPreferences.getString("OT_CMP_SDKS_ID_NAME_MAP", "{}")

                                val sdkIdsJson = if (sdkIdsMap.isNullOrEmpty()) {
                                    JSONObject()
                                } else {
                                    try {
                                        JSONObject(sdkIdsMap)
                                    } catch (e: Exception) {
                                        OTLogger.d("OTCMP", 6, "Error parsing SDK IDs: ${e.message}")
                                        JSONObject()
                                    }
                                }

                                // Convert SDK IDs to names
                                for (i in 0 until vendorSdks.length()) {
                                    try {
                                        val sdkId = vendorSdks.optString(i)
                                        if (sdkId.isNotEmpty() && sdkIdsJson.has(sdkId)) {
                                            val sdkName = sdkIdsJson.optString(sdkId)
                                            sdkObjects.put(sdkName)
                                        }
                                    } catch (ex: Exception) {
                                        ErrorLogHelper2.log("Error creating SDK object: ", ex, "OTCMP", 6)
                                    }
                                }
                                sdkObjects
                            } else {
                                JSONArray()
                            }

                        // The adapter is attached only if g.t0 rejects dataObjects or Internal.a.p
                        // rejects the description; otherwise the list gets no adapter.
                        if (!com.lansano.otpublishers.headless.Internal.Helper.g.t0(dataObjects) ||
                            !StringUtils.isNullOrEmpty(generalVendorPrivacyNotice)
                        ) {
                            var vendorLabel = vendorData?.z
                            var sdks: JSONArray
                            // When g.t0 accepts dataObjects, the label is blanked and an empty
                            // array is passed, so the adapter can still show the description
                            // alone.
                            if (com.lansano.otpublishers.headless.Internal.Helper.g.t0(dataObjects)) {
                                vendorLabel = ""
                                sdks = JSONArray()
                            } else {
                                sdks = dataObjects
                            }

                            sdkList.layoutManager = LinearLayoutManager(fragmentContext)

                            val currentUiProperties = vendorUiProperties
                            // SDK names use the sdkListProperty color, or black when there are no
                            // UI properties or no color is set.
                            val textColor =
                                currentUiProperties?.let { (it.sdkListProperty as TextProperties).textColor as String? }
                                    ?: "#000000"

                            // When there are no UI properties, the adapter gets null for one
                            // argument and a new VendorListUIProperty(1) for the other, so it
                            // never receives null in the last properties slot.
                            // The adapter takes the vendor details styling as the named-model parser gives it.
                            val vendorDetailsProperty = CmpUiDataParser(cmpThemeId, requireContext()).parseVendorListData()?.uiProperty
                            sdkList.adapter =
                                VendorDetailsAdapter(
                                    requireContext(),
                                    sdks,
                                    textColor,
                                    vendorDetailsProperty,
                                    otConfig,
                                    vendorLabel,
                                    vendorDetailsProperty ?: OTUIProperty(),
                                    generalVendorPrivacyNotice
                                )
                        }
                    }

                    // The notice link is hidden if either the link text or policyUrl fails the
                    // check, so a visible link always has both a label and a URL.
                    if (StringUtils.isNullOrEmpty(vendorData?.A) ||
                        StringUtils.isNullOrEmpty(policyUrl)
                    ) {
                        policyUrlTextView.visibility = View.GONE
                    } else {
                        policyUrlTextView.text = vendorData?.A
                    }

                    // The accessibility delegate is built from the privacy notice property's m(),
                    // or from null when there are no UI properties.
                    ViewCompat.setAccessibilityDelegate(
                        policyUrlTextView,
                        PolicyLinkSpan(
                            vendorUiProperties?.let { (it.privacyNoticeProperty as o).m() }
                        )
                    )

                    // Set content description for the back button
                    vendorDetailBack.contentDescription =
                        vendorUiProperties?.let { (it.backButtonProperty as com.lansano.otpublishers.headless.UI.UIProperty.e).a() }
                }

                // The powered-by logo view is configured from uiConfig's k only when uiConfig is
                // set.
                uiConfig?.let {
                    j.O(
                        otLogoTextView, otConfig,

                        // Powered by logo properties
                        it.k
                    )
                }

                policyUrlTextView.setOnClickListener(this)
                vendorDetailBack.setOnClickListener(this)

                // The switch uses a separate listener built from this fragment rather than
                // onClick, so onClick never sees switch taps.
                consentToggle.setOnClickListener { onConsentToggled() }

                return view
            }
        }

        // Reached when there is no context or no vendor list data; the fragment then has no view
        // and its lateinit views stay unset.
        return null
    }

    /**
     * toggleStatus is read only when vendorData is null or its B is true. Then 1 gives checked
     * with the on tint, 0 gives unchecked with the off tint, and 2 gives checked, disabled and at
     * half opacity. Any other value, including a missing key (-1) or no JSON (null), hides the
     * consent views.
     */
    override fun onResume() {
        super.onResume()
        if (!this::consentToggle.isInitialized) return
        try {
            if (vendorData == null || vendorData?.B == true) {
                val toggleStatus = vendorDetailsJson?.optInt("toggleStatus", -1)
                if (toggleStatus == 1) {
                    consentToggle.isChecked = true
                    applyOnToggleTint(consentToggle)
                } else if (toggleStatus == 0) {
                    consentToggle.isChecked = false
                    applyOffToggleTint(consentToggle)
                } else if (toggleStatus == 2) {
                    consentToggle.isChecked = true
                    applyOnToggleTint(consentToggle)
                    consentToggle.isEnabled = false
                    consentToggle.alpha = 0.5f
                } else {
                    hideConsentViews()
                }
            } else {
                hideConsentViews()
            }
        } catch (ex: JSONException) {
            ErrorLogHelper2.log("error while setting toggle values", ex, "VendorDetail", 6)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // otHelper is used only as a sign that onCreateView built the view; the dialog adjustment
        // itself goes through the static g.a0 with the activity and bottomSheetDialog.
        if (otHelper != null){
            com.lansano.otpublishers.headless.Internal.Helper.g.a0(activity, bottomSheetDialog)
        }
    }

    /**
     * Hides the switch, its title and the separator view together, so no partial consent row is
     * left on screen.
     */
    fun hideConsentViews() {
        consentToggle.visibility = View.GONE
        consentSwitchTitle.visibility = View.GONE
        consentView.visibility = View.GONE
    }

    /**
     * Applies, in order, the text, the color (only if non-empty), the typeface, the size and the
     * alignment from one TextProperties. A malformed color string makes Color.parseColor throw.
     */
    fun applyTextStyle(
        view: TextView,
        properties: TextProperties
    ) {
        view.text = properties.text as String?
        (properties.textColor as String?)?.let {
            if (it.isNotEmpty()) {
                view.setTextColor(Color.parseColor(properties.textColor as String?))
            }
        }

        val otConfig = this.otConfig
        (properties.fontProperty as com.lansano.otpublishers.headless.UI.UIProperty.d).apply {
            val fontFamily = e
            // A custom typeface is looked up from otConfig by font family e only when e passes the
            // check and otConfig exists.
            val updatedTypeface = if (StringUtils.isNullOrEmpty(fontFamily) || otConfig == null) {
                null
            } else {
                otConfig.getOtTypeFaceMap(fontFamily)
            }

            // A custom typeface wins. Otherwise the style comes from d through UIProperty.d.a; it
            // is combined with family b through Typeface.create when b passes the check, or
            // applied through j.J.
            if (updatedTypeface != null) {
                view.typeface = updatedTypeface
            } else {
                val finalTypeface = com.lansano.otpublishers.headless.UI.UIProperty.d.a(view, d)
                if (!StringUtils.isNullOrEmpty(b)) {
                    view.typeface = Typeface.create(b, finalTypeface)
                } else {
                    j.J(view, finalTypeface)
                }
            }

            // c is used as the text size only when it passes the check; toFloat throws on a value
            // that is not a number.
            c?.takeIf { !StringUtils.isNullOrEmpty(it) }?.let {
                view.textSize = it.toFloat()
            }
        }

        com.lansano.otpublishers.headless.Internal.Helper.g.Y(
            view,
            properties.textAlignment as String?
        )
    }

    /**
     * Back dismisses the sheet first and then calls e() on the owner's view model value; the
     * notice link opens policyUrl only when it is non-null.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.general_vendor_detail_back) {
            dismiss()
            viewModelOwner?.let { target ->
                target.refresh()
            }
        } else if (view.id == R.id.general_vendors_privacy_notice)
            policyUrl?.let {
                StringUtils.openUrl(requireContext(), it)
            }
    }

    /**
     * The track color is the same for on and off; only the thumb differs. When colors are unset,
     * the fallbacks are the light_greyOT track and the contentTextColorOT thumb.
     */
    fun applyOffToggleTint(toggleBtn: SwitchCompat) {
        if (!trackColor.isNullOrEmpty()) {
            toggleBtn.trackDrawable.setTint(Color.parseColor(trackColor))
        } else {
            toggleBtn.trackDrawable.setTint(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.light_greyOT,
                ),
            )
        }

        if (!inactiveThumbColor.isNullOrEmpty()) {
            toggleBtn.thumbDrawable.setTint(Color.parseColor(inactiveThumbColor))
        } else {
            toggleBtn.thumbDrawable.setTint(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.contentTextColorOT,
                ),
            )
        }
    }

    /**
     * Same track logic as applyOffToggleTint, but the thumb uses activeThumbColor, falling back to
     * colorPrimaryOT, so the on and off states differ only by thumb color.
     */
    fun applyOnToggleTint(toggleBtn: SwitchCompat) {
        if (!trackColor.isNullOrEmpty()) {
            toggleBtn.trackDrawable.setTint(Color.parseColor(trackColor))
        } else {
            toggleBtn.trackDrawable.setTint(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.light_greyOT,
                ),
            )
        }

        if (!activeThumbColor.isNullOrEmpty()) {
            toggleBtn.thumbDrawable.setTint(Color.parseColor(activeThumbColor))
        } else {
            toggleBtn.thumbDrawable.setTint(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryOT,
                ),
            )
        }
    }

    /**
     * The consent switch's tap: the vendor's consent goes to the SDK until the preference center
     * saves it, the switch takes the matching tint, and the listener hears event 15.
     */
    fun onConsentToggled() {
        val checked = consentToggle.isChecked
        otPublishersSdk?.updateVendorConsent("general", vendorId ?: "", checked)
        if (checked) applyOnToggleTint(consentToggle) else applyOffToggleTint(consentToggle)
        UIHelper.fireEvent(UIEvent(15).apply { id = vendorId; status = if (checked) 1 else 0; listType = "general" }, eventHelper)
    }
}
