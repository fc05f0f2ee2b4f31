/*
 * Shows a vendor's policy URL as a QR code in a bottom sheet docked to the end edge of the screen,
 * with a title, a back button and colours taken from a shared ConsentUIProperty. Callers set
 * policyUrl, dialogTitle and the companion currentConfig before showing it, because onCreateView
 * reads them through bindViews. onCreateDialog wires show and key listeners, onCreateView inflates
 * and binds, onViewCreated adds TalkBack focus wiring and an announcement on one TV manufacturer,
 * and onStart sizes and tints the window. The sheet closes through its back button or the centre
 * D-pad key, never by cancel or outside touch.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Dimens
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.OTStyleResources
import com.lansano.otpublishers.headless.ResourceIds
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.UI.Helper.TVUtils
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.TVUI.adapter.AccessibilityServiceHelper
import com.lansano.otpublishers.headless.UI.TVUI.adapter.SystemServiceHelper
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.accessibility.AccessibilityAnnouncer
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.qrcode.OTQRCodeUtils

class QrCodeBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * Assigned in bindViews; reading these before they are bound throws.
     */
    lateinit var qrLayout: LinearLayout
    lateinit var linearLayout: LinearLayout
    lateinit var subGrpBack: ImageButton
    var policyUrl: String? = null
    var dialogTitle: String? = null
    /**
     * Captured in onCreate and used as the gate for view binding and accessibility setup; when it
     * is null, onCreateView inflates the layout unbound.
     */
    var fragmentContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the base sheet theme; onCreateView may still inflate with the accessible theme.
        setStyle(STYLE_NORMAL, OTStyleResources.VENDOR_LIST_BOTTOM_SHEET_THEME)
        fragmentContext = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { dialogInterface ->
            run {
                val bottomSheetDialog = dialogInterface as BottomSheetDialog
                // The extra bottom-sheet setup runs only when the named flag is set for the
                // activity.
                if (MobileDataUtils.isFlagSet(activity, "OT_PConCreateDialog")) {
                    UIHelper.setupBottomSheetDialog(
                            requireActivity(),
                            bottomSheetDialog
                    )
                }

                // With cancel and outside-touch disabled, the sheet closes only through the key
                // listener or the back button.
                bottomSheetDialog.setCancelable(false)
                bottomSheetDialog.setCanceledOnTouchOutside(false)

                // A null or empty title leaves the dialog title unset.
                if (!StringUtils.isNullOrEmpty(dialogTitle)) {
                    bottomSheetDialog.setTitle(dialogTitle)
                }
            }
        }

        dialog.setOnKeyListener { dialogInterface, i, keyEvent ->
            if (keyEvent != null && TVUtils.resolveKeyCode(i, keyEvent) == KeyEvent.KEYCODE_DPAD_CENTER) {
                dismiss()
                true
            } else false
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var layoutInflater = inflater
        // Without a context, the layout is inflated, but no views are bound and no click listener
        // is attached.
        fragmentContext?.let {
            val layout = LayoutIds.vendor_qrcode
            // When the theme check passes, the inflater is cloned with the accessible theme so the
            // layout inflates with those styles.
            if (StringUtils.shouldApplyTheme(it)) {
                layoutInflater = inflater.cloneInContext(ContextThemeWrapper(it, OTStyleResources.ACCESSIBLE_VENDOR_LIST_BOTTOM_SHEET_THEME))
            }
            val view = layoutInflater.inflate(layout, container, false)
            // Must run before the listener below, since it assigns subGrpBack.
            bindViews(view)
            // Apply listeners
            subGrpBack.setOnClickListener { onBackClicked(it) }
            return view
        }
        return layoutInflater.inflate(LayoutIds.vendor_qrcode, container, false)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // Does nothing if the dialog or its window is not available yet.
        dialog?.window?.let { window ->
            val params = window.attributes
            params.gravity = Gravity.END
            // The sheet is pinned to the end edge at a fixed width and the full screen height.
            params.width = resources.getDimensionPixelSize(Dimens.qrcode_dialog_width)
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = params

            // Transition animation
            window.setWindowAnimations(OTStyleResources.ACCESSIBLE_VENDOR_LIST_SLIDE_FADE_ANIMATION)

            // The window backdrop uses a lighter variant of the config colour, and falls back to
            // black if that result cannot be parsed.
            currentConfig?.backgroundColor?.let { bgColor ->
                val lighterBg = TVUtils.getLighterColor(bgColor)
                window.decorView.setBackgroundColor(
                    ColorParser.parseColorOrDefault(Color.BLACK, lighterBg)
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentContext?.let {
            // The cast throws if the helper returns anything other than an AccessibilityManager.
            val am = AccessibilityServiceHelper.getSystemService(it, "context", it, "context", "accessibility") as AccessibilityManager

            // The focus and announcement setup below applies only while accessibility is enabled,
            // on a television UI mode device from one manufacturer.
            if (am.isEnabled) {
                val uiModeManager = SystemServiceHelper.getSystemService(
                    it, "context", "uimode",
                    "null cannot be cast to non-null type android.app.UiModeManager"
                ) as UiModeManager

                if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                    Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
                ) {
                    // Move focus forward from Back Button (for TalkBack)
                    subGrpBack.nextFocusDownId = qrLayout.id

                    // Making the QR area focusable lets TalkBack move onto it after the back
                    // button.
                    qrLayout.isFocusableInTouchMode = true
                    qrLayout.isFocusable = true

                    // Example: the title "Vendor A" and the announcement "Scan" yield "Vendor A.
                    // Scan".
                    val announcement = "$dialogTitle. ${TvDataUtils.getInstance().uiProperties.qrCodeAnnouncement}"
                    AccessibilityAnnouncer.announceWithDelay(it, announcement)
                }
            }
        }
    }

    fun bindViews(view: View) {
        linearLayout = view.findViewById(ResourceIds.vendor_qrcode_tv_layout)
        qrLayout = view.findViewById(ResourceIds.ot_tv_qrcode_layout)
        val titleTextView = view.findViewById<TextView>(ResourceIds.ot_vl_tv_header_title_qrcode)
        val qrImageView = view.findViewById<ImageView>(ResourceIds.ot_tv_qrcode_img_qrcode)
        subGrpBack = view.findViewById(ResourceIds.tv_qrcode_back)

        // Set title
        titleTextView.text = dialogTitle
        // The confirmMyChoiceProperty colours style the back button, and the title text colour is
        // also used for the button text and the QR foreground.
        val buttonProperty = currentConfig?.confirmMyChoiceProperty
        val bgColor = buttonProperty?.backgroundColor
        val primaryTextColor = currentConfig?.titleTextProperty?.textColor

        // Apply layout background color
        if (!StringUtils.isNullOrEmpty(bgColor)) {
            // Only null or empty values are skipped; Color.parseColor throws on a malformed
            // non-empty string.
            linearLayout.setBackgroundColor(Color.parseColor(bgColor))
        }

        // Apply text colors
        if (!StringUtils.isNullOrEmpty(primaryTextColor)) {
            titleTextView.setTextColor(Color.parseColor(primaryTextColor))
        }

        // The QR is drawn with a transparent background and the title colour; with no activity or
        // no URL, the image stays empty.
        activity?.let { context ->
            policyUrl?.let { url ->
                OTQRCodeUtils.generateQRCode(url, context, "#00000000", primaryTextColor, qrImageView)
            }
        }


        // This replaces the back-button background color set above with the top-level config
        // background. A null value leaves it as is; a malformed value falls back to black.
        currentConfig?.backgroundColor?.let { configBg ->
            linearLayout.setBackgroundColor(
                ColorParser.parseColorOrDefault(Color.BLACK, configBg)
            )
        }
        // Apply back button theming
        buttonProperty?.let {
            // Sets the initial unfocused style, which the focus listener below re-applies on each
            // focus change.
            TVUtils.updateButtonStyle(false, it, subGrpBack, primaryTextColor)
        }

        // Apply focused back button theming
        subGrpBack.setOnFocusChangeListener { v, hasFocus ->
            buttonProperty?.let {
                TVUtils.updateButtonStyle(hasFocus, it, subGrpBack, primaryTextColor)
            }
        }

        // Voice over for Back Button
        subGrpBack.contentDescription = currentConfig?.backButtonDescription?.getDescription()

        // Example: the description "QR code for <X>" with the title "Vendor A" becomes "QR code
        // for Vendor A"; every "<X>" is replaced.
        val qrContentDescription = currentConfig?.qrCodeDescription
        if (!qrContentDescription.isNullOrEmpty()) {
            val updatedDescription = qrContentDescription.replace("<X>", titleTextView.text.toString())
            view.findViewById<View>(ResourceIds.ot_tv_qrcode_layout).contentDescription = updatedDescription
        }
    }

    /**
     * The clicked view is not used; any click dismisses the sheet.
     */
    private fun onBackClicked(v: View) {
        dismiss()
    }

    companion object {
        /**
         * Shared by all instances and read in bindViews and onStart, so the value set last before
         * a sheet is shown applies to every sheet that reads it afterwards.
         */
        var currentConfig: ConsentUIProperty? = null
    }
}
