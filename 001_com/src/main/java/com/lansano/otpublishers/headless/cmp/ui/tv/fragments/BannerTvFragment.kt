/*
 * Builds and drives a TV consent banner. onCreateView inflates the layout and replaces uiProperty
 * with the result of a(22, hostActivity, 0).j(false). From that object it sets texts, colours, the
 * logo, the close controls and an optional QR code, and it can move the buttons into a bottom row.
 * It then wires D-pad focus routing and accessibility delegates. At runtime, onKey passes
 * D-pad-left presses on buttons to listener as numeric codes, and onFocusChange restyles buttons
 * and records which one was last focused. onCreateView captures hostActivity itself before it
 * dereferences it, and onViewCreated depends on focusViews having been refilled in onCreateView.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.DataModel.OTCustomConfigurator
import com.lansano.otpublishers.headless.Public.DataModel.OTProxyType
import com.lansano.otpublishers.headless.qrcode.OTQRCodeUtils

import java.net.MalformedURLException
import java.net.URL

import puzzle.merge.hotel.empire.R

import unnamed.PreferenceStore
import unnamed.TextProperties
import android.view.ContextThemeWrapper
import androidx.core.view.ViewCompat

/**
 * The fragment is its own key and focus listener, so onKey and onFocusChange tell views apart only
 * by comparing view ids.
 */
class BannerTvFragment : Fragment(), View.OnKeyListener, View.OnFocusChangeListener {
    lateinit var bannerBGLayout: RelativeLayout

    lateinit var tvBannerTitle: TextView

    lateinit var iabTitle: TextView
    lateinit var iabDesc: TextView

    lateinit var tvBannerDesc: TextView

    lateinit var buttonLayoutBottom: LinearLayout
    lateinit var linearLayoutButtonRight: LinearLayout

    lateinit var btnVendorListLinkTV: Button

    lateinit var btnAcceptTV: Button
    lateinit var btnRejectTV: Button
    lateinit var btnManagePrefTV: Button

    lateinit var bannerClose: ImageButton
    lateinit var bannerLogo: ImageView

    lateinit var bannerDescriptionTextAfterTitle: TextView

    lateinit var bannerDescriptionTextAfterDesc: TextView

    lateinit var bannerDescriptionTextAfterDPD: TextView

    lateinit var progressLayout: LinearLayout

    lateinit var closeIconText: TextView
    lateinit var btnCloseText: Button

    lateinit var qrCodeText: TextView
    lateinit var qrCode: ImageView
    lateinit var qrCodeLyt: LinearLayout

    lateinit var closeLayout: LinearLayout
    lateinit var nestedScrollView: NestedScrollView
    lateinit var downButtonRedirectorView: View
    lateinit var rightFocusRedirectorView: View
    lateinit var movingFocusFromButtonView: View

    /**
     * Only its pcLogo is read here, as the local banner logo when offline data is in use or the
     * device is offline. When it is null, no local logo is set.
     */
    var otConfig: OTConfiguration? = null

    /**
     * This default instance is overwritten in onCreateView before any styling, so the styling code
     * always sees the loaded properties.
     */
    var uiProperty: com.lansano.otpublishers.headless.UI.UIProperty.f? =
        com.lansano.otpublishers.headless.UI.UIProperty.f()

    var keyNavEnabled = true
    /**
     * Set to true only when uiProperty.q equals "bottom". It then changes right-focus routing in
     * onCreateView and the down-focus target in onViewCreated.
     */
    var bottomLayoutMode = false

    var firstVisibleView: TextView? = null
    /**
     * Comes from the OT_TV_FOCUSED_BTN argument and stays 0 when that key is absent. 0 means
     * initial focus goes through focusInitialButton. In restoreFocus, 1 selects the
     * manage-preferences button, 2 selects the vendor-list link, and any other value moves no
     * focus.
     */
    var focusedButton = 0
    /**
     * Set to 1 to 4 (accept, reject, manage preferences, vendor list) when one of those buttons
     * gains focus. Losing focus never resets it, so it holds the last of these buttons that had
     * focus.
     */
    var focusedButtonIndex: Byte = 0
    /**
     * Filled in onCreateView in a fixed order: scroll view, after-title text, description,
     * after-description text, IAB title, IAB description, after-DPD text. onViewCreated scans this
     * order from both ends to find the last and first visible items.
     */
    val focusViews: ArrayList<View?> = ArrayList()
    /**
     * Used here only as a non-null gate before querying the accessibility manager through g.f.
     */
    var accessHelper: com.lansano.otpublishers.headless.Internal.Helper.g? = null

    /**
     * Set only by restoreFocus, when focus is restored to the manage-preferences button.
     */
    var managePrefFocused = false

    /**
     * Set by focusInitialButton: true when initial focus falls to a close control, false when
     * nothing could take focus.
     */
    var closeFocused = false

    /**
     * Receives a(code) for D-pad-left on accept (11), reject (12), close icon (13), vendor list
     * (15) and close text (16), and l(true) for manage preferences. When it is null, these presses
     * are ignored.
     */
    var listener: BannerTVActionListener? = null
    var hostActivity: androidx.fragment.app.FragmentActivity? = null

    /**
     * Captures the host activity. onCreateView captures it again before use, because a retained
     * instance outlives the activity it was created with.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps field state such as focusedButton when the activity is
        // recreated on a configuration change.
        retainInstance = true
        hostActivity = getActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        hostActivity = getActivity()
        val hostContext = hostActivity!!
        // When a.y(hostContext) is true, the layout is inflated with an AppCompat Light
        // no-action-bar theme wrapped around the activity; otherwise the given inflater is used
        // unchanged.
        val rootView = (if (com.lansano.otpublishers.headless.Internal.StringUtils.isThemeEnabled(hostContext)) {
            inflater.cloneInContext(ContextThemeWrapper(hostContext, R.style.Theme_AppCompat_Light_NoActionBar))
        } else {
            inflater
        }).inflate(R.layout.fragment_ot_tv_banner, container, false)
        // Must run before any styling below, because every later branch reads this uiProperty.
        uiProperty = com.lansano.otpublishers.headless.cmp.CmpUiDataBuilder(22, hostActivity!!, 0).getBannerProperty(false)

        nestedScrollView = rootView.findViewById(R.id.banner_detail_pane_tv)
        // Each text view is added right after it is looked up. That insertion order is the order
        // onViewCreated relies on when it searches for the first and last visible item.
        focusViews.clear()
        focusViews.add(nestedScrollView)
        bannerDescriptionTextAfterTitle = rootView.findViewById(R.id.banner_ad_after_title_tv)
        focusViews.add(bannerDescriptionTextAfterTitle)
        tvBannerDesc = rootView.findViewById(R.id.banner_desc_tv)
        focusViews.add(tvBannerDesc)
        bannerDescriptionTextAfterDesc = rootView.findViewById(R.id.banner_ad_after_desc_tv)
        focusViews.add(bannerDescriptionTextAfterDesc)
        iabTitle = rootView.findViewById(R.id.banner_iab_title_tv)
        focusViews.add(iabTitle)
        iabDesc = rootView.findViewById(R.id.banner_iab_desc_tv)
        focusViews.add(iabDesc)
        bannerDescriptionTextAfterDPD = rootView.findViewById(R.id.banner_ad_after_dpd_tv)
        focusViews.add(bannerDescriptionTextAfterDPD)
        btnAcceptTV = rootView.findViewById(R.id.btn_accept_TV)
        btnRejectTV = rootView.findViewById(R.id.btn_reject_TV)
        btnManagePrefTV = rootView.findViewById(R.id.btn_mp_TV)
        tvBannerTitle = rootView.findViewById(R.id.banner_title_tv)
        bannerBGLayout = rootView.findViewById(R.id.ot_banner_main)
        bannerClose = rootView.findViewById(R.id.tv_close_banner)
        bannerLogo = rootView.findViewById(R.id.ot_tv_banner_logo)
        btnVendorListLinkTV = rootView.findViewById(R.id.btn_VL_link_TV)
        btnCloseText = rootView.findViewById(R.id.tv_close_banner_text)
        buttonLayoutBottom = rootView.findViewById(R.id.button_layout_bottom)
        linearLayoutButtonRight = rootView.findViewById(R.id.button_layout)
        qrCodeLyt = rootView.findViewById(R.id.tv_qr_code_banner)
        qrCode = rootView.findViewById(R.id.qrcode_img_tv_banner)
        qrCodeText = rootView.findViewById(R.id.tv_qr_code_text_banner)
        closeLayout = rootView.findViewById(R.id.tv_close_frame)
        closeIconText = rootView.findViewById(R.id.ot_tv_close_icon_text)
        downButtonRedirectorView = rootView.findViewById(R.id.banner_detail_down_focus_redirector)
        rightFocusRedirectorView = rootView.findViewById(R.id.banner_accessibility_focus_bridge_right)
        movingFocusFromButtonView = rootView.findViewById(R.id.banner_accessibility_out_of_button)
        progressLayout = rootView.findViewById(R.id.ot_progress_banner)

        // All of these views share one onKey. Only the button and close ids are handled there; for
        // the rest onKey returns false and default key handling runs.
        btnAcceptTV.setOnKeyListener(this@BannerTvFragment)
        btnRejectTV.setOnKeyListener(this@BannerTvFragment)
        btnManagePrefTV.setOnKeyListener(this@BannerTvFragment)
        bannerClose.setOnKeyListener(this@BannerTvFragment)
        btnVendorListLinkTV.setOnKeyListener(this@BannerTvFragment)
        btnCloseText.setOnKeyListener(this@BannerTvFragment)
        qrCode.setOnKeyListener(this@BannerTvFragment)
        qrCodeText.setOnKeyListener(this@BannerTvFragment)
        nestedScrollView.setOnKeyListener(this@BannerTvFragment)
        closeLayout.setOnKeyListener(this@BannerTvFragment)
        // Focus changes on the buttons and close controls restyle them in onFocusChange. The close
        // icon reacts through updateCloseButton.
        closeLayout.onFocusChangeListener = this@BannerTvFragment
        btnAcceptTV.onFocusChangeListener = this@BannerTvFragment
        btnRejectTV.onFocusChangeListener = this@BannerTvFragment
        btnManagePrefTV.onFocusChangeListener = this@BannerTvFragment
        btnVendorListLinkTV.onFocusChangeListener = this@BannerTvFragment
        btnCloseText.onFocusChangeListener = this@BannerTvFragment
        bannerClose.onFocusChangeListener = this@BannerTvFragment

        // These three views are the targets of the focus ids set later: the down redirector in
        // bottom mode, the right bridge for the focusViews, and the out-of-button view used by the
        // companion helpers.
        downButtonRedirectorView.onFocusChangeListener =
            BannerFocusListener(this, 0)
        rightFocusRedirectorView.onFocusChangeListener =
            BannerFocusListener(this, 1)
        movingFocusFromButtonView.onFocusChangeListener =
            BannerFocusListener(this, 2)

        // containsKey keeps focusedButton at 0 when the argument is missing, instead of reading a
        // default.
        if (null != arguments && requireArguments().containsKey("OT_TV_FOCUSED_BTN")) {
            focusedButton = requireArguments().getInt("OT_TV_FOCUSED_BTN")
        }

        // Created unconditionally here, so the later accessHelper null checks pass whenever
        // onCreateView has run.
        accessHelper = com.lansano.otpublishers.headless.Internal.Helper.g()

        // When uiProperty is null or q is anything other than "bottom" (case ignored), the else
        // branch keeps the buttons in the right-hand column.
        if (uiProperty?.q.equals("bottom", ignoreCase = true)) {
            bottomLayoutMode = true
            buttonLayoutBottom.visibility = View.VISIBLE
            // With a MATCH_PARENT width and weight 1 in a horizontal row, the buttons share the
            // row width equally. The 12-pixel right margin separates each one from its neighbour.
            val btnLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1f
                setMargins(0, 0, 12, 0)
                gravity = Gravity.CENTER_VERTICAL
            }

            // The vendor-list button is last in the row, so it gets no right margin and ends flush
            // with the row edge.
            val btnLayoutParamsVl = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1f
                setMargins(0, 0, 0, 0)
                gravity = Gravity.CENTER_VERTICAL
            }

            // A view can have only one parent, and addView throws IllegalStateException for a
            // child that still has one, so each button is removed from the right column before it
            // is added to the bottom row.
            linearLayoutButtonRight.removeView(btnAcceptTV)
            linearLayoutButtonRight.removeView(btnRejectTV)
            linearLayoutButtonRight.removeView(btnManagePrefTV)
            linearLayoutButtonRight.removeView(btnVendorListLinkTV)

            buttonLayoutBottom.addView(btnAcceptTV, btnLayoutParams)
            buttonLayoutBottom.addView(btnRejectTV, btnLayoutParams)
            buttonLayoutBottom.addView(btnManagePrefTV, btnLayoutParams)
            buttonLayoutBottom.addView(btnVendorListLinkTV, btnLayoutParamsVl)
        } else {
            buttonLayoutBottom.visibility = View.GONE
            linearLayoutButtonRight.visibility = View.VISIBLE
        }

        // Each call shows or hides its view depending on whether the configured text is empty; see
        // applyTextProperty.
        applyTextProperty(tvBannerTitle, uiProperty?.c)
        applyTextProperty(tvBannerDesc, uiProperty?.e)
        applyTextProperty(iabTitle, uiProperty?.d)
        applyTextProperty(iabDesc, uiProperty?.f)

        // The extra text is placed in one of three slots chosen by r. "AfterTitle" and "AfterDPD"
        // pick their own views, and any other value, null included, falls back to the slot after
        // the description. It appears only when its text is non-empty by a.p and showText is
        // "true" in any case. For example, r = "AfterDPD" with showText "TRUE" reveals
        // bannerDescriptionTextAfterDPD.
        val afterItemPosition = uiProperty?.r
        val afterDescToReUse = uiProperty?.g
        if (afterDescToReUse != null
            && !com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(afterDescToReUse.text as String?)
            && "true".equals(afterDescToReUse.show as String?, ignoreCase = true)
        ) {
            val afterDescView = if (afterItemPosition == "AfterTitle") {
                bannerDescriptionTextAfterTitle
            } else if (afterItemPosition == "AfterDPD") {
                bannerDescriptionTextAfterDPD
            } else {
                bannerDescriptionTextAfterDesc
            }
            afterDescView.visibility = View.VISIBLE
            afterDescView.setTextColor(Color.parseColor(afterDescToReUse.textColor as String?))
            hostActivity?.let {
                com.lansano.otpublishers.headless.Internal.Helper.g.G0(
                    it, afterDescView, afterDescToReUse.text as String?
                )
            }
        }

        // Logo, colours, close controls, QR code and initial focus are all skipped when uiProperty
        // is null.
        uiProperty?.let { property ->

            val bLogo = property.n

            // The labelled run lets the offline branch leave with return@loadLogo, skipping only
            // the remote logo load while the styling after the block still runs.
            run loadLogo@{
                // The logo is loaded unless b is "false" in any case. A null b fails the equals
                // check, so the logo is still loaded.
                if (!"false".equals(bLogo.b, ignoreCase = true)) {
                    val context: Context = hostActivity!!
                    val isOTTDataAvailable: Boolean
                    // When j.a_4 is set, y0 alone decides whether offline data is available.
                    // Otherwise the flag is read from shared preferences below.
                    if (com.lansano.otpublishers.headless.cmp.CmpPrefsHelper.isCmpFlow) {
                        isOTTDataAvailable = com.lansano.otpublishers.headless.UI.DataModels.j.y0(context)
                    } else {
                        val ottDefaultPref = context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0
                        )

                        OTLogger.d("OTCMP", 6, "OTT_DEFAULT_USER called with cmp flow, check the flow")
                        // Pick the preferences depending on whether multiple profiles are enabled.
                        var cmpProfilePref: SharedPreferences? = null
                        var ottProfilePref: SharedPreferences? = null
                        var isProfileEnabled = false
                        val useCmpFlow = com.lansano.otpublishers.headless.cmp.CmpPrefsHelper.isCmpFlow
                        if (useCmpFlow && com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper.getBoolean(
                                false,
                                (if (useCmpFlow) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                                else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            // The active profile id defaults to an empty string when it is not
                            // stored.
                            val activeProfileId = ottDefaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                            OTLogger.d("OTCMP", 3, "activeprofileId = " + activeProfileId)
                            cmpProfilePref = com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences(
                                context, ottDefaultPref, activeProfileId, 0
                            )
                            isProfileEnabled = true
                        } else if (com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper.getBoolean(
                                false,
                                (if (com.lansano.otpublishers.headless.cmp.CmpPrefsHelper.isCmpFlow)
                                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                                else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId = ottDefaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                            ottProfilePref = com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences(
                                context, ottDefaultPref, activeProfileId, 1
                            )
                            isProfileEnabled = true
                        }

                        val cmpDefaultPref = context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0
                        )
                        val useCmpFlowForUser = com.lansano.otpublishers.headless.cmp.CmpPrefsHelper.isCmpFlow
                        if (useCmpFlowForUser && com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper.getBoolean(
                                false,
                                (if (useCmpFlowForUser) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                                else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId = cmpDefaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                            // The per-user preference file name starts from the prefix passed to
                            // i.i, and the profile id is appended. When p returns null for the
                            // stored id, o() supplies the id.
                            val activeUserPrefName = com.lansano.otpublishers.headless.Internal.Helper.DebugLogHelper.logAndCreateBuilder(
                                "activeprofileId = ",
                                activeProfileId,
                                "OTCMP",
                                3,
                                "com.lansano.otpublishers.headless.preference.OT_CMP_USER."
                            )
                            val profileHelper = com.lansano.otpublishers.headless.Internal.profile.ProfileIdHelper(context)
                            val profileId = profileHelper.getProfileFileId(activeProfileId)
                            val activeUserPref = context.getSharedPreferences(
                                activeUserPrefName.append(profileId ?: profileHelper.getDefaultProfileFileId()).toString(), 0
                            )
                            cmpDefaultPref.edit()
                            activeUserPref.edit()
                        } else if (com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper.getBoolean(
                                false,
                                (if (com.lansano.otpublishers.headless.cmp.CmpPrefsHelper.isCmpFlow)
                                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                                else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId = cmpDefaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                            val activeUserPrefName =
                                StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_")
                            val profileHelper = com.lansano.otpublishers.headless.Internal.profile.ProfileIdHelper(context)
                            val profileId = profileHelper.getProfileFileId(activeProfileId)
                            val activeUserPref = context.getSharedPreferences(
                                activeUserPrefName.append(profileId ?: profileHelper.getDefaultProfileFileId()).toString(), 0
                            )
                            cmpDefaultPref.edit()
                            activeUserPref.edit()
                        }

                        // OTT_LOAD_OFFLINE_DATA is read from the profile preferences when
                        // multi-profile is enabled and from the default OTT preferences otherwise,
                        // defaulting to false. When isProfileEnabled is false, the default
                        // preferences from getSharedPreferences are used, and that call never
                        // returns null.
                        isOTTDataAvailable =
                            (if (com.lansano.otpublishers.headless.cmp.CmpPrefsHelper.isCmpFlow && isProfileEnabled) {
                                cmpProfilePref
                            } else if (isProfileEnabled) {
                                ottProfilePref
                            } else {
                                ottDefaultPref
                            })!!.getBoolean("OTT_LOAD_OFFLINE_DATA", false)
                    }
                    // With offline data, the local logo from otConfig is used and no network or
                    // URL work happens.
                    if (isOTTDataAvailable) {
                        //Set local logo
                        otConfig?.pcLogo?.let {
                            bannerLogo.setImageDrawable(it)
                        }

                    } else {
                        // Only when i.T returns true is the live connection checked. When it
                        // returns false, the code goes straight to the remote logo load.
                        val connectionUtils = com.lansano.otpublishers.headless.Internal.Network.NetworkHelper.hasNetworkStatePermission(hostActivity!!)
                        if (connectionUtils) {
                            val connectivityContext: Context = hostActivity!!
                            val connectivityManager =
                                connectivityContext.getSystemService(Context.CONNECTIVITY_SERVICE)
                                        as ConnectivityManager
                            val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
                            // A network that is still connecting counts as connected here, so the
                            // remote load is attempted.
                            val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting
                            com.lansano.otpublishers.headless.Internal.Helper.BooleanLogHelper.log(
                                "isConnected = ", isConnected, "NWUtils", 4
                            )
                            //Checking if the device is connected to internet, load remote logo if online, else load the local logo.
                            if (!isConnected) {
                                otConfig?.pcLogo?.let {
                                    bannerLogo.setImageDrawable(it)
                                }
                                // Leaves only the logo block. Background, buttons, close controls
                                // and QR code are still set up below.
                                return@loadLogo
                            }
                        }
                        val finalDocumentationLinkString = property.n.b()
                        var pcBannerLinkStringUsingProxyDomain: String? = null
                        // When the link does not parse as a URL (for example an empty string or a
                        // missing protocol), MalformedURLException is logged and j.x receives null
                        // for the proxy URL, together with the original link and R.drawable.ic_ot.
                        try {
                            val bannerLogoDocumentationLink = URL(finalDocumentationLinkString)
                            val oTProxyType: OTProxyType = OTProxyType.BannerLogo(bannerLogoDocumentationLink)

                            oTProxyType.let {
                                pcBannerLinkStringUsingProxyDomain = OTCustomConfigurator.getProxyDomainURLString(it)
                            }

                        } catch (e: MalformedURLException) {
                            OTLogger.d("TV_BANNER", 6, "Error while fetching Banner Logo using proxy" + e.message)
                            pcBannerLinkStringUsingProxyDomain = null
                        }
                        com.lansano.otpublishers.headless.UI.DataModels.j.x(
                            R.drawable.ic_ot,
                            bannerLogo,
                            pcBannerLinkStringUsingProxyDomain,
                            finalDocumentationLinkString,
                            "Banner"
                        )
                    }
                }
            }

            // The same colour goes on the main layout and on the bottom row, so buttons moved
            // there in bottom mode sit on the banner background.
            val bBackgroundColor = property.a
            bannerBGLayout.setBackgroundColor(Color.parseColor(bBackgroundColor))
            buttonLayoutBottom.setBackgroundColor(Color.parseColor(bBackgroundColor))

            com.lansano.otpublishers.headless.UI.DataModels.j.C(btnAcceptTV, property.i)
            com.lansano.otpublishers.headless.UI.DataModels.j.C(btnRejectTV, property.j)
            com.lansano.otpublishers.headless.UI.DataModels.j.C(btnManagePrefTV, property.k)
            com.lansano.otpublishers.headless.UI.DataModels.j.C(btnVendorListLinkTV, property.s)

            val bBannerProperty = property.h

            // Applies the unfocused close-icon styling at start-up. This also sets closeIconText
            // to uiProperty.e.textColor, the same colour it gets each time the icon loses focus.
            updateCloseButton(false, property.i)
            // The close frame is hidden only when all three conditions hold: i.l is not VISIBLE, g
            // is false, and h.c is not VISIBLE. For example, a close text button set to GONE with
            // g true still leaves the frame visible.
            if (bBannerProperty.i.l != View.VISIBLE && !bBannerProperty.g && bBannerProperty.h.c != View.VISIBLE) {
                closeLayout.visibility = View.GONE
            } else {
                closeLayout.visibility = View.VISIBLE
            }

            closeIconText.text = bBannerProperty.h.a()

            // The icon and its label share the h.c visibility, so they are always shown or hidden
            // together.
            bannerClose.visibility = bBannerProperty.h.c
            closeIconText.visibility = bBannerProperty.h.c
            bannerClose.contentDescription = bBannerProperty.h.a()

            // The text close button gets its label only when i.g is non-empty. It is styled with
            // j.C when i.l is VISIBLE, and otherwise with j.H only when m parses as true.
            // parseBoolean treats null or any text other than "true" (any case) as false.
            if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(bBannerProperty.i.g)) {
                btnCloseText.text = bBannerProperty.i.g
                val closeTextProperty = bBannerProperty.i
                if (closeTextProperty.l == View.VISIBLE) {
                    com.lansano.otpublishers.headless.UI.DataModels.j.C(btnCloseText, closeTextProperty)
                } else if (java.lang.Boolean.parseBoolean(closeTextProperty.m)) {
                    com.lansano.otpublishers.headless.UI.DataModels.j.H(
                        btnCloseText, bBannerProperty.i.c, property.a
                    )
                }
            }
            // Visibility is applied even when the label was empty and no styling was done above.
            btnCloseText.visibility = bBannerProperty.i.l

            // Show the QR code layout only when its conditions are met
            try {
                val qrCodeProperty = property.l
                val mobileOTCrossDeviceID = qrCodeProperty.c as String?
                val qrCodeConditionsSatisfied =
                    com.lansano.otpublishers.headless.Internal.ConsentUtils.parseBoolean(qrCodeProperty.d as String?)
                            && !com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(mobileOTCrossDeviceID)
                            && com.lansano.otpublishers.headless.Internal.Helper.g.q0(getActivity(), "OT_BANNER")

                qrCodeLyt.visibility =
                    if (qrCodeConditionsSatisfied) View.VISIBLE
                    else View.GONE

                if (qrCodeConditionsSatisfied) {
                    // The QR block becomes focusable and important for accessibility only when an
                    // accessibility manager is available from g.f.
                    if (hostActivity != null && accessHelper != null &&
                        accessHelper!!.f(hostActivity!!) != null
                    ) {
                        qrCodeLyt.isFocusable = true
                        qrCodeLyt.isFocusableInTouchMode = true
                        qrCodeLyt.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    }
                    // In bottom mode nothing else makes the right column visible, so showing the
                    // QR code forces it visible here.
                    linearLayoutButtonRight.visibility = View.VISIBLE

                    // Generate QR code
                    this@BannerTvFragment.getActivity()?.let { context ->
                        OTQRCodeUtils.b(
                            mobileOTCrossDeviceID,
                            context,
                            property.a,
                            property.e.textColor as String?,
                            qrCode
                        )
                    }
                    ((qrCodeProperty.b as TextProperties).text as String?)
                        ?.takeIf { text -> !com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(text) }
                        ?.let {
                            qrCodeText.text = it
                        }
                    (property.e.textColor as String?)
                        ?.takeIf { text -> !com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(text) }
                        ?.let {
                            qrCodeText.setTextColor(Color.parseColor(it))
                        }

                    // The spoken description comes from template t, with "<X>" replaced
                    // case-insensitively by the label. For example, t = "Scan <x> to continue" and
                    // label "QR" give "Scan QR to continue".
                    qrCodeText.text?.toString()?.let { qrCodeLabel ->
                        val contentDescription =
                            property.t.replace("<X>", qrCodeLabel, ignoreCase = true)

                        qrCodeLyt.contentDescription = contentDescription
                    }
                }
            } catch (e: Exception) {
                com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2.log("setQRCodeIfConfigured() : ", e, "TV_BANNER", 6)
            }

            // A focusedButton value from the arguments takes precedence over the default button
            // order.
            if (focusedButton == 0) {
                focusInitialButton(bBannerProperty)
            } else {
                restoreFocus()
            }
        }

        // Posting to the scroll view runs a(this, 0) on the main thread after this method returns
        // and the view is attached.
        val focusViewTask: Runnable = TvBannerFocusTask(this, 0)
        nestedScrollView.post(focusViewTask)
        // Focus is requested again here, and headings are marked, only when an accessibility
        // manager is available.
        if (null != hostActivity && accessHelper != null &&
            accessHelper!!.f(hostActivity!!) != null
        ) {
            if (focusedButton == 0) {
                uiProperty?.let {
                    focusInitialButton(it.h)
                }
            } else {
                restoreFocus()
            }

            ViewCompat.setAccessibilityHeading(iabTitle, true)

            ViewCompat.setAccessibilityHeading(tvBannerTitle, true)
            // The title becomes focusable in touch mode, and so reachable by the screen reader,
            // only when it is visible.
            if (tvBannerTitle.isVisible) {
                tvBannerTitle.isFocusableInTouchMode = true
                tvBannerTitle.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            }
        }

        // Each button gets its own delegate instance, told apart by the index 0 to 5.
        btnManagePrefTV.accessibilityDelegate = ButtonAccessibilityDelegate(this, 0)
        btnAcceptTV.accessibilityDelegate = ButtonAccessibilityDelegate(this, 1)
        btnRejectTV.accessibilityDelegate = ButtonAccessibilityDelegate(this, 2)
        btnVendorListLinkTV.accessibilityDelegate = ButtonAccessibilityDelegate(this, 3)
        btnCloseText.accessibilityDelegate = ButtonAccessibilityDelegate(this, 4)
        bannerClose.accessibilityDelegate = ButtonAccessibilityDelegate(this, 5)

        // Pointing left at itself stops D-pad-left from moving focus off the title. Right does the
        // same when neither close control is visible.
        tvBannerTitle.nextFocusLeftId = tvBannerTitle.id
        if (!isCloseVisible()) {
            tvBannerTitle.nextFocusRightId = tvBannerTitle.id
        }

        // Right-focus normally goes to the right bridge view. In bottom mode with no close control
        // visible, each view points right at itself, unless an accessibility manager exists and
        // the QR layout is visible. For example: bottom mode, no close control, QR hidden means
        // right stays on the same view.
        for (focusView in focusViews) {
            if (focusView == null) {
                continue
            }
            val shouldBypassBridgeForClose = bottomLayoutMode && !isCloseVisible()
            if (shouldBypassBridgeForClose) {
                val accessibilityManager: AccessibilityManager? = if (accessHelper != null) {
                    accessHelper!!.f(hostActivity!!)
                } else {
                    null
                }
                if (accessibilityManager == null || !isQrCodeLayoutVisible()) {
                    focusView.nextFocusRightId = focusView.id
                    continue
                }
            }
            focusView.nextFocusRightId = R.id.banner_accessibility_focus_bridge_right
        }

        // Left never leaves a focus view; each one points left at itself.
        for (focusView in focusViews) {
            if (focusView != null) {
                focusView.nextFocusLeftId = focusView.id
            }
        }

        // The root view gets delegate c(1).
        rootView.accessibilityDelegate = com.lansano.otpublishers.headless.UI.TVUI.fragments.c(1)

        return rootView
    }

    /**
     * A null property changes nothing and the view keeps its layout visibility. Null or empty text
     * hides the view. Otherwise the colour comes from j.b with Color.GRAY passed first, and the
     * text is set through g.G0 only when hostActivity is non-null.
     */
    fun applyTextProperty(textView: TextView?, textProperty: TextProperties?) {
        textProperty?.let {
            val text = it.text as String?
            if (null != text && text.isNotEmpty()) {
                textView?.visibility = View.VISIBLE
                textView?.setTextColor(
                    com.lansano.otpublishers.headless.UI.DataModels.j.b(Color.GRAY, it.textColor as String?)
                )
                val ctx = hostActivity
                if (ctx != null && textView != null) {
                    com.lansano.otpublishers.headless.Internal.Helper.g.G0(ctx, textView, it.text as String?)
                }
            } else {
                textView?.visibility = View.GONE
            }
        }
    }

    /**
     * Indexes 1 to 4 match the values stored in focusedButtonIndex. 0 falls back to the default
     * order in focusInitialButton, and any other value is ignored.
     */
    fun focusButton(index: Int) {
        when (index) {
            1 -> btnAcceptTV.requestFocus()
            2 -> btnRejectTV.requestFocus()
            3 -> btnManagePrefTV.requestFocus()
            4 -> btnVendorListLinkTV.requestFocus()

            0 -> {
                uiProperty?.let {
                    focusInitialButton(it.h)
                }
            }

            else -> return
        }
    }

    /**
     * The first visible button in the order accept, reject, manage preferences takes focus, judged
     * by each property's l. With none visible, the close icon (bannerProperty.f) and then the
     * close text (bannerProperty.i.l) are tried, and closeFocused records the outcome. For
     * example, accept hidden and reject visible focuses reject and leaves closeFocused untouched.
     */
    fun focusInitialButton(bannerProperty: com.lansano.otpublishers.headless.UI.UIProperty.c) {
        if (uiProperty != null && uiProperty!!.i.l == View.VISIBLE) {
            btnAcceptTV.requestFocus()
        } else if (uiProperty?.j?.l == View.VISIBLE) {
            btnRejectTV.requestFocus()
        } else if (uiProperty?.k?.l == View.VISIBLE) {
            btnManagePrefTV.requestFocus()
        } else {
            if (bannerProperty.f == View.VISIBLE) {
                closeFocused = true
                bannerClose.requestFocus()
            } else if (bannerProperty.i.l == View.VISIBLE) {
                closeFocused = true
                btnCloseText.requestFocus()
            } else {
                closeFocused = false
            }
        }
    }

    /**
     * The checks are independent ifs keyed on view id. Each button records its index only on
     * gaining focus, but is restyled through j.s0 on both gain and loss.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (v.id == R.id.btn_accept_TV) {
            if (hasFocus)
                focusedButtonIndex = 1
            com.lansano.otpublishers.headless.UI.DataModels.j.s0(btnAcceptTV, uiProperty?.i, hasFocus)
        }
        if (v.id == R.id.btn_reject_TV) {
            if (hasFocus)
                focusedButtonIndex = 2
            com.lansano.otpublishers.headless.UI.DataModels.j.s0(btnRejectTV, uiProperty?.j, hasFocus)
        }
        if (v.id == R.id.btn_mp_TV) {
            if (hasFocus)
                focusedButtonIndex = 3
            com.lansano.otpublishers.headless.UI.DataModels.j.s0(btnManagePrefTV, uiProperty?.k, hasFocus)
        }
        if (v.id == R.id.btn_VL_link_TV) {
            if (hasFocus)
                focusedButtonIndex = 4
            com.lansano.otpublishers.headless.UI.DataModels.j.s0(btnVendorListLinkTV, uiProperty?.s, hasFocus)
        }
        // When c() is VISIBLE the close text is styled like a button. Otherwise j.f0 is used only
        // when m parses as true, and nothing changes when m is null or false.
        if (v.id == R.id.tv_close_banner_text) {
            uiProperty?.h?.i?.let {
                if (it.c() == View.VISIBLE) {
                    com.lansano.otpublishers.headless.UI.DataModels.j.s0(btnCloseText, it, hasFocus)
                } else if (java.lang.Boolean.parseBoolean(it.m)) {
                    com.lansano.otpublishers.headless.UI.DataModels.j.f0(
                        hasFocus,
                        btnCloseText,
                        it,
                        uiProperty?.h?.i?.c,
                        uiProperty?.a
                    )
                }
            }
        }
        // The close icon is restyled with uiProperty.i, the same property object the accept button
        // uses.
        if (v.id == R.id.tv_close_banner) {
            uiProperty?.i?.let {
                updateCloseButton(hasFocus, it)
            }
        }
    }

    /**
     * On gaining focus, the icon is restyled only when both i and j of the property are non-empty.
     * On losing focus it is always restyled, and its label is recoloured to
     * uiProperty.e.textColor.
     */
    fun updateCloseButton(hasFocus: Boolean, closButton: com.lansano.otpublishers.headless.UI.UIProperty.b) {
        val pageSelectionColor = uiProperty?.e?.textColor as String?
        if (hasFocus) {
            if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(closButton.i) &&
                !com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(closButton.j)
            ) {
                com.lansano.otpublishers.headless.UI.DataModels.j.g0(true, closButton, bannerClose, pageSelectionColor)
            }
        } else {
            com.lansano.otpublishers.headless.UI.DataModels.j.g0(false, closButton, bannerClose, pageSelectionColor)
            closeIconText.setTextColor(Color.parseColor(pageSelectionColor))
        }
    }

    /**
     * Only a j.a(keyCode, event) result equal to KEYCODE_DPAD_LEFT triggers listener calls. Only
     * the vendor-list button consumes the event by returning true. The other buttons return false,
     * so the view's default left-key handling still runs after the listener call.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

        if (v.id == R.id.btn_accept_TV) {
            if (com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener?.onAction(11)
            }
        }
        if (v.id == R.id.btn_reject_TV) {
            if ((com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == KeyEvent.KEYCODE_DPAD_LEFT)) {
                listener?.onAction(12)
            }
        }
        if (v.id == R.id.btn_mp_TV) {
            if ((com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == KeyEvent.KEYCODE_DPAD_LEFT)) {
                listener?.onShowPreferenceCenter()
            }
        }
        if (v.id == R.id.tv_close_banner) {
            if ((com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == KeyEvent.KEYCODE_DPAD_LEFT)) {
                listener?.onAction(13)
            }
        }
        if (v.id == R.id.tv_close_banner_text) {
            if ((com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == KeyEvent.KEYCODE_DPAD_LEFT)) {
                listener?.onAction(16)
            }
        }
        if (v.id == R.id.btn_VL_link_TV) {
            if ((com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == KeyEvent.KEYCODE_DPAD_LEFT)) {
                listener?.onAction(15)
                return true
            }
        }
        return false
    }

    /**
     * isVisible checks only each view's own visibility, so a control inside a hidden closeLayout
     * still counts as visible.
     */
    fun isCloseVisible(): Boolean = btnCloseText.isVisible || bannerClose.isVisible

    fun isQrCodeLayoutVisible(): Boolean = qrCodeLyt.isVisible

    /**
     * Only 1 and 2 move focus. Since onCreateView skips focusInitialButton whenever focusedButton
     * is non-zero, any other non-zero value leaves initial focus to the views themselves.
     */
    fun restoreFocus() {
        if (focusedButton == 1) {
            managePrefFocused = true
            btnManagePrefTV.requestFocus()
        } else if (focusedButton == 2) {
            btnVendorListLinkTV.requestFocus()
        }
    }

    /**
     * Interrupting the accessibility manager stops ongoing spoken feedback when the banner pauses.
     * Any failure is only logged, so pausing always completes.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (null != hostActivity && null != accessHelper) {
                val accessibilityManager = accessHelper!!.f(
                    hostActivity!!
                )
                if (accessibilityManager != null && accessibilityManager.isEnabled) {
                    accessibilityManager.interrupt()
                }
            }
        } catch (e: Exception) {
            com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper.log(e, StringBuilder("Error stopping accessibility reading: "), "OTBannerTVFragment", 6)
        }
    }

    /**
     * Runs after onCreateView has returned, so focusViews is already filled. Its elements come
     * from non-null findViewById results, which keeps the !! below from failing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lock focus to the last visible view in the layout
        for (position in focusViews.size downTo 1) {
            val currentView = focusViews[position - 1]!!
            if (currentView.isVisible) {
                OTLogger.d("pcTvDownFocusLockedView", 3, "OTBannerTVFragment" + "Locking the Focus to the last visible item $position")
                OTLogger.d("pcTvDownFocusLockedView", 3, "OTBannerTVFragment" + "Locking the Focus to the last visible item ${currentView.javaClass.name}")
                if (currentView is RecyclerView) {
                    break
                }
                // A visible view inside a non-visible parent is skipped, so the lock falls to an
                // earlier item that is actually on screen.
                if (currentView.parent is ViewGroup && (currentView.parent as ViewGroup).visibility != View.VISIBLE) {
                    continue
                }
                OTLogger.d("pcTvDownFocusLockedView", 3, "OTBannerTVFragment" + "Locked the Focus to the last visible item confirmed , view : ${currentView.javaClass.name}")

                currentView.apply {
                    val focusTargetId = if (bottomLayoutMode) R.id.banner_detail_down_focus_redirector else currentView.id
                    nextFocusDownId = focusTargetId
                    nextFocusForwardId = focusTargetId
                }
                break
            }
        }

        // Find the first visible view
        for (i in focusViews.indices) {
            val currentView = focusViews[i]!!
            if (currentView.isVisible) {
                OTLogger.d("pcTvDownFocusLockedView", 3, "OTBannerTVFragment" + "Checking the first visible item $i")
                OTLogger.d("pcTvDownFocusLockedView", 3, "OTBannerTVFragment" + "Checking the first visible item ${currentView.javaClass.name}")
                if (currentView is TextView) {
                    if (currentView.parent is ViewGroup && (currentView.parent as ViewGroup).visibility != View.VISIBLE) {
                        continue
                    }
                    OTLogger.d("pcTvDownFocusLockedView", 3, "OTBannerTVFragment" + "First visible view , view : ${currentView.javaClass.name}")
                    firstVisibleView = currentView
                    break
                }
            }
        }

        // The announcement, for example title "Privacy" and u "Banner" giving "Privacy. Banner",
        // is made only when no focus restore was requested.
        if (focusedButton == 0) {
            hostActivity?.let {
                com.lansano.otpublishers.headless.Internal.Helper.g.I0(
                    it, tvBannerTitle.text.toString() + ". " + uiProperty?.u
                )
            }
        }
    }

    /** The container's side of the banner: a button's action code, and opening the preference center. */
    interface BannerTVActionListener {
        fun onAction(actionType: Int)
        fun onShowPreferenceCenter()
    }

    /**
     * Neither helper reads fragment state. Each works only on the buttons and flags passed in.
     */
    companion object {

        /**
         * A visible button gets its up target set to the out-of-button view and its down and
         * forward targets set to itself. Outside bottom mode its left target is also itself. The
         * result equals bottomLayoutMode || button visible: visible with bottom false gives true,
         * and hidden with bottom false gives false.
         */
        @JvmStatic
        fun configureFocusRedirects(button: Button, bottomLayoutMode: Boolean): Boolean {
            if (button.isVisible) {
                button.apply {
                    nextFocusUpId = R.id.banner_accessibility_out_of_button
                    nextFocusDownId = button.id
                    nextFocusForwardId = button.id
                    if (!bottomLayoutMode) {
                        nextFocusLeftId = button.id
                        return true
                    }
                }
            }
            return bottomLayoutMode
        }

        /**
         * When primaryButton is visible, its right target is set to itself, and its left target is
         * set to the out-of-button view if shouldFocusClose is true, otherwise to itself;
         * primaryButton is returned. Otherwise rejectButton is returned with none of its focus ids
         * changed.
         */
        @JvmStatic
        fun chooseFocusTarget(
            primaryButton: Button,
            rejectButton: Button,
            shouldFocusClose: Boolean
        ): Button {
            return if (primaryButton.isVisible) {
                primaryButton.apply {
                    nextFocusLeftId = if (shouldFocusClose) R.id.banner_accessibility_out_of_button else id
                    nextFocusRightId = id
                }
            } else {
                rejectButton
            }
        }
    }
}
