package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.tv.TvCmpHelper

/**
 * The TV preference center, the container's page 1: the stored preference center's title and its
 * Allow All, Reject All and Confirm buttons, whose select key hands the container its saving
 * action (21, 22, 14).
 */
class PreferenceCenterFragment : Fragment() {
    /** The container's side: its actions, and the SDK and vendor lists it opens over this page. */
    interface ActionListener {
        fun onAction(actionType: Int)
        fun onShowSdkList(purposes: ArrayList<*>)
        fun onPurposeMapSaved(purposeMap: HashMap<*, *>)
    }

    var eventListener: ActionEventListener? = null
    var actionListener: ActionListener? = null
    var sdk: OTPublishersHeadlessSDK? = null

    lateinit var confirmButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ot_tv_pc, container, false)
        val property = TvCmpHelper.getPcDataModel(requireContext())?.consentUIProperty
        confirmButton = view.findViewById(R.id.tv_btn_confirm)
        val buttons = mapOf(
            view.findViewById<Button>(R.id.tv_btn_accept_pc) to (21 to property?.acceptAllButton),
            view.findViewById<Button>(R.id.tv_btn_reject_pc) to (22 to property?.rejectAllButton),
            confirmButton to (14 to property?.savePreferencesButton),
        )
        for ((button, action) in buttons) {
            action.second?.let { ButtonUIHelper.applyButtonStyle(button, it) }
            button.setOnFocusChangeListener { _, hasFocus -> ButtonUIHelper.applyButtonStyle(button, action.second, hasFocus) }
            button.setOnKeyListener { _, keyCode, event ->
                val select = ButtonUIHelper.mapKeyCode(keyCode, event) == 21
                if (select) actionListener?.onAction(action.first)
                select
            }
        }
        view.findViewById<TextView>(R.id.ot_pc_tv_title).text = property?.summaryTitle?.text
        view.setBackgroundColor(ColorParser.parseColorOrDefault(0, property?.backgroundColor))
        return view
    }
}
