/*
 * Builds the TV detail screen for one Google vendor from caller-supplied JSON, styled from the
 * parsed CMP UI data and the shared static pcProperty. onCreateView inflates and binds the views,
 * then sets the consent checkbox with sendUiEvents off, so the initial state sends no UI event or
 * close callback. Later key presses on the consent card turn the flag on and flip the checkbox.
 * Each checkbox change goes through onConsentToggled to the SDK, the UI event listener and the
 * host's onClose. Focus changes restyle the consent card and privacy button, and back and some
 * mapped keys are forwarded to the host through onKeyAction.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.OTStyleResources
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.TVUI.adapter.CheckBoxTinter
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIProperty
import com.lansano.otpublishers.headless.cmp.CmpUiDataParser
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDetailData

import org.json.JSONObject

/**
 * TV detail screen for a Google vendor.
 *
 * Displays:
 *  - Vendor name (bound to [vendorDetails]["name"])
 *  - Privacy notice button; Enter opens the QR code bottom sheet
 *  - Consent toggle label + checkbox (persists consent through the SDK)
 */
class GoogleVendorDetailFragment : Fragment(), View.OnKeyListener,
    View.OnFocusChangeListener {

    /**
     * Captured in onCreate; while it is null, onCreateView falls back to a bare inflate and binds
     * no views, so later members touching the lateinit views would fail.
     */
    var fragmentContext: Context? = null

    /**
     * Left null, toggles still send UI events and callbacks but nothing is written to the SDK.
     */
    var otPublishersSdk: OTPublishersHeadlessSDK? = null
    lateinit var tvVendorName: TextView
    lateinit var vendorDetailLyt: RelativeLayout
    lateinit var consentCheckbox: CheckBox
    lateinit var consentToggleLabel: TextView
    lateinit var consentCard: LinearLayout
    lateinit var tvPolicyUrl: Button
    lateinit var nestedScrollView: ScrollView

    /**
     * Fields read are name, id, consentStatus and policyUrl, plus an IS_EMPTY_OBJECT key that
     * hides the details layout.
     */
    var vendorDetails: JSONObject? = null
    var callback: GoogleVendorDetailListener? = null
    var uiEventListener: ActionEventListener? = null
    /**
     * Gates only the UI event and onClose in onConsentToggled, not the SDK update; cleared before
     * the programmatic check in onCreateView, then set by a consent card key press and never
     * cleared again.
     */
    var sendUiEvents = true
    /**
     * Derived from the UI background colour; used as the card background whenever the consent card
     * is not focused.
     */
    var consentCardColor: String? = null

    var uiProperty: OTUIProperty? = null
    var vendorModel: VendorDetailData? = null

    val focusableViews = arrayListOf<View>()


    interface GoogleVendorDetailListener {
        fun onKeyAction(keyCode: Int)
        fun onClose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentContext?.let { ctx ->
            val vendorDetailView = LayoutIds.vendorDetailsTvFragment
            // The inflater is cloned into the custom theme only when StringUtils says one should
            // be used.
            val inflant =
                if (StringUtils.shouldUseCustomTheme(ctx)) {
                    val contextThemeWrapper: Context =
                        ContextThemeWrapper(ctx, OTStyleResources.customTheme)
                    // clone the inflater using the ContextThemeWrapper
                    inflater.cloneInContext(contextThemeWrapper)
                } else {
                    inflater
                }
            val view = inflant.inflate(vendorDetailView, container, false)

            val cmpUiDataParser = CmpUiDataParser(22, ctx)
            // Parsed on each view creation; its privacyNoticeText labels the button and titles the
            // QR sheet.
            vendorModel = cmpUiDataParser.parseVendorListData()
            uiProperty = vendorModel?.uiProperty

            bindViews(view)

            nestedScrollView.isSmoothScrollingEnabled = true
            // Bind vendor name
            tvVendorName.text = vendorDetails?.optString("name")

            // Bind privacy notice button text
            tvPolicyUrl.text = vendorModel?.privacyNoticeText

            // Bind consent toggle label
            consentToggleLabel.text = uiProperty?.consentLabelProperty?.text

            consentCard.visibility = View.VISIBLE

            // The listener is already attached in bindViews, so checking the box here runs
            // onConsentToggled; with the flag off, the SDK is updated but no UI event or close
            // callback is sent. Setting the box to its current state fires nothing.
            sendUiEvents = false
            // optInt gives 0 for a missing key, and without vendor details the value is null; only
            // an exact 1 checks the box.
            val consentStatus = vendorDetails?.optInt("consentStatus")
            consentCheckbox.isChecked = consentStatus == 1
            // The page takes the UI background as is, while the card colour is derived from it;
            // Color.parseColor throws on a string it cannot parse.
            uiProperty?.let { ui ->
                ui.backgroundColor?.let { bg ->
                    consentCardColor = ButtonUIHelper.deriveCardBackgroundColor(bg)
                    vendorDetailLyt.setBackgroundColor(Color.parseColor(bg))
                }
            }
            // Only a non-empty details text colour is applied: it colours the name, the button
            // text, the checkbox tint and label, and sets the card background before the button
            // style goes on.
            pcProperty?.let { pc ->
                pc.detailsTextProperty.textColor?.takeIf { it.isNotEmpty() }?.let { pcBackground ->
                    tvVendorName.setTextColor(Color.parseColor(pcBackground))
                    tvPolicyUrl.setTextColor(Color.parseColor(pcBackground))
                    applyColors(pcBackground, consentCardColor)
                    ButtonUIHelper.applyButtonStyle(tvPolicyUrl, pc.confirmMyChoiceProperty!!, false)
                }
            }

            // Guard against missing vendor details
            if (vendorDetails == null || vendorDetails!!.has("IS_EMPTY_OBJECT") || vendorDetails!!.length() == 0) {
                OTLogger.log("TV", Log.DEBUG, "vendorDetails is empty")
                // This is the id bound to vendorDetailLyt, so that layout is hidden.
                val vendorDetailsCard = view.findViewById<View>(R.id.vd_linearLyt_tv)
                vendorDetailsCard.visibility = View.GONE
            }

            return view
        }
            ?: return inflater.inflate(LayoutIds.vendorDetailsTvFragment, container, false)
    }

    /** Moves focus to the consent card, or to the privacy notice button when it has text. */
    fun requestInitialFocus() {
        // Needs bound views. onCreateView makes the card visible, so the button branch runs only
        // if that visibility changes later; with neither target, focus is left alone.
        if (consentCard.visibility == View.VISIBLE) {
            consentCard.requestFocus()
            return
        }
        if (!StringUtils.isNullOrEmpty(tvPolicyUrl.text.toString())) {
            tvPolicyUrl.requestFocus()
        }
    }

    /** Same target as [requestInitialFocus], focused with a delay and announced to accessibility services. */
    fun requestAccessibilityFocus() {
        val target: View? = if (consentCard.visibility == View.VISIBLE) {
            consentCard
        } else if (!StringUtils.isNullOrEmpty(tvPolicyUrl.text.toString())) {
            tvPolicyUrl
        } else {
            null
        }
        if (target != null) {
            ViewCompat.setAccessibilityLiveRegion(target, 1)
            // After a one second delay the target takes focus and sends both focus events
            // explicitly, so accessibility services move to it.
            target.postDelayed({
                target.requestFocus()
                target.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                target.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
            }, 1000L)
        }
    }

    /**
     * Must run before anything touches the lateinit views; each call appends to focusableViews.
     */
    fun bindViews(view: View) {
        tvVendorName = view.findViewById(R.id.vendor_name_tv)
        focusableViews.add(tvVendorName)

        tvPolicyUrl = view.findViewById(R.id.vendors_privacy_notice_tv)
        focusableViews.add(tvPolicyUrl)

        vendorDetailLyt = view.findViewById(R.id.vd_linearLyt_tv)
        focusableViews.add(vendorDetailLyt)

        consentCard = view.findViewById(R.id.tv_vd_card_consent)
        focusableViews.add(consentCard)

        consentToggleLabel = view.findViewById(R.id.vd_consent_label_tv)
        focusableViews.add(consentToggleLabel)

        consentCheckbox = view.findViewById(R.id.tv_vd_consent_cb)
        focusableViews.add(consentCheckbox)

        nestedScrollView = view.findViewById(R.id.bg_main)
        focusableViews.add(nestedScrollView)

        fragmentContext?.let { ctx ->
            val accessibilityManager =
                ctx.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            if (accessibilityManager.isEnabled) {
                val uiModeManager = ctx.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                // The overrides are skipped only on an Amazon device in TV mode; otherwise, with
                // accessibility on, every bound view moves right to closeBtn and left to
                // ot_vl_back.
                if (uiModeManager.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION || !Build.MANUFACTURER.equals("Amazon", ignoreCase = true)) {
                    for (view in focusableViews){
                        view.nextFocusRightId = R.id.closeBtn
                    }
                    for (view in focusableViews){
                        view.nextFocusLeftId = R.id.ot_vl_back
                    }
                }
            }
        }

        // Attached before onCreateView sets the initial checked state, which is why that step
        // clears sendUiEvents first.
        consentCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
            onConsentToggled(buttonView, isChecked)
        }

        consentCard.setOnKeyListener(this)
        consentCard.onFocusChangeListener = this

        tvPolicyUrl.setOnKeyListener(this)
        tvPolicyUrl.onFocusChangeListener = this

        // Hide the views this screen does not use.
        view.findViewById<View>(R.id.angleVendorNoticeUrl).visibility = View.GONE
        view.findViewById<View>(R.id.angleVendorNoticeLabel).visibility = View.GONE
        view.findViewById<View>(R.id.labelsRecyclerView).visibility = View.GONE
        view.findViewById<View>(R.id.cookiePolicyUrl).visibility = View.GONE

        // Pointing down at itself keeps focus on the button; the card's up id below does the same
        // for the card.
        tvPolicyUrl.setNextFocusDownId(R.id.vendors_privacy_notice_tv)

        consentCard.setNextFocusUpId(R.id.tv_vd_card_consent)
    }

    private fun onConsentToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        // Trimming drops spaces and control characters. An id that ends up empty skips both the
        // SDK update and the UI event; onClose still runs for a user toggle.
        val vendorId = vendorDetails?.optString("id")?.trim { it <= ' ' }
        if (!vendorId.isNullOrEmpty()) {
            // Written under the google group whatever sendUiEvents holds.
            otPublishersSdk?.updateVendorConsent(
                "google",
                vendorId,
                isChecked
            )
            if (sendUiEvents) {
                // Carries the trimmed id and status 1 when checked, 0 otherwise; a missing
                // listener only logs.
                UIEvent(15).apply {
                    id = vendorId
                    status = if (isChecked) 1 else 0
                }.also {
                    if (uiEventListener != null) {
                        uiEventListener?.onActionEvent(it)
                    } else {
                        OTLogger.log(
                            "OneTrust",
                            Log.ERROR,
                            "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
                        )
                    }
                }
            }
        }

        // Runs on user toggles, including those with no usable vendor id, but not on the one set
        // programmatically in onCreateView.
        if (sendUiEvents) {
            callback?.onClose()
        }
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // A null shared property leaves these colours null, and applyColors skips null values.
        val buttonProperty = pcProperty?.confirmMyChoiceProperty

        when (view.id) {
            R.id.tv_vd_card_consent -> {
                if (hasFocus) {
                    // Focused, the card borrows the confirm button's focus colours; on blur it
                    // returns to the details text colour and consentCardColor.
                    applyColors(buttonProperty?.focusTextColor, buttonProperty?.focusBackgroundColor)
                } else {
                    applyColors(pcProperty?.detailsTextProperty?.textColor, consentCardColor)
                }
            }
        }

        when (view.id) {
            R.id.vendors_privacy_notice_tv -> {
                ButtonUIHelper.applyButtonStyle(tvPolicyUrl, buttonProperty, hasFocus)
            }
        }
    }

    /**
     * Keys are normalised through ButtonUIHelper.mapKeyCode. The consent card and privacy button
     * checks run first, then back and the mapped 24 and 22 codes go to the host, and anything else
     * returns false so default navigation runs.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (v.id == R.id.tv_vd_card_consent) {
            if (ButtonUIHelper.mapKeyCode(
                    keyCode,
                    event
                ) == 21
            ) {
                // Setting the flag before the flip makes this toggle send the UI event and
                // onClose; nothing returns here, so the key still passes through the checks below.
                sendUiEvents = true
                consentCheckbox.isChecked = !consentCheckbox.isChecked
            }
        }

        if (v.id == R.id.vendors_privacy_notice_tv) {
            if (ButtonUIHelper.mapKeyCode(
                    keyCode,
                    event
                ) == 21
            ) {
                // The QR sheet reads currentConfig from a static field, which is set just before
                // show. A vendor without a "policyUrl" key yields an empty string, mapped to null.
                val policyUrl = vendorDetails?.optString("policyUrl")?.takeIf { it.isNotEmpty() }
                val currentTitle = vendorModel?.privacyNoticeText
                // Built with a fixed argument and tag; the key is consumed once the sheet is
                // shown.
                QrCodeBottomSheetFragment().apply {
                    arguments = bundleOf("OTTVQrCode" to "QRCode")
                    this.policyUrl = policyUrl
                    dialogTitle = currentTitle
                }.also {
                    QrCodeBottomSheetFragment.currentConfig = pcProperty
                    it.show(childFragmentManager, "QRCode")
                }

                return true
            }
        }

        // Back counts only on release, so its press falls through and returns false unless
        // mapKeyCode maps it to 24 or 22.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            callback?.onKeyAction(24)
            return true
        }
        if (ButtonUIHelper.mapKeyCode(keyCode, event) == 24) {
            callback?.onKeyAction(24)
            return true
        }
        if (ButtonUIHelper.mapKeyCode(keyCode, event) == 22) {
            callback?.onKeyAction(22)
            return true
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Accessibility wiring is added only when a service is enabled; with no context the check
        // is skipped and the wiring is added anyway.
        fragmentContext?.let {
            val a11yManager =
                it.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            if (!a11yManager.isEnabled) {
                return
            }
        }
        consentToggleLabel.labelFor = consentCheckbox.id
        tvPolicyUrl.accessibilityDelegate = OpenQrCodeAccessibilityDelegate(this)
        consentCard.accessibilityDelegate =
            ConsentCheckboxAccessibilityDelegate2(this)
    }

    /**
     * Null or empty arguments are skipped independently, so one call can change only the
     * foreground or only the card background.
     */
    fun applyColors(color: String?, backgroundColor: String?) {
        if (!color.isNullOrEmpty()) {
            // Checked and default states get the same colour, matched by index with colorValues,
            // so the tint does not change with the checkbox state.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(
                    // Default false
                )
            )
            val colorValues = intArrayOf(
                Color.parseColor(color),
                Color.parseColor(color)
            )
            CheckBoxTinter.applyTint(arrayOf(*states), colorValues, consentCheckbox)
            consentToggleLabel.setTextColor(Color.parseColor(color))
        }
        if (!backgroundColor.isNullOrEmpty()) {
            consentCard.setBackgroundColor(Color.parseColor(backgroundColor))
        }
    }

    companion object {
        /**
         * Static and shared by every instance; it is read at view creation, on focus changes and
         * when the QR sheet opens, so it must be set before those run.
         */
        @JvmField
        var pcProperty: ConsentUIProperty? = ConsentUIProperty()

    }
}
