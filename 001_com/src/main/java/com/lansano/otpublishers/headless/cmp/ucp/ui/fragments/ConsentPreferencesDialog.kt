/*
 * Shows the consent preference center as a bottom-sheet dialog fragment. onCreate builds the
 * headless SDK and takes its UCP handler, so both exist before onCreateView runs. onCreateView
 * then inflates the layout, fills it from the data CmpUiDataParser returns and gives the purposes
 * to ConsentPreferencesAdapter. onCreateDialog adds a show listener that styles the sheet and
 * turns off cancelling. The sheet closes through dismiss() from the save button, the close button,
 * a released back key or onDismissSignal(1).
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.ColorIds
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.OTStyleResources
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.StringIds
import com.lansano.otpublishers.headless.Internal.Helper.UcpHandler
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.PreferenceCenterListener
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.UcpData
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.cmp.CmpUiDataParser
import com.lansano.otpublishers.headless.cmp.ucp.ui.adapters.ConsentPreferencesAdapter

/**
 * Acts as its own click listener for the save and close buttons, and as the
 * PreferenceCenterListener passed to the adapter.
 */
class ConsentPreferencesDialog : BottomSheetDialogFragment(), View.OnClickListener, PreferenceCenterListener {

    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * This field hides Fragment.getContext(), so both onCreate and onCreateView read it again from
     * super.
     */
    private var context: Context? = null
    /**
     * Built in onCreate only while null; with the retained instance, an SDK that already exists is
     * reused.
     */
    private var headlessSdk: OTPublishersHeadlessSDK? = null
    private var uiProperty: UcpData? = null

    /**
     * Serves only as a flag: each styling call goes through static UIHelper methods, and runs only
     * when this field is not null.
     */
    private var uiHelper : UIHelper? = null
    private var ucpHandler: UcpHandler? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var title : TextView
    private lateinit var headerDivider : View
    private lateinit var saveConsentButton :Button
    private lateinit var mainText :TextView
    private lateinit var mainInfoText: TextView
    private lateinit var closeButton: ImageView
    private lateinit var poweredByLogo: TextView

    private fun onDialogShow(di: DialogInterface) {
        // BottomSheetDialogFragment creates a BottomSheetDialog, so the cast holds for dialogs
        // from onCreateDialog.
        bottomSheetDialog = di as BottomSheetDialog
        if (this.uiHelper != null) UIHelper.applyBottomSheetStyle(activity, bottomSheetDialog)

        //makes bottomSheet not dismissible
        bottomSheetDialog?.setCancelable(false)
        bottomSheetDialog?.setCanceledOnTouchOutside(false)
        //consumes key inputs and dismisses the dialog on back press
        bottomSheetDialog?.setOnKeyListener { dialogInterface, keyCode, event -> onKeyDismiss(dialogInterface, keyCode, event) }
    }
    private fun onCloseClicked(view: View) = dismiss()

    /**
     * Returns true for every key, so no key reaches the default handling. Back dismisses only on
     * ACTION_UP, so one press that sends both down and up calls dismiss() once.
     */
    private fun onKeyDismiss(di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            dismiss()
        }
        return true
    }

    override fun onDismissSignal(source: Int) {
        // Any other source, such as DEFAULT_STATE 0, leaves the dialog open.
        if (source == 1) dismiss()
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.btn_save_consent_preferences -> {
                // Throws if onCreate had no context, because headlessSdk then stays null.
                headlessSdk!!.saveConsent("UC Preference Center - Confirm")
                dismiss()
            }
            R.id.close_cp -> dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        context = super.getContext()
        var layoutInflater = inflater
        if(context != null) {

            // When theming is enabled, the inflater is cloned with the SDK theme so the inflated
            // views use its styles.
            if (context?.let { StringUtils.isThemeEnabled(it) } == true) {
                layoutInflater = inflater.cloneInContext(ContextThemeWrapper(context!!, OTStyleResources.THEME))
            }
            val view = layoutInflater.inflate(LayoutIds.UC_PURPOSES, container, false)
            UIHelper.applyTheme(context!!, null)
            bindViews(view)

            saveConsentButton.setOnClickListener(this)
            // A view keeps one click listener, so this replaces the lambda set in bindViews; both
            // paths end in dismiss().
            closeButton.setOnClickListener(this)

            uiProperty = CmpUiDataParser.parseUcpData(context!!)
            title.text = uiProperty?.title
            title.setTextColor(Color.DKGRAY)

            val mainTextProperty = uiProperty?.mainText
            // Case-insensitive, so "TRUE" shows the text, while a null property or any other value
            // hides it.
            if (mainTextProperty != null && "true".equals(mainTextProperty.visible, ignoreCase = true)) {
                mainText.visibility = View.VISIBLE
            } else { mainText.visibility = View.GONE }

            mainText.setTextColor(Color.DKGRAY)
            if (uiHelper !=null)
                UIHelper.applyTextStyle(context!!, mainText, mainTextProperty?.fontStyle)

            val mainInfoTextProperty = uiProperty?.mainInfoText
            if (mainInfoTextProperty != null && "true".equals(mainInfoTextProperty.visible, ignoreCase = true)) {
                mainInfoText.visibility = View.VISIBLE
            } else { mainInfoText.visibility = View.GONE }

            mainInfoText.setTextColor(Color.DKGRAY)
            if (uiHelper !=null)
                UIHelper.applyTextStyle(context!!, mainInfoText, mainInfoTextProperty?.fontStyle)

            // A null showPoweredBy counts as false and hides the label.
            poweredByLogo.visibility = if (uiProperty?.showPoweredBy == true) View.VISIBLE else View.GONE
            poweredByLogo.text = requireContext().getString(StringIds.POWERED_BY)

            val purposes = uiProperty?.purposes
            // The divider hides only for a list that is present but empty; a null list leaves it
            // visible.
            if (purposes != null && purposes.isEmpty()){
                headerDivider.visibility = View.GONE
            }
            val consentPreferencesAdapter =
                ucpHandler?.let { ConsentPreferencesAdapter(context!!, uiProperty, this, it) }

            recyclerView.adapter = consentPreferencesAdapter

            // setting color programmatically
            saveConsentButton.background.setTint(resources.getColor(ColorIds.BUTTON_BACKGROUND))
            saveConsentButton.setTextColor(resources.getColor(ColorIds.BUTTON_TEXT))
            saveConsentButton.setText("Save My Choices")
            return view
        }
        // Without a context the layout is inflated but nothing is bound, so the lateinit views
        // stay unset.
        return layoutInflater.inflate(LayoutIds.UC_PURPOSES, container, false)
    }

    private fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.consent_preferences_list)
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        title = view.findViewById(R.id.title)
        saveConsentButton = view.findViewById(R.id.btn_save_consent_preferences)
        mainText = view.findViewById(R.id.consent_preferences_title)
        mainInfoText = view.findViewById(R.id.consent_preferences_description)
        closeButton = view.findViewById(R.id.close_cp)
        headerDivider = view.findViewById(R.id.header_rv_divider)
        closeButton.setOnClickListener { it1 -> onCloseClicked(it1) }
        poweredByLogo = view.findViewById(R.id.view_powered_by_logo)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Styles the sheet again after a configuration change such as rotation; before the first
        // show bottomSheetDialog is still null.
        if (uiHelper != null) UIHelper.applyBottomSheetStyle(activity, bottomSheetDialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment, with its SDK and handler, across activity recreation.
        retainInstance = true
        context = super.getContext()
        if (context != null && headlessSdk == null) {
            headlessSdk = OTPublishersHeadlessSDK(context!!)
        }
        ucpHandler = headlessSdk?.getUcpHandler()
        uiHelper = UIHelper()

        MobileDataUtils.logScreen(this, activity, "OT_UC_PURPOSES")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet is styled and locked in the show callback, which runs only once the dialog is
        // shown.
        dialog.setOnShowListener { it -> onDialogShow(it) }
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Differs from the dismiss source 1 that onDismissSignal acts on.
         */
        const val DEFAULT_STATE = 0
    }
}
