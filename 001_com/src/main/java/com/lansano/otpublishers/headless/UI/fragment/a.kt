/*
 * Builds a dialog from the stored universal consent data: it loads that data in onCreateView,
 * fills the title and description, and wires the confirm and decline buttons through one local
 * helper. Each answer only logs the button's text and closes the dialog; nothing else is done with
 * the answer here.
 */
package com.lansano.otpublishers.headless.UI.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTConsentUICallback
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.cmp.CmpUiDataBuilder

/**
 * The age gate (CmpUtils.showAgeGate, tag OT_AGE_GATE): the universal consent data's age gate
 * title and question with its two answers, each of which closes the gate. k_2 is the app's
 * configuration, n its callback.
 */
class a : DialogFragment() {
    @JvmField var k_2: OTConfiguration? = null
    @JvmField var n: OTConsentUICallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = UIHelper.inflateView(requireContext(), inflater, container, R.layout.ot_age_gate)
        // Loaded again each time the view is created, so a recreated dialog reads the current
        // stored data.
        val data = CmpUiDataBuilder.loadUcpData(requireContext())
        view.findViewById<TextView>(R.id.age_gate_title).text = data.ageGateTitle
        view.findViewById<TextView>(R.id.age_gate_description).text = data.ageGateDescription
        fun answer(id: Int, text: String?) = view.findViewById<Button>(id).also { button ->
            if (!text.isNullOrEmpty()) button.text = text
            button.setOnClickListener {
                // The text is read at click time, so the log shows the data's label or, failing
                // that, the layout's.
                OTLogger.log("OTCMP", 4, "Age gate answered: ${button.text}")
                dismiss()
            }
        }
        answer(R.id.btn_age_gate_confirm, data.ageGateConfirm)
        answer(R.id.btn_age_gate_decline, data.ageGateDecline)
        return view
    }
}
