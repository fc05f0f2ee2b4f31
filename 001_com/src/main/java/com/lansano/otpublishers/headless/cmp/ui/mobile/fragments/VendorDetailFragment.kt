/*
 * Shows one vendor's details in a bottom sheet. onCreateView loads theme and label data, inflates
 * the layout, binds every view into the lateinit fields and wires the listeners, then calls
 * populateVendorDetails. That method styles the views and fills them from the JSON that the
 * headless SDK returns for the "vendorId" argument, showing each list section only when its JSON
 * array has entries. A device storage disclosure URL, when present, is fetched asynchronously with
 * Retrofit. onResume sets both switches from the stored status values, and onClick opens policy
 * URLs or dismisses the sheet; both rely on onCreateView having run first.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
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
import com.moloco.sdk.internal.publisher.nativead.o
import com.lansano.otpublishers.headless.Internal.Helper.ActiveProfileHelper
import com.lansano.otpublishers.headless.Internal.Helper.g
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.DataModel.OTProfileSyncParams
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.DataModels.j
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansano.otpublishers.headless.UI.adapter.i0
import com.lansano.otpublishers.headless.UI.fragment.VendorListFragment

import okhttp3.OkHttpClient

import org.json.JSONException
import org.json.JSONObject

import puzzle.merge.hotel.empire.R

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.UI.UIProperty.UnderlineProperty
import androidx.core.view.ViewCompat
import unnamed.PreferenceStore
import com.lansano.otpublishers.headless.Internal.StringUtils
import unnamed.TextProperties
import com.lansano.otpublishers.headless.UI.mobiledatautils.PolicyLinkSpan
import unnamed.VendorListUIProperty

import android.view.ContextThemeWrapper
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2
import com.lansano.otpublishers.headless.Internal.Helper.LogHelper
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIPropertyProvider
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import com.lansano.otpublishers.headless.cmp.CmpUiDataBuilder
import com.lansano.otpublishers.headless.cmp.CmpUiDataParser
import com.lansano.otpublishers.headless.cmp.api.ConsentApiService
import com.lansano.otpublishers.headless.cmp.api.DisclosureResponseCallback
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDetailData

/**
 * View fields are lateinit and are all assigned in onCreateView, so no method that reads them may
 * run before that. The nullable fields hold configuration and derived data. otConfig and
 * uiSettings are only read in this class, so whatever is assigned to them before onCreateView is
 * what the styling uses.
 */
class VendorDetailFragment : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Overwritten from the "vendorId" fragment argument in populateVendorDetails. When the
     * argument is missing, an empty string is sent to getVendorDetails instead.
     */
    var vendorId: String? = null
    /**
     * Optional host. When it is set, a back click first dismisses this sheet and then calls e() on
     * the view model value that the host holds.
     */
    var detailsDialogHost: VendorListFragment? = null
    lateinit var vendorDetailHeader: RelativeLayout
    lateinit var vendorDetailContent: RelativeLayout
    lateinit var vendorsName: TextView
    lateinit var policyURLTextView: TextView
    lateinit var liPolicyURLTextView: TextView
    lateinit var consentSwitchTitle: TextView
    lateinit var legIntSwitchTitle: TextView
    lateinit var purposeTitle: TextView
    lateinit var declarationTitle: TextView
    lateinit var retentionTitle: TextView
    lateinit var liPurposeTitle: TextView
    lateinit var featureTitle: TextView
    lateinit var spPurposeTitle: TextView
    lateinit var spFeatureTitle: TextView
    lateinit var cookieLifespanLabel: TextView
    lateinit var cookieLifespanValue: TextView
    lateinit var cookieLifespanDesc: TextView
    lateinit var disclosureLabel: TextView
    lateinit var domainUsedTitle: TextView
    lateinit var standardRetentionDetail: TextView
    lateinit var otPoweredByLogo: TextView
    lateinit var vendorDetailBack: ImageView
    /**
     * Checked state and tint come from consentStatus in onResume. A status other than 0 or 1 hides
     * this switch together with its title and consentView.
     */
    lateinit var vdConsentToggle: SwitchCompat
    /**
     * Driven by legIntStatus in onResume, with the same rule: 1 checks it, 0 unchecks it, and
     * anything else hides it along with legIntSwitchTitle and listView.
     */
    lateinit var vdLIToggle: SwitchCompat
    lateinit var vdLinearLyt: LinearLayout
    lateinit var purposeRv: RecyclerView
    lateinit var declarationRv: RecyclerView
    lateinit var liPurposeRv: RecyclerView
    lateinit var featureRv: RecyclerView
    lateinit var spFeatureRv: RecyclerView
    lateinit var spPurposeRv: RecyclerView
    lateinit var bottomSheetDialog: BottomSheetDialog
    lateinit var scrollablePurposes: LinearLayout
    /**
     * Hidden when the vendor JSON has no deviceStorageDisclosureUrl key; otherwise it keeps the
     * visibility it was inflated with.
     */
    lateinit var disclosureLyt: RelativeLayout
    lateinit var disclosureRv: RecyclerView
    /**
     * Hidden together with the consent switch when consentStatus is neither 0 nor 1.
     */
    lateinit var consentView: View
    /**
     * Hidden together with the legitimate-interest switch when legIntStatus is neither 0 nor 1.
     */
    lateinit var listView: View

    /**
     * Read from urls.privacy in the vendor JSON. It becomes an empty string when the urls object
     * is missing or rejected by g.u0, and it is opened by onClick.
     */
    var privacyPolicyUrl: String? = null
    /**
     * Read from urls.legIntClaim in the same way as privacyPolicyUrl. A value that passes a.p
     * makes the legitimate-interest link visible.
     */
    var legIntClaimUrl: String? = null

    /**
     * Text colour of the cookie lifespan style. It is reused as the item colour for every list
     * adapter, with "#000000" when it is null or empty.
     */
    var cookieLifespanColor: String? = null
    /**
     * Copied from vendorData in onCreateView and passed to g.N in onResume, so it must be set
     * before onResume tints the switches.
     */
    var consentOnColor: String? = null
    var consentOffColor: String? = null
    var toggleColor: String? = null
    /**
     * Points at vendorDetailsData.C after the theme merge in onCreateView. Every style read in
     * populateVendorDetails comes from it.
     */
    var vendorData: VendorListUIProperty? = null
    var otConfig: OTConfiguration? = null
    /**
     * Only its underline flag is read. A null value is treated the same as underline enabled.
     */
    var themeConfig: UnderlineProperty? = null
    /**
     * Assigned in onCreateView and used only as a null check. Switch tinting in onResume and the
     * configuration-change handling run only once it is set.
     */
    var uiHelper: g? = null
    var eventHelper: ActionEventListener? = null
    /**
     * Holds the labels and titles for every section. When it cannot be built, onCreateView returns
     * no view, and nothing else in the class is populated.
     */
    var vendorDetailsData: com.lansano.otpublishers.headless.cmp.ui.datamodels.c? = null
    var uiSettings: com.lansano.otpublishers.headless.cmp.ui.datamodels.a? = null
    var domainsRv: RecyclerView ?= null

    // vendor details fields
    var headlessSdk: OTPublishersHeadlessSDK? = null
    /**
     * Vendor JSON from getVendorDetails. When it is null, populateVendorDetails skips every vendor
     * section and onResume returns without touching the switches.
     */
    var vendorDetails: JSONObject? = null

    /**
     * retainInstance keeps this fragment object, and with it headlessSdk and the loaded fields,
     * across configuration changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        // The null check stops a retained instance from creating a second SDK object. The activity
        // check avoids requireActivity throwing when the fragment is not attached.
        if (headlessSdk == null && activity != null) {
            headlessSdk = OTPublishersHeadlessSDK(requireActivity())
        }
        g.F(this@VendorDetailFragment, activity, "OT_VENDOR_DETAILS")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The show listener is attached before the dialog is returned, so it is in place before
        // the dialog is first shown.
        dialog.setOnShowListener { bottomSheetDialog = it as BottomSheetDialog; g.a0(activity, bottomSheetDialog) }
        return dialog
    }

    /**
     * Returns null and binds no views when the label data cannot be built. Otherwise it binds
     * every lateinit view, wires the listeners and populates the screen before returning the
     * inflated root.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Starts as the framework inflater and is swapped for a themed one only when a.y(context)
        // is true.
        var inflaterLocal = inflater
        val themeMode = g.a(requireContext(), otConfig)

        val oTCmpServerResponse = OTUIPropertyProvider(requireContext())

        // Starts from the base preferences file. When multi-profile mode is on (i.L true), the
        // OT_ACTIVE_PROFILE_ID stored there selects a profile-specific file. i.d builds it when
        // j.a is also true; otherwise Preferences.a builds it.
        val mobileDataPref = requireContext().getSharedPreferences(
            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE
        )
        OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow")
        var mobileDataPrefCMPFlow: SharedPreferences? = null
        var mobileDataPrefDefaultFlow: SharedPreferences? = null
        var mobileDataMultiProfile = false
        // Exactly one of the two profile variables is assigned, and only in the same branch that
        // sets mobileDataMultiProfile to true. The later selection depends on that pairing.
        if (CmpPrefsHelper.isCmpFlow && ActiveProfileHelper.isMultiProfileEnabled(requireContext())) {
            val activeProfileId = mobileDataPref.getString("OT_ACTIVE_PROFILE_ID", "")
            mobileDataPrefCMPFlow = DualSharedPreferences(requireContext(), mobileDataPref, activeProfileId)
            mobileDataMultiProfile = true
        } else if (ActiveProfileHelper.isMultiProfileEnabled(requireContext())) {
            val activeProfileId = mobileDataPref.getString("OT_ACTIVE_PROFILE_ID", "")
            mobileDataPrefDefaultFlow = DualSharedPreferences(
                requireContext(), mobileDataPref, activeProfileId, 1.toByte()
            )
            mobileDataMultiProfile = true
        }

        // Runs the same active-profile lookup against the CMP preferences file, using the same i.d
        // or Preferences.a choice.
        val mCmpPrefSharedPref = requireContext().getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE
        )
        if (CmpPrefsHelper.isCmpFlow && ActiveProfileHelper.isMultiProfileEnabled(requireContext())) {
            val activeProfileId = mCmpPrefSharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
            DualSharedPreferences(requireContext(), mCmpPrefSharedPref, activeProfileId)
        } else if (ActiveProfileHelper.isMultiProfileEnabled(requireContext())) {
            val activeProfileId = mCmpPrefSharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
            DualSharedPreferences(
                requireContext(), mCmpPrefSharedPref, activeProfileId, 1.toByte()
            )
        }

        // The source is picked with the same conditions that filled the variables. The !!
        // therefore relies on the branch above having assigned the matching preferences.
        try {
            val mobileDataSource = if (CmpPrefsHelper.isCmpFlow && mobileDataMultiProfile) {
                mobileDataPrefCMPFlow
            } else if (mobileDataMultiProfile) {
                mobileDataPrefDefaultFlow
            } else {
                mobileDataPref
            }
            // A string rejected by a.p gives an empty JSONObject. Malformed JSON is caught, logged
            // and also becomes empty, so this step never throws a JSONException.
            val mobileDataStr = mobileDataSource!!.getString("OT_MOBILE_DATA", "")
            if (!StringUtils.isNullOrEmpty(mobileDataStr)) {
                JSONObject(mobileDataStr)
            } else {
                JSONObject()
            }
        } catch (e: JSONException) {
            ErrorLogHelper2.log("error while getting mobile data json, err: ", e, "OneTrust", 6)
            JSONObject()
        }

        // Theme settings from the server response. Later, only the underline flag is read from it.
        themeConfig = oTCmpServerResponse.getUnderlineProperty()

        val themeResponse = oTCmpServerResponse.getVendorListProperty()
        // The label holder is built for the theme mode resolved above.
        vendorDetailsData = CmpUiDataBuilder(
            themeMode, requireContext(), 1.toByte()
        ).getVendorListData()

        if (vendorDetailsData == null) return null
        // C is replaced by g.d's merge of the server theme response with the current C. vendorData
        // is taken only after this, so every style read afterwards sees the merged values.
        vendorDetailsData!!.C = g.d(themeResponse, vendorDetailsData!!.C, oTCmpServerResponse.getUnderlineProperty())

        vendorData = vendorDetailsData!!.C

        // When a.y(context) is true, inflation uses an AppCompat Light NoActionBar themed inflater
        // instead of the one passed in.
        if (StringUtils.isThemeEnabled(requireContext())) {
            inflaterLocal = inflater.cloneInContext(ContextThemeWrapper(requireContext(), R.style.Theme_AppCompat_Light_NoActionBar))
        }

        val root =
            inflaterLocal.inflate(R.layout.ot_vendors_details_fragment, container, false)

        // Every lateinit view field is assigned from the inflated root here. populateVendorDetails
        // and onResume read them without checks, so this binding must finish first.
        vendorsName = root.findViewById(R.id.VD_vendor_name)
        policyURLTextView = root.findViewById(R.id.VD_vendors_privacy_notice)
        liPolicyURLTextView = root.findViewById(R.id.VD_vendors_li_privacy_notice)
        vendorDetailHeader = root.findViewById(R.id.vendor_detail_header)
        vendorDetailContent = root.findViewById(R.id.vendor_detail_RL)
        val vendorDetailTitle: TextView = root.findViewById(R.id.VD_page_title)
        vendorDetailBack = root.findViewById(R.id.vendor_detail_back)
        vdConsentToggle = root.findViewById(R.id.VD_consent_switch)
        vdLIToggle = root.findViewById(R.id.VD_LI_switch)
        vdLinearLyt = root.findViewById(R.id.vd_linearLyt)

        consentSwitchTitle = root.findViewById(R.id.VD_consent_title)
        legIntSwitchTitle = root.findViewById(R.id.VD_LISwitch_title)
        consentView= root.findViewById(R.id.name_view)
        listView = root.findViewById(R.id.consent_title_view)
        purposeRv = root.findViewById(R.id.vd_purpose_rv)
        declarationRv = root.findViewById(R.id.vd_declaration_rv)
        liPurposeRv = root.findViewById(R.id.vd_liPurpose_rv)
        featureRv = root.findViewById(R.id.vd_feature_rv)
        spFeatureRv = root.findViewById(R.id.vd_spFeature_rv)
        spPurposeRv = root.findViewById(R.id.vd_SpPurpose_rv)
        purposeTitle = root.findViewById(R.id.VD_purpose_title)
        declarationTitle = root.findViewById(R.id.VD_declaration_title)
        retentionTitle = root.findViewById(R.id.VD_retention_title)
        standardRetentionDetail = root.findViewById(R.id.VD_standard_retention_title)
        liPurposeTitle = root.findViewById(R.id.VD_LIPurpose_title)
        featureTitle = root.findViewById(R.id.VD_Feature_title)
        spFeatureTitle = root.findViewById(R.id.VD_SpFeature_title)
        spPurposeTitle = root.findViewById(R.id.VD_SpPurpose_title)
        cookieLifespanLabel = root.findViewById(R.id.VD_lifespan_label)
        cookieLifespanValue = root.findViewById(R.id.VD_lifespan_value)
        cookieLifespanDesc = root.findViewById(R.id.VD_lifespan_desc)
        disclosureLyt = root.findViewById(R.id.disclosure_RL)
        disclosureLabel = root.findViewById(R.id.VD_disclosure_title)
        disclosureRv = root.findViewById(R.id.VD_disclosure_rv)
        scrollablePurposes = root.findViewById(R.id.scrollable_content)

        // Initialize the powered by view
        otPoweredByLogo = root.findViewById(R.id.view_powered_by_logo)

        // domains
        domainUsedTitle = root.findViewById(R.id.VD_domain_used_title)
        domainsRv = root.findViewById(R.id.VD_domains_rv)

        j.Y("VendorDetail", root, vendorDetailsData!!.a)

        // set view click listeners
        uiHelper = g()
        // Both policy links and the back button share this fragment's onClick, which dispatches on
        // view id.
        policyURLTextView.setOnClickListener(this)
        liPolicyURLTextView.setOnClickListener(this)
        vendorDetailBack.setOnClickListener(this)

        // Switch colours are cached here so that onResume can tint the switches without reading
        // vendorData again.
        toggleColor = vendorData?.toggleColor as String?
        consentOnColor = vendorData?.consentOnColor as String?
        consentOffColor = vendorData?.consentOffColor as String?

        vdConsentToggle.setOnCheckedChangeListener(b(this, 0.toByte()))

        vdLIToggle.setOnCheckedChangeListener(b(this, 1.toByte()))

        vdConsentToggle.setOnClickListener(c(this, 0.toByte()))

        vdLIToggle.setOnClickListener(c(this, 1.toByte()))

        // Any failure while populating, such as a bad colour string or a missing JSON key, is
        // logged. The root is still returned, with whatever was filled in before the failure.
        try {
            populateVendorDetails()
        } catch (e: Exception) {
            ErrorLogHelper2.log("Rendering Vendor detail UI with OT data failed - ", e, "VendorDetail", 6)
        }

        return root
    }

    /**
     * Applies the UI properties and fills the screen with the details of the selected vendor
     */
    fun populateVendorDetails() {
        // All styling sits inside this null check. The text and accessibility assignments after
        // the block use safe calls, so they tolerate a null vendorData.
        if (vendorData != null) {
            applyTextStyle(vendorsName, vendorData!!.vendorNameStyle as TextProperties)
            val cSettings = uiSettings
            if (cSettings != null) {
                // The header text colour from uiSettings.k.H is applied after vendorNameStyle, so
                // when it is non-empty it overrides the style's own colour.
                val headerConfig = cSettings.k
                if (headerConfig != null) {
                    val bsdMoreInfoColor = headerConfig.H.textColor as String?
                    if (bsdMoreInfoColor != null && bsdMoreInfoColor.isNotEmpty()) {
                        vendorsName.setTextColor(Color.parseColor(bsdMoreInfoColor))
                    }
                }
            }
            applyTextStyle(consentSwitchTitle, vendorData!!.consentSwitchStyle as TextProperties)
            applyTextStyle(legIntSwitchTitle, vendorData!!.legIntSwitchStyle as TextProperties)
            // One link style is applied to both the privacy notice and the legitimate-interest
            // notice.
            val policyLinkStyle: TextProperties =
                (vendorData!!.policyLinkStyle as o).b as TextProperties
            applyTextStyle(policyURLTextView, policyLinkStyle)
            applyTextStyle(liPolicyURLTextView, policyLinkStyle)
            // All section headings share one title style, including the lifespan, disclosure and
            // domain labels.
            val purposeTitleStyle: TextProperties =
                vendorData!!.purposeTitleStyle as TextProperties
            applyTextStyle(purposeTitle, purposeTitleStyle)
            applyTextStyle(declarationTitle, purposeTitleStyle)
            applyTextStyle(retentionTitle, purposeTitleStyle)
            applyTextStyle(liPurposeTitle, purposeTitleStyle)
            applyTextStyle(spPurposeTitle, purposeTitleStyle)
            applyTextStyle(spFeatureTitle, purposeTitleStyle)
            applyTextStyle(featureTitle, purposeTitleStyle)
            applyTextStyle(cookieLifespanLabel, purposeTitleStyle)
            applyTextStyle(disclosureLabel, purposeTitleStyle)
            applyTextStyle(domainUsedTitle, purposeTitleStyle)
            // The cookie lifespan style also formats the standard retention line.
            val cookieLifespanStyle: TextProperties =
                vendorData!!.cookieLifespanStyle as TextProperties
            applyTextStyle(cookieLifespanValue, cookieLifespanStyle)
            applyTextStyle(cookieLifespanDesc, cookieLifespanStyle)
            applyTextStyle(standardRetentionDetail, cookieLifespanStyle)
            val bgColor = vendorData!!.backgroundColor as String?
            val closeButtonColor =
                (vendorData!!.closeButtonStyle as com.lansano.otpublishers.headless.UI.UIProperty.e).a
            // OR-ing in UNDERLINE_TEXT_FLAG keeps any paint flags already set, such as
            // anti-aliasing.
            if (themeConfig == null || themeConfig!!.isUnderlined) {
                policyURLTextView.paintFlags =
                    policyURLTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                liPolicyURLTextView.paintFlags =
                    liPolicyURLTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
            // Color.parseColor throws IllegalArgumentException on an unrecognised string. Such an
            // error propagates to the catch in onCreateView and stops the rest of population.
            if (bgColor != null && bgColor.isNotEmpty()) {
                vendorDetailContent.setBackgroundColor(Color.parseColor(bgColor))
                vendorDetailHeader.setBackgroundColor(Color.parseColor(bgColor))
                scrollablePurposes.setBackgroundColor(Color.parseColor(bgColor))
                vdLinearLyt.setBackgroundColor(Color.parseColor(bgColor))
            }
            if (closeButtonColor.isNotEmpty()) {
                vendorDetailBack.setColorFilter(
                    Color.parseColor(closeButtonColor), PorterDuff.Mode.SRC_IN
                )
            }
        }
        // The switches have no visible label of their own, so each takes the text of its title
        // style as its content description.
        vdConsentToggle.contentDescription =
            (vendorData?.consentSwitchStyle as TextProperties?)?.text as String?
        vdLIToggle.contentDescription =
            (vendorData?.legIntSwitchStyle as TextProperties?)?.text as String?
        policyURLTextView.text = vendorDetailsData?.c
        ViewCompat.setAccessibilityDelegate(
            policyURLTextView,
            PolicyLinkSpan(
                (vendorData?.policyLinkStyle as o?)?.m()
            )
        )
        liPolicyURLTextView.text = vendorDetailsData?.d
        ViewCompat.setAccessibilityDelegate(
            liPolicyURLTextView,
            PolicyLinkSpan(
                (vendorData?.policyLinkStyle as o?)?.m()
            )
        )
        // The back icon is described by the close button style's a().
        vendorDetailBack.contentDescription =
            (vendorData?.closeButtonStyle as com.lansano.otpublishers.headless.UI.UIProperty.e?)?.a()

        // Vendor content is filled only when arguments exist. "iab" selects the vendor list type
        // that the SDK queries.
        if (arguments != null) {  // Code for populating view with Vendor details
            vendorId = requireArguments().getString("vendorId")
            vendorDetails = headlessSdk?.getVendorDetails("iab", vendorId ?: "")
            // A null result leaves only the styled shell, and onResume then also skips the
            // switches.
            if (vendorDetails != null) {
                // getString throws JSONException when "name" is absent. That exception is caught
                // in onCreateView and ends population at this point.
                val vendorNameStr = vendorDetails?.getString("name")
                val dataRetention = vendorDetails?.optJSONObject("dataRetention")

                vendorsName.text = vendorNameStr
                ViewCompat.setAccessibilityHeading(vendorsName,true)

                // When g.p0 allows it and the name is non-empty, g.Q is applied to both switches.
                // The vendor name and the switch view ids are passed.
                if (!vendorNameStr.isNullOrEmpty() && g.p0(requireContext())) {
                    g.Q(requireContext(), vendorNameStr, vdLinearLyt, R.id.VD_consent_switch)
                    g.Q(requireContext(), vendorNameStr, vdLinearLyt, R.id.VD_LI_switch)
                }
                val privacyUrls = vendorDetails?.optJSONObject("urls")
                // optString returns an empty string for an absent key. After this point the field
                // is therefore never null, only possibly empty.
                privacyPolicyUrl = if (!g.u0(privacyUrls) && privacyUrls != null) {
                    privacyUrls.optString("privacy")
                } else {
                    ""
                }

                // A URL rejected by a.p hides the privacy link instead of showing a link that
                // cannot be opened.
                if (StringUtils.isNullOrEmpty(privacyPolicyUrl)) {
                    policyURLTextView.visibility = View.GONE
                }
                val legIntUrls = vendorDetails?.optJSONObject("urls")
                legIntClaimUrl = if (!g.u0(legIntUrls) && legIntUrls != null) {
                    legIntUrls.optString("legIntClaim")
                } else {
                    ""
                }

                // This method only ever switches the legitimate-interest link to VISIBLE and never
                // hides it, so its default visibility comes from inflation.
                if (!StringUtils.isNullOrEmpty(legIntClaimUrl)) {
                    liPolicyURLTextView.visibility = View.VISIBLE
                }

                // The label gets a trailing colon. For example, if j is "Lifespan", the text
                // becomes "Lifespan:".
                cookieLifespanLabel.text =
                    String.format("%s:", vendorDetailsData?.j)
                cookieLifespanDesc.text = vendorDetailsData?.p

                cookieLifespanDesc.text = vendorDetailsData?.p

                // optLong returns 0 when cookieMaxAgeSeconds is absent, and j.n receives that 0 as
                // is.
                if (vendorDetails != null && vendorDetailsData != null) {
                    cookieLifespanValue.text = j.n(
                        vendorDetails!!.optLong("cookieMaxAgeSeconds"),
                        vendorDetailsData!!
                    )
                }

                // show the disclosures section only if url is available from OTSDK
                if (vendorDetails != null && vendorDetails!!.has("deviceStorageDisclosureUrl")) {
                    disclosureLabel.visibility = View.GONE
                    disclosureLabel.text = String.format("%s:", vendorDetailsData?.o)
                    // getString is safe here because has() has just confirmed the key.
                    val disclosureUrl = vendorDetails!!.getString("deviceStorageDisclosureUrl")
                    // Here the multi-profile decision comes from k.k reading
                    // OT_ENABLE_MULTI_PROFILE through a PreferenceStore, not from i.L. Both
                    // branches read the active profile id from the CMP preferences file.
                    val collectedPurposes: JSONObject
                    val purposeListContext = requireContext()
                    val purposeListCmpPrefs = purposeListContext.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    )
                    var purposeListCmpFlowPrefs: SharedPreferences? = null
                    var purposeListDefaultFlowPrefs: SharedPreferences? = null
                    var purposeListMultiProfile = false
                    if (CmpPrefsHelper.isCmpFlow && PreferenceFlagHelper.getBoolean(
                            false,
                            PreferenceStore(purposeListContext, ".OT_CMP_DEFAULT_USER", 0).getPreferences(),
                            "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val activeProfileId =
                            purposeListCmpPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.d("OTCMP", 3, "activeprofileId = $activeProfileId")
                        purposeListCmpFlowPrefs = DualSharedPreferences(
                            purposeListContext, purposeListCmpPrefs, activeProfileId, 0.toByte()
                        )
                        purposeListMultiProfile = true
                    } else if (PreferenceFlagHelper.getBoolean(
                            false,
                            (if (CmpPrefsHelper.isCmpFlow) PreferenceStore(purposeListContext, ".OT_CMP_DEFAULT_USER", 0)
                            else PreferenceStore(purposeListContext, "OTT_DEFAULT_USER", 0)).getPreferences(),
                            "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val activeProfileId =
                            purposeListCmpPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                        purposeListDefaultFlowPrefs = DualSharedPreferences(
                            purposeListContext, purposeListCmpPrefs, activeProfileId, 1.toByte()
                        )
                        purposeListMultiProfile = true
                    }
                    // The !! relies on the branch that set purposeListMultiProfile having also
                    // assigned the matching preferences.
                    val purposeListPrefs = (if (CmpPrefsHelper.isCmpFlow && purposeListMultiProfile) {
                        purposeListCmpFlowPrefs
                    } else if (purposeListMultiProfile) {
                        purposeListDefaultFlowPrefs
                    } else {
                        purposeListCmpPrefs
                    })!!
                    // Takes the "purposes" object of the stored purpose list, or an empty object
                    // when the list or the key is missing. Malformed JSON throws out to the catch
                    // in onCreateView.
                    val purposes =
                        purposeListPrefs.getString("OT_CMP_PURPOSE_LIST_FOR_VENDOR_DETAILS", "")
                    if (!purposes.isNullOrEmpty()) {
                        collectedPurposes = (JSONObject(purposes)).let {
                            if (it.has("purposes")) {
                                it.getJSONObject("purposes")
                            } else {
                                JSONObject()
                            }
                        }
                    } else {
                        collectedPurposes = JSONObject()
                    }

                    // The network request runs only for a non-empty URL. disclosureCallback
                    // carries this fragment and the collected purposes, for use when the response
                    // arrives.
                    if (disclosureUrl.isNotEmpty()) {
                        val disclosureCallback =
                            VendorDisclosureCallback(this, collectedPurposes)
                        val requestContext = requireContext()
                        val requestCmpPrefs = requestContext.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        )
                        // Resolves the active-profile preferences with the same i.L check and i.d
                        // or Preferences.a choice as onCreateView.
                        var requestCmpFlowPrefs: SharedPreferences? = null
                        var requestDefaultFlowPrefs: SharedPreferences? = null
                        var requestMultiProfile = false
                        if (CmpPrefsHelper.isCmpFlow && ActiveProfileHelper.isMultiProfileEnabled(requestContext)) {
                            val activeProfileId =
                                requestCmpPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                            requestCmpFlowPrefs =
                                DualSharedPreferences(requestContext, requestCmpPrefs, activeProfileId)
                            requestMultiProfile = true
                        } else if (ActiveProfileHelper.isMultiProfileEnabled(requestContext)) {
                            val activeProfileId =
                                requestCmpPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                            requestDefaultFlowPrefs = DualSharedPreferences(
                                requestContext, requestCmpPrefs, activeProfileId, 1.toByte()
                            )
                            requestMultiProfile = true
                        }
                        // The !! relies on the branch that set requestMultiProfile having also
                        // assigned the matching preferences.
                        val requestPrefs = (if (CmpPrefsHelper.isCmpFlow && requestMultiProfile) {
                            requestCmpFlowPrefs
                        } else if (requestMultiProfile) {
                            requestDefaultFlowPrefs
                        } else {
                            requestCmpPrefs
                        })!!
                        val sdkParams: OTSdkParams =
                            StringUtils.getSdkParams(requestContext)
                        requestPrefs.getString("OTT_BLOBLOCATION", "")
                        requestPrefs.getString("OTT_DOMAIN", "")
                        requestPrefs.getString("OTT_LANG_CODE", "")
                        CmpPrefsHelper.getMigrationStatus(requestContext)
                        // The API version starts as the SDK version name resource. It is replaced
                        // only by an override that passes a.p and differs from it, which logs a
                        // warning; any other case logs the version in use.
                        var apiVersion = requestContext.getString(R.string.ot_sdk_version_name)
                        val overriddenApiVersion = sdkParams.getOTSdkAPIVersion()
                        if (!StringUtils.isNullOrEmpty(overriddenApiVersion)
                            && apiVersion != overriddenApiVersion
                        ) {
                            OTLogger.d(
                                "OneTrust", 5,
                                "API version has been overridden. This feature is for testing only. Do not go live with an overridden API version."
                            )
                            apiVersion = overriddenApiVersion
                        } else {
                            LogHelper.log(
                                "SDK api version not overridden, using SDK version = ",
                                apiVersion, "NetworkRequestHandler", 4
                            )
                        }
                        sdkParams.getOTCountryCode()
                        sdkParams.getOTRegionCode()
                        requestPrefs.getString("OT_CMP_OT_CONSENT_STR", "")
                        val gppString = requestPrefs.getString("IABGPP_2_String", "")
                        if (gppString.isNullOrEmpty()) {
                            requestPrefs.getString("IABTCF_TCString", "")
                        }
                        requestPrefs.getString("IABGPP_HDR_GppString", "")
                        requestPrefs.getString("IABTCF_AddtlConsent", "")
                        val profileSyncParams: OTProfileSyncParams? = sdkParams.getOtProfileSyncParams()
                        if (profileSyncParams != null) {
                            if (profileSyncParams.getSyncProfileAuth().toString().isNotEmpty()) {
                                profileSyncParams.getSyncProfileAuth()
                            }
                            if (profileSyncParams.getIdentifier().toString().isNotEmpty()) {
                                profileSyncParams.getIdentifier()
                            }
                            if (profileSyncParams.getIdentifierType().toString().isNotEmpty()) {
                                profileSyncParams.getIdentifierType()
                            }
                        }
                        // The info line is logged when the params are missing, empty or not "true"
                        // to parseBoolean. parseBoolean ignores case, so "TRUE" counts as true
                        // while "yes" counts as false.
                        val syncProfile = profileSyncParams?.getSyncProfile()
                        if (profileSyncParams == null || syncProfile.isNullOrEmpty()
                            || !java.lang.Boolean.parseBoolean(profileSyncParams.getSyncProfile())
                        ) {
                            OTLogger.d(
                                "NetworkRequestHandler", 4,
                                "OT Profile Sync params not set, sending syncProfile false."
                            )
                        }
                        val ucPurposeFlowEnabled = sdkParams.getUCPurposeFlowEnabled()
                        if (ucPurposeFlowEnabled != null && ucPurposeFlowEnabled.isNotEmpty()) {
                            java.lang.Boolean.parseBoolean(sdkParams.getUCPurposeFlowEnabled())
                        }
                        val headerCmpPrefs = requestContext.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                            Context.MODE_PRIVATE
                        )
                        // Runs the same active-profile lookup for the header preferences.
                        var headerCmpFlowPrefs: SharedPreferences? = null
                        var headerDefaultFlowPrefs: SharedPreferences? = null
                        var headerMultiProfile = false
                        if (CmpPrefsHelper.isCmpFlow && ActiveProfileHelper.isMultiProfileEnabled(requestContext)) {
                            val activeProfileId =
                                headerCmpPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                            headerCmpFlowPrefs =
                                DualSharedPreferences(requestContext, headerCmpPrefs, activeProfileId)
                            headerMultiProfile = true
                        } else if (ActiveProfileHelper.isMultiProfileEnabled(requestContext)) {
                            val activeProfileId =
                                headerCmpPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                            headerDefaultFlowPrefs = DualSharedPreferences(
                                requestContext, headerCmpPrefs, activeProfileId, 1.toByte()
                            )
                            headerMultiProfile = true
                        }
                        val headerPrefs = (if (CmpPrefsHelper.isCmpFlow && headerMultiProfile) {
                            headerCmpFlowPrefs
                        } else if (headerMultiProfile) {
                            headerDefaultFlowPrefs
                        } else {
                            headerCmpPrefs
                        })!!
                        headerPrefs.getBoolean("OT_CMP_ADD_RENAME_HEADER", false)
                        // A one-slot array handed to the response callback together with
                        // disclosureCallback.
                        val disclosureResponse = arrayOfNulls<JSONObject>(1)
                        OTLogger.d("OTCMP", 3, "IAB Vendor Disclosure API called ")
                        // Fetch the vendor's device storage disclosure and hand it to the callback
                        Retrofit.Builder().baseUrl("https://geolocation.1trust.app/")
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .client(OkHttpClient.Builder().build()).build()
                            .create(ConsentApiService::class.java)
                            .fetch(disclosureUrl)
                            .enqueue(
                                DisclosureResponseCallback(
                                    disclosureResponse, disclosureCallback
                                )
                            )
                    }
                } else {
                    // Without a disclosure URL, the whole disclosure section is hidden.
                    disclosureLyt.visibility = View.GONE
                }

                // An empty colour is turned into null so that the fallback applies. For example,
                // "" gives "#000000", while "#333333" is kept.
                cookieLifespanColor =
                    (vendorData?.cookieLifespanStyle as TextProperties?)?.textColor as String?
                var itemTextColor = cookieLifespanColor
                if (itemTextColor != null && itemTextColor.isEmpty()) {
                    itemTextColor = null
                }
                val listTextColor = itemTextColor ?: "#000000"

                // getJSONArray throws when "purposes" is missing. That exception reaches the catch
                // in onCreateView and skips every section after this one.
                if (vendorDetails != null) {
                    val purposes = vendorDetails?.getJSONArray("purposes")
                    if (purposes != null && purposes.length() > 0) {
                        purposeTitle.visibility = View.VISIBLE
                        if (vendorDetailsData != null && vendorDetailsData!!.e != null)
                        {
                            purposeTitle.text = vendorDetailsData?.e
                            ViewCompat.setAccessibilityHeading(purposeTitle,true)
                        }
                        purposeRv.visibility = View.VISIBLE
                        purposeRv.layoutManager = LinearLayoutManager(
                            requireContext()
                        )
                        // Nested scrolling is turned off so the list moves with the enclosing
                        // scroll view instead of scrolling on its own.
                        purposeRv.isNestedScrollingEnabled = false
                        // Retention data for purposes is dataRetention.purposes, or null when
                        // either object is missing. It goes to the adapter together with the
                        // legitimate-interest title l, which becomes "" when absent.
                        val consentedPurposes = if (dataRetention != null) {
                            if (dataRetention.has("purposes")) {
                                dataRetention.getJSONObject("purposes")
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                        val legitInterestTitle: String =
                            vendorDetailsData?.l ?: ""
                        val purposesObject = vendorDetails?.getJSONArray("purposes")
                        val adapter = purposesObject?.let {
                            i0(
                                it,
                                listTextColor,
                                vendorData,
                                otConfig,
                                consentedPurposes,
                                legitInterestTitle,
                                1.toByte()
                            )
                        }
                        purposeRv.adapter = adapter
                    }
                }

                // Legitimate-interest purposes use the same adapter but receive neither retention
                // data nor a title.
                if (vendorDetails != null) {
                    val legIntPurposeList = vendorDetails?.getJSONArray("legIntPurposes")
                    if (legIntPurposeList != null && legIntPurposeList.length() > 0) {
                        liPurposeTitle.visibility = View.VISIBLE
                        if (vendorDetailsData != null && vendorDetailsData!!.f != null) {
                            liPurposeTitle.text = vendorDetailsData?.f
                            ViewCompat.setAccessibilityHeading(liPurposeTitle,true)

                        }

                        liPurposeRv.visibility = View.VISIBLE
                        liPurposeRv.layoutManager = LinearLayoutManager(
                            requireContext()
                        )
                        liPurposeRv.isNestedScrollingEnabled = false
                        val purposesObject = vendorDetails?.getJSONArray("legIntPurposes")
                        val adapter = purposesObject?.let {
                            i0(
                                it,
                                listTextColor,
                                vendorData,
                                otConfig,
                                null,
                                null,
                                1.toByte()
                            )
                        }
                        liPurposeRv.adapter = adapter
                    }
                }

                // Features follow the same pattern: the title and list are shown only for a
                // non-empty array, and no retention data is passed.
                if (vendorDetails != null) {
                    val purposes = vendorDetails?.getJSONArray("features")
                    if (purposes != null && purposes.length() > 0) {
                        featureTitle.visibility = View.VISIBLE
                        if (vendorDetailsData != null && vendorDetailsData!!.i != null) {
                            featureTitle.text = vendorDetailsData?.i
                            ViewCompat.setAccessibilityHeading(featureTitle,true)
                        }
                        featureRv.visibility = View.VISIBLE
                        featureRv.layoutManager = LinearLayoutManager(
                            requireContext()
                        )
                        featureRv.isNestedScrollingEnabled = false
                        val purposesObject = vendorDetails?.getJSONArray("features")
                        val adapter = purposesObject?.let {
                            i0(
                                it,
                                listTextColor,
                                vendorData,
                                otConfig,
                                null,
                                null,
                                1.toByte()
                            )
                        }
                        featureRv.adapter = adapter
                    }
                }

                // Special features are rendered like features, with no retention data or title
                // passed to the adapter.
                if (vendorDetails != null) {
                    val specialFeatures = vendorDetails?.getJSONArray("specialFeatures")
                    if (specialFeatures != null && specialFeatures.length() > 0) {
                        spFeatureTitle.visibility = View.VISIBLE
                        if (vendorDetailsData != null && vendorDetailsData!!.h != null) {
                            spFeatureTitle.text = vendorDetailsData?.h
                            ViewCompat.setAccessibilityHeading(spFeatureTitle,true)

                        }
                        spFeatureRv.visibility = View.VISIBLE
                        spFeatureRv.layoutManager = LinearLayoutManager(
                            requireContext()
                        )
                        spFeatureRv.isNestedScrollingEnabled = false
                        val purposesObject = vendorDetails?.getJSONArray("specialFeatures")
                        val adapter = purposesObject?.let {
                            i0(
                                it,
                                listTextColor,
                                vendorData,
                                otConfig,
                                null,
                                null,
                                1.toByte()
                            )
                        }
                        spFeatureRv.adapter = adapter
                    }
                }

                // Special purposes pass the "specialPurposes" retention object and the
                // legitimate-interest title to the adapter, as the purposes section does with its
                // own retention data.
                if (vendorDetails != null) {
                    val specialPurposes = vendorDetails?.getJSONArray("specialPurposes")
                    if (specialPurposes != null && specialPurposes.length() > 0) {
                        spPurposeTitle.visibility = View.VISIBLE
                        if (vendorDetailsData != null && vendorDetailsData!!.g != null) {
                            spPurposeTitle.text = vendorDetailsData?.g
                            ViewCompat.setAccessibilityHeading(spPurposeTitle,true)
                        }
                        spPurposeRv.visibility = View.VISIBLE
                        spPurposeRv.layoutManager = LinearLayoutManager(requireContext())
                        spPurposeRv.isNestedScrollingEnabled = false
                        val consentedPurposes = if (dataRetention != null) {
                            if (dataRetention.has("specialPurposes")) {
                                dataRetention.getJSONObject("specialPurposes")
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                        val legitInterestTitle: String =
                            vendorDetailsData?.l ?: ""
                        val purposesObject =
                            vendorDetails?.getJSONArray("specialPurposes")
                        val adapter = purposesObject?.let {
                            i0(
                                it,
                                listTextColor,
                                vendorData,
                                otConfig,
                                consentedPurposes,
                                legitInterestTitle,
                                1.toByte()
                            )
                        }
                        spPurposeRv.adapter = adapter
                    }
                }

                // Unlike the other sections, the heading text v is set without a null check, and
                // the adapter is created with byte flag 0 instead of 1.
                if (vendorDetails != null) {
                    val purposes = vendorDetails?.getJSONArray("dataDeclaration")
                    if (purposes != null && purposes.length() > 0) {
                        declarationTitle.text = vendorDetailsData?.v
                        declarationTitle.visibility = View.VISIBLE
                        ViewCompat.setAccessibilityHeading(declarationTitle,true)
                        declarationRv.visibility = View.VISIBLE
                        declarationRv.layoutManager = LinearLayoutManager(
                            requireContext()
                        )
                        // Repeats the listTextColor rule: a null or empty lifespan colour becomes
                        // "#000000".
                        var colorStr = cookieLifespanColor
                        if (colorStr != null && colorStr.isEmpty()) {
                            colorStr = null
                        }
                        colorStr = colorStr ?: "#000000"
                        val purposesObject = vendorDetails?.getJSONArray("dataDeclaration")
                        val adapter = purposesObject?.let {
                            i0(it, colorStr, vendorData, otConfig, null, null, 0.toByte())
                        }

                        declarationRv.adapter = adapter
                        declarationRv.isNestedScrollingEnabled = false
                    }
                }

                // The retention heading text is set whenever b is true. The heading and the detail
                // become visible only for a stdRetention value that passes a.p and parses to a
                // non-negative integer.
                vendorDetailsData?.let {
                    if (it.b) {
                        retentionTitle.text = it.u
                        ViewCompat.setAccessibilityHeading(retentionTitle,true)

                        if (dataRetention != null && dataRetention.has("stdRetention") && !StringUtils.isNullOrEmpty(
                                dataRetention.getString("stdRetention")
                            )
                        ) {
                            val stdRetentionValue = dataRetention.getString("stdRetention")
                            // toInt throws NumberFormatException on non-numeric text, which is
                            // caught in onCreateView.
                            if (!StringUtils.isNullOrEmpty(stdRetentionValue) && (stdRetentionValue.toInt() >= 0)) {
                                standardRetentionDetail.visibility = View.VISIBLE
                                retentionTitle.visibility = View.VISIBLE
                                // The builder already holds w followed by " (", the value and a
                                // space, for example "W (365 ". StringUtils2.o then completes it
                                // with l and ')'.
                                standardRetentionDetail.text = listOf(
                                    StringBuilder().append(vendorDetailsData?.w).append(" (").append(stdRetentionValue).append(" "),
                                    vendorDetailsData?.l,
                                    ')'
                                    ).joinToString("")
                            }
                        }
                    }
                }
            }
        }
        // This runs even when no vendor data was found, so the powered-by view is always
        // configured.
        j.O(otPoweredByLogo, otConfig, uiSettings?.k)
    }

    /**
     * Function to set the given [TextProperties] to the given [TextView]
     * @param textView to which the given properties need to be applied
     * @param textProperty to be applied on [TextView]
     */
    fun applyTextStyle(
        textView: TextView,
        textProperty: TextProperties
    ) {
        // The text is always replaced, even with a null value from the style.
        textView.text = textProperty.text as String?
        val textColor = textProperty.textColor as String?
        if (!textColor.isNullOrEmpty()) {
            textView.setTextColor(Color.parseColor(textColor))
        }

        // The cast requires the font properties to be of type d. Anything else throws
        // ClassCastException to the caller.
        val fontProps = textProperty.fontProperty as com.lansano.otpublishers.headless.UI.UIProperty.d
        val oTConfig = otConfig
        val fontName = fontProps.e

        // A typeface from otConfig's map wins, but only when the font name passes a.p and otConfig
        // is set. Otherwise the style from fontProps.d is combined with the family in fontProps.b
        // when one is given, or passed to j.J when it is not.
        val otTypeFace: Typeface? =
            if (!StringUtils.isNullOrEmpty(fontName) && oTConfig != null) {
                oTConfig.getOtTypeFaceMap(fontName)
            } else {
                null
            }

        if (otTypeFace != null) {
            textView.typeface = otTypeFace
        } else {
            val fontStyle = com.lansano.otpublishers.headless.UI.UIProperty.d.a(textView, fontProps.d)
            if (!StringUtils.isNullOrEmpty(fontProps.b)) {
                textView.typeface = Typeface.create(fontProps.b, fontStyle)
            } else {
                j.J(textView, fontStyle)
            }
        }

        // If the font size is specified, honor it
        val fontSizeStr = fontProps.c
        // TextView.setTextSize(float) uses sp units, so "14" gives 14sp. Non-numeric text throws
        // NumberFormatException.
        if (fontSizeStr != null && fontSizeStr.isNotEmpty()) {
            textView.textSize = fontSizeStr.toFloat()
        }

        // The content description is applied last, after the text and font changes.
        g.Y(textView, textProperty.textAlignment as String?)
    }

    override fun onClick(view: View) {
        // The sheet is dismissed before the host's view model is notified.
        if (view.id == R.id.vendor_detail_back) {
            dismiss()

            if (detailsDialogHost != null) {
                detailsDialogHost!!.refresh()
            }
        } else if (view.id == R.id.VD_vendors_privacy_notice) {
            // privacyPolicyUrl stays null only if population never reached the vendor section. An
            // empty string still passes this check and is handed to a.g.
            if (privacyPolicyUrl == null) {
                return
            }

            StringUtils.openUrl(requireContext(), privacyPolicyUrl!!)

        } else if (view.id == R.id.VD_vendors_li_privacy_notice) {
            if (legIntClaimUrl == null) {
                return
            }

            StringUtils.openUrl(requireContext(), legIntClaimUrl!!)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Runs only after onCreateView has assigned uiHelper.
        if (uiHelper != null) g.a0(activity, bottomSheetDialog)
    }

    /**
     * Set consent state on resume, based on the latest IAB consent collected from the OTSDK
     */
    override fun onResume() {
        super.onResume()
        // Nothing to show when no vendor was loaded. The switches then keep their inflated state.
        if (vendorDetails == null) return

        try {
            // Fetch states from DetailObject
            val consentStatus = vendorDetails!!.getInt("consentStatus")
            val legIntStatus: Int? = vendorDetails?.getInt("legIntStatus")

            // Set toggle for consent and tint color accordingly
            if (consentStatus == 1) {
                vdConsentToggle.isChecked = true
                if (uiHelper != null) {
                    g.N(
                        requireContext(),
                        vdConsentToggle,
                        toggleColor,
                        consentOnColor
                    )
                }
            } else if (consentStatus == 0) {
                vdConsentToggle.isChecked = false
                if (uiHelper != null) {
                    g.N(
                        requireContext(),
                        vdConsentToggle,
                        toggleColor,
                        consentOffColor
                    )
                }
            } else {
                vdConsentToggle.visibility = View.GONE
                consentSwitchTitle.visibility = View.GONE
                consentView.visibility = View.GONE
            }
            // Set toggle for LI and tint color accordingly
            if (legIntStatus != null && legIntStatus == 1) {
                vdLIToggle.isChecked = true
                if (uiHelper != null) {
                    g.N(
                        requireContext(),
                        vdLIToggle,
                        toggleColor,
                        consentOnColor
                    )
                }
            } else if (legIntStatus != null && legIntStatus == 0) {
                vdLIToggle.isChecked = false
                if (uiHelper != null) {
                    g.N(
                        requireContext(),
                        vdLIToggle,
                        toggleColor,
                        consentOffColor
                    )
                }
            } else {
                vdLIToggle.visibility = View.GONE
                legIntSwitchTitle.visibility = View.GONE
                listView.visibility = View.GONE
            }
        } catch (ex: Exception) {
            ErrorLogHelper2.log("error while setting toggle values", ex, "VendorDetail", 6)
        }
    }

    // What VendorDisclosureCallback reads: the listener of the disclosure answer and, under its
    // names, the vendor details styling and texts as the named-model parser gives them.
    interface OnDisclosureFetchedListener {
        fun onDisclosureFetched(disclosureJson: JSONObject?)
    }

    val vendorDetailData: VendorDetailData? by lazy { CmpUiDataParser(g.a(requireContext(), otConfig), requireContext()).parseVendorListData() }
    val uiProperty: OTUIProperty? get() = vendorDetailData?.uiProperty
    val otConfiguration: OTConfiguration? get() = otConfig
    val vendorContext: Context get() = requireContext()
    val domainUsedRv: RecyclerView get() = domainsRv!!
}
