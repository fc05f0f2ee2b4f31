/*
 * Shows one IAB vendor beside the TV vendor list and lets the remote change its consent and
 * legitimate interest. The list sets vendorJson, the SDK, listener and the static
 * consentUIProperty before the view is built. onCreateView then fills texts, sets the stored
 * checkbox states and attaches listeners. In onKey, select on a card flips its checkbox and the
 * check listener takes it from there; select on a link opens a QR sheet; codes 22 and 24 go to the
 * list.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.cmp.CmpUiDataParser
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.PurposeAdapter
import org.json.JSONArray
import org.json.JSONObject

/**
 * TV details of an IAB vendor beside the vendor list: its name, privacy-policy and
 * legitimate-interest-claim links (shown as QR codes), its purposes, and its consent and
 * legitimate-interest checkboxes, which k stores in the SDK.
 */
class IabVendorDetailFragment : Fragment(), View.OnKeyListener {
    /** The vendor list: 24 moves back to the list, 22 on to its buttons. */
    interface IabVendorDetailListener {
        /**
         * Receives only 22 or 24, after onKey has already consumed the key.
         */
        fun onKeyAction(keyCode: Int)
    }

    /**
     * Captured in onCreate. While it is null, onCreateView parses no texts and builds no purpose
     * adapter.
     */
    var fragmentContext: Context? = null
    var listener: IabVendorDetailListener? = null
    var otPublishersHeadlessSDK: OTPublishersHeadlessSDK? = null
    var eventListener: ActionEventListener? = null
    /** The vendor from the SDK's IAB list. */
    var vendorJson: JSONObject? = null
    /** Set before the user flips a checkbox, so k reports that change as a UI event. */
    var consentChanged = false
    var legIntChanged = false

    /**
     * Assigned in onCreateView. Reading these views earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var consentCheckbox: CheckBox
    lateinit var legIntCheckbox: CheckBox
    private lateinit var consentCard: LinearLayout
    private lateinit var legIntCard: LinearLayout
    private lateinit var policyButton: Button
    private lateinit var legIntClaimButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutIds.vendorDetailsTvFragment, container, false)
        // A missing vendor becomes an empty object. The name is then blank, the
        // legitimate-interest card is hidden and both boxes start unchecked.
        val vendor = vendorJson ?: JSONObject()
        val texts = fragmentContext?.let { CmpUiDataParser(22, it).parseVendorListData() }
        val textColor = consentUIProperty?.detailsTextProperty?.textColor
        // The background changes only when a color is configured, with black passed as the
        // parser's fallback.
        consentUIProperty?.backgroundColor?.let { view.setBackgroundColor(ColorParser.parseColorOrDefault(Color.BLACK, it)) }

        view.findViewById<TextView>(R.id.vendor_name_tv).text = vendor.optString("name")
        policyButton = view.findViewById(R.id.vendors_privacy_notice_tv)
        policyButton.text = texts?.privacyNoticeText
        legIntClaimButton = view.findViewById(R.id.vendors_leg_int_claim_tv)
        legIntClaimButton.text = texts?.legIntClaimText
        consentCard = view.findViewById(R.id.tv_vd_card_consent)
        consentCheckbox = view.findViewById(R.id.tv_vd_consent_cb)
        view.findViewById<TextView>(R.id.vd_consent_label_tv).text = texts?.uiProperty?.consentToggleProperty?.text
        legIntCard = view.findViewById(R.id.tv_vd_card_leg_int)
        legIntCheckbox = view.findViewById(R.id.tv_vd_leg_int_cb)
        view.findViewById<TextView>(R.id.vd_leg_int_label_tv).text = texts?.uiProperty?.legIntToggleProperty?.text
        consentUIProperty?.confirmMyChoiceProperty?.let {
            ButtonUIHelper.applyButtonStyle(policyButton, it, false)
            ButtonUIHelper.applyButtonStyle(legIntClaimButton, it, false)
        }

        // The card and the claim link both need legIntPurposes to be a non-empty array. A missing
        // array counts as empty.
        val hasLegInt = (vendor.optJSONArray("legIntPurposes")?.length() ?: 0) > 0
        legIntCard.visibility = if (hasLegInt) View.VISIBLE else View.GONE
        legIntClaimButton.visibility = if (hasLegInt) View.VISIBLE else View.GONE
        // The stored states are set before the listeners, so only the user's flips reach the SDK.
        consentCheckbox.isChecked = vendor.optInt("consentStatus") == 1
        legIntCheckbox.isChecked = vendor.optInt("legIntStatus") == 1
        consentCheckbox.setOnCheckedChangeListener(k(this, 0))
        legIntCheckbox.setOnCheckedChangeListener(k(this, 1))

        view.findViewById<RecyclerView>(R.id.labelsRecyclerView).apply {
            layoutManager = LinearLayoutManager(fragmentContext)
            // The SDK gives the vendor's purposes with their names.
            adapter = fragmentContext?.let { PurposeAdapter(it, textColor ?: "#FFFFFF", vendor.optJSONArray("purposes") ?: JSONArray()) }
        }
        // Keys are handled on the cards and link buttons, not on the checkboxes, so onKey compares
        // against these four views.
        listOf(consentCard, legIntCard, policyButton, legIntClaimButton).forEach { it.setOnKeyListener(this) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, which initialises the lateinit views used here.
        consentCard.accessibilityDelegate = ConsentCheckboxAccessibilityDelegate(this)
        legIntCard.accessibilityDelegate = LegIntCheckboxAccessibilityDelegate(this)
        policyButton.accessibilityDelegate = PrivacyPolicyAccessibilityDelegate(this)
        legIntClaimButton.accessibilityDelegate = LegIntClaimAccessibilityDelegate(this)
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        val action = ButtonUIHelper.mapKeyCode(keyCode, event)
        // Select is consumed on every registered view. On a card, the changed flag is set before
        // the flip so the check listener fired by isChecked sees it.
        if (action == 21) {
            when (v) {
                consentCard -> {
                    consentChanged = true
                    consentCheckbox.isChecked = !consentCheckbox.isChecked
                }
                legIntCard -> {
                    legIntChanged = true
                    legIntCheckbox.isChecked = !legIntCheckbox.isChecked
                }
                // The URL comes from the vendor's urls object, with policyUrl as the fallback. A
                // missing urls object gives null.
                policyButton -> openPolicy(vendorJson?.optJSONObject("urls")?.optString("privacy"), vendorJson?.optString("policyUrl"))
                legIntClaimButton -> openLegIntClaim(vendorJson?.optJSONObject("urls")?.optString("legIntClaim"), vendorJson?.optString("policyUrl"))
            }
            return true
        }
        // These codes are consumed even when listener is null.
        if (action == 24 || action == 22) {
            listener?.onKeyAction(action)
            return true
        }
        return false
    }

    /** The vendor's privacy policy as a QR code ([vendorUrl] when the vendor names no privacy URL). */
    fun openPolicy(privacyUrl: String?, vendorUrl: String?) = showQrCode(privacyUrl, vendorUrl, policyButton.text.toString())

    /**
     * Works like openPolicy, but for the legitimate-interest claim URL and titled with the claim
     * button's text.
     */
    fun openLegIntClaim(legIntClaimUrl: String?, vendorUrl: String?) = showQrCode(legIntClaimUrl, vendorUrl, legIntClaimButton.text.toString())

    private fun showQrCode(url: String?, fallbackUrl: String?, title: String) {
        QrCodeBottomSheetFragment().apply {
            arguments = bundleOf("OTTVQrCode" to "QRCode")
            // A null or empty URL falls back to fallbackUrl, which may itself be empty. Example:
            // url "" and a set fallbackUrl gives fallbackUrl.
            policyUrl = if (url.isNullOrEmpty()) fallbackUrl else url
            dialogTitle = title
        }.also {
            // The sheet reads its styling from the static currentConfig, so it is set just before
            // show. The sheet is hosted by this fragment's child manager.
            QrCodeBottomSheetFragment.currentConfig = consentUIProperty
            it.show(childFragmentManager, "QRCode")
        }
    }

    /** Focus on the consent checkbox, as the list hands it on. */
    fun restoreFocus() {
        // This class never hides the consent card, so it is a valid target once the view exists.
        consentCard.requestFocus()
    }

    fun forwardFocus() = restoreFocus()

    /**
     * Static, so every instance shares it, and whichever value was set last applies to the next
     * vendor built.
     */
    companion object {
        /** The preference center's styling, set by the vendor list before it shows a vendor. */
        @JvmField
        var consentUIProperty: ConsentUIProperty? = null
    }
}
