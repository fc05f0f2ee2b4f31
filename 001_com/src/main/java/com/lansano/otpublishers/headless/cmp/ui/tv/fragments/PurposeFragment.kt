package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OtListProperty
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import org.json.JSONObject

/**
 * The TV SDK list's detail pane: the SDK's name and description and its consent, one checkbox, or
 * an on and an off box when the preference center names those states.
 */
class PurposeFragment : Fragment(), View.OnKeyListener {
    /** The SDK list: 24 moves back to the list, 22 on to its buttons; focus entering the pane. */
    interface Listener {
        fun onDetailActionHandled(buttonID: Int)
        fun resetFocusToButtons()
    }

    var listener: Listener? = null
    var sdkDetails: JSONObject? = null
    var eventListener: ActionEventListener? = null
    var sdk: OTPublishersHeadlessSDK? = null
    var fragmentContext: Context? = null
    /** One consent checkbox; else the on and off boxes. */
    var consentMode = true
    /** Whether the off box flips freely instead of acting as the pair's other half. */
    var shouldToggleOff = false

    lateinit var consentCheckBox: CheckBox
    lateinit var onCheckBox: CheckBox
    lateinit var offCheckBox: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentContext = context
        consentMode = listProperty?.activeText.isNullOrEmpty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ot_tv_sdk_detail, container, false)
        val textColor = ColorParser.parseColorOrDefault(Color.WHITE, pcProperty?.titleProperty?.textColor)
        view.findViewById<TextView>(R.id.ot_tv_sdk_detail_name).apply {
            text = sdkDetails?.optString("name")
            setTextColor(textColor)
        }
        view.findViewById<TextView>(R.id.ot_tv_sdk_detail_description).apply {
            text = sdkDetails?.optString("description")
            setTextColor(textColor)
        }
        consentCheckBox = view.findViewById(R.id.ot_tv_sdk_consent_cb)
        onCheckBox = view.findViewById(R.id.ot_tv_sdk_on_cb)
        offCheckBox = view.findViewById(R.id.ot_tv_sdk_off_cb)
        consentCheckBox.text = pcProperty?.consentText
        onCheckBox.text = listProperty?.activeText
        offCheckBox.text = listProperty?.inActiveText
        consentCheckBox.visibility = if (consentMode) View.VISIBLE else View.GONE
        onCheckBox.visibility = if (consentMode) View.GONE else View.VISIBLE
        offCheckBox.visibility = onCheckBox.visibility
        refresh()
        listOf(consentCheckBox, onCheckBox, offCheckBox).forEach {
            it.setOnKeyListener(this)
            it.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) listener?.resetFocusToButtons() }
        }
        consentCheckBox.accessibilityDelegate = ConsentToggleDelegate(this)
        onCheckBox.accessibilityDelegate = ConsentToggleDelegate(this)
        offCheckBox.accessibilityDelegate = OffCheckBoxAccessibilityDelegate(this)
        return view
    }

    /** The SDK's consent, held by the SDK until the consent is saved. */
    fun updateConsent(consent: Boolean) {
        sdk?.updateSDKConsentStatus(sdkDetails?.optString("sdkId").orEmpty(), consent)
    }

    /** Shows the SDK's consent as the SDK holds it. */
    fun refresh() {
        val consent = sdk?.getSDKConsentStatusLocal(sdkDetails?.optString("sdkId").orEmpty()) == 1
        consentCheckBox.isChecked = consent
        onCheckBox.isChecked = consent
        offCheckBox.isChecked = !consent
    }

    /** Focus back on the pane's consent control. */
    fun focusLast() {
        (if (consentMode) consentCheckBox else onCheckBox).requestFocus()
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        when (ButtonUIHelper.mapKeyCode(keyCode, event)) {
            21 -> {
                when {
                    v == consentCheckBox -> updateConsent(!consentCheckBox.isChecked)
                    v == onCheckBox -> updateConsent(true)
                    shouldToggleOff -> offCheckBox.isChecked = !offCheckBox.isChecked
                    else -> updateConsent(false)
                }
                if (v != offCheckBox || !shouldToggleOff) refresh()
            }
            24, 22 -> listener?.onDetailActionHandled(ButtonUIHelper.mapKeyCode(keyCode, event))
            else -> return false
        }
        return true
    }

    companion object {
        /** The preference center's styling and the SDK list's texts, set by the list before it shows an SDK. */
        @JvmField
        var pcProperty: ConsentUIProperty? = null

        @JvmField
        var listProperty: OtListProperty? = null
    }
}
