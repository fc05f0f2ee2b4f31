/*
 * Shows a full-height bottom sheet anchored to the window's end edge, listing one consent group's
 * illustrations. Callers set pcData and subGroupData before the view is built, because
 * onCreateView binds the views and then calls populateViews, which reads both. pcData supplies
 * colors, text sizes and the close label. subGroupData supplies the group name and the optional
 * "iabIllustrations" array for a TVIllustrationAdapter. The close button and the Back key both
 * dismiss the sheet, and focus changes restyle the close button.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.DialogInterface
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Dimens
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.StyleResources
import com.lansano.otpublishers.headless.ResourceIds
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogger
import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.TVUI.adapter.TVIllustrationAdapter
import com.lansano.otpublishers.headless.UI.TVUI.adapter.TVConsentListAdapter
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCData
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class IllustrationDetailsDialog() : BottomSheetDialogFragment(), TVConsentListAdapter.ItemListener, View.OnFocusChangeListener {
    lateinit var tvCategoryName: TextView
    lateinit var tvCategoryDesc: TextView
    lateinit var subGrpList: RecyclerView
    lateinit var grpDetailLyt: LinearLayout
    lateinit var subGrpBack: ImageButton
    /**
     * Read only from onCreateView, through populateViews, so setting it after the view exists does
     * not refresh the screen.
     */
    var subGroupData: JSONObject? = null
    /**
     * While this is null, populateViews skips all styling and labels, the close button is not made
     * visible, and setIllustrations does nothing.
     */
    var pcData: PCData? = null

    companion object {
        @JvmField
        val dialogWidthRes = Dimens.dialog_width
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle must run before onCreateDialog builds the dialog, so the bottom-sheet style is
        // set here.
        setStyle(STYLE_NORMAL, StyleResources.bottomSheetStyle)
    }
    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart; the changed attributes are assigned back so the end
        // gravity, the configured width and the full height take effect.
        dialog?.window?.let { window ->
            window.attributes = window.attributes.apply {
                gravity = Gravity.END
                width = resources.getDimensionPixelSize(dialogWidthRes)
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }

            window.setWindowAnimations(StyleResources.dialogAnimation)
            // The background string goes through ButtonUIHelper.formatColor before parsing; with
            // pcData null the decor view background is left unchanged.
            pcData?.let { data ->
                val backgroundColor = data.pcUIProperty.backgroundColor
                window.decorView.setBackgroundColor(
                    Color.parseColor(
                        backgroundColor?.let { ButtonUIHelper.formatColor(it) }
                    )
                )
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Runs when the sheet is shown. The dialog theme is applied only if the
        // "OT_PConCreateDialog" feature check passes, and cancel and outside-touch cancel are
        // turned off, so dismissal comes from the close button or the Back handler below.
        dialog.setOnShowListener { di: DialogInterface ->
            val bottomSheetDialog = di as BottomSheetDialog
            if (MobileDataUtils.isFeatureEnabled(activity, "OT_PConCreateDialog")) {
                UIHelper.applyDialogTheme(requireActivity(), bottomSheetDialog)
            }
            bottomSheetDialog.setCancelable(false)
            bottomSheetDialog.setCanceledOnTouchOutside(false)
        }

        // Back dismisses only on ACTION_UP, so one press closes the sheet once; the ACTION_DOWN
        // and every other key return false and go on to default handling.
        dialog.setOnKeyListener { di, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                return@setOnKeyListener true
            }

            false
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = context

        // In dark mode the layout is inflated through an inflater cloned onto a dark-themed
        // ContextThemeWrapper, so its views resolve dark attributes; otherwise, or with no
        // context, the plain inflater is used.
        val view = if (context != null) {
            val themedLayout = LayoutIds.illustration_details_layout
            val isDarkMode = StringUtils.isDarkMode(context)

            if (isDarkMode) {
                val darkThemeResId = StyleResources.darkTheme
                val themedContext = ContextThemeWrapper(context, darkThemeResId)
                val themedInflater = inflater.cloneInContext(themedContext)

                themedInflater.inflate(themedLayout, container, false)
            } else {
                inflater.inflate(themedLayout, container, false)
            }.takeIf { it != null } ?: inflater.inflate(LayoutIds.illustration_details_layout, container, false)
        } else {
            inflater.inflate(LayoutIds.illustration_details_layout, container, false)
        }

        tvCategoryName = view.findViewById(ResourceIds.tv_category_title)
        tvCategoryDesc = view.findViewById(ResourceIds.subgroup_list_title)
        subGrpList = view.findViewById(ResourceIds.tv_subgroup_list)
        grpDetailLyt = view.findViewById(ResourceIds.tv_grp_detail_lyt)
        subGrpBack = view.findViewById(ResourceIds.illustration_sub_grp_back)

        subGrpList.setHasFixedSize(true)
        subGrpList.layoutManager = LinearLayoutManager(activity)

        // These calls must follow the findViewById lines: both touch the lateinit views and would
        // throw UninitializedPropertyAccessException if run first.
        setupListeners()
        populateViews()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        val isScreenReaderOn = accessibilityManager.isEnabled

        // Only with accessibility enabled, on a TV-mode device whose manufacturer starts with
        // "Amazon" (any case), does the description become focusable, so focus navigation can
        // reach it.
        if (isScreenReaderOn) {
            val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager

            if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
                && Build.MANUFACTURER.startsWith("Amazon", ignoreCase = true)
            ) {
                tvCategoryDesc.isFocusable = true
                tvCategoryDesc.isFocusableInTouchMode = true
            }
        }
    }

    /**
     * Styles the views in null-guarded blocks; with pcData null, only the focus target and the
     * illustration step run.
     */
    fun populateViews() {
        pcData?.let {
            UIHelper.applyTextStyle(requireContext(), tvCategoryName, it.title)
            ViewCompat.p0(tvCategoryName, true)

            subGroupData?.let { groupData ->
                UIHelper.applyTextStyle(requireContext(), tvCategoryDesc, groupData.optString("groupName"))
                ViewCompat.p0(tvCategoryDesc, true)

            }
        }

        pcData?.let { data ->
            subGrpBack.visibility = View.VISIBLE
            subGrpBack.contentDescription = data.pcUIProperty.accessibilityLabels.closeLabel
        }

        pcData?.let { data ->
            val pcUIProperty = data.pcUIProperty
            val primaryColor = pcUIProperty.colors.primaryColor
            val summaryTitleTextProperty = pcUIProperty.summaryTitleTextProperty
            val detailsTitleTextProperty = pcUIProperty.purposeTitleTextProperty

            // A size is used only when not null or empty, and the TextView reads the float as sp:
            // "18" gives 18sp.
            summaryTitleTextProperty.font.size?.let { size ->
                val textSize = size.takeIf { !StringUtils.isNullOrEmpty(it) }
                textSize?.let {
                    tvCategoryName.textSize = it.toFloat()
                }
            }

            detailsTitleTextProperty.font.size?.let { size ->
                val textSize = size.takeIf { !StringUtils.isNullOrEmpty(it) }
                textSize?.let {
                    tvCategoryDesc.textSize = it.toFloat()
                }
            }

            // Falls back to the primary color when textColor is null or empty: textColor "" with
            // primaryColor "#1F1F1F" paints #1F1F1F.
            val summaryTitleTextColor = summaryTitleTextProperty.textColor.takeIf { !StringUtils.isNullOrEmpty(it) } ?: primaryColor
            tvCategoryName.setTextColor(Color.parseColor(summaryTitleTextColor))

            val detailsTitleTextColor = detailsTitleTextProperty.textColor.takeIf { !StringUtils.isNullOrEmpty(it) } ?: primaryColor
            tvCategoryDesc.setTextColor(Color.parseColor(detailsTitleTextColor))

            grpDetailLyt.setBackgroundColor(Color.parseColor(pcUIProperty.backgroundColor))

            // Starts the close button in its unfocused style (false); onFocusChange repeats the
            // call with the live focus state.
            ButtonUIHelper.applyButtonStyle(
                false,
                pcUIProperty.closeButtonProperty,
                subGrpBack,
                pcUIProperty.colors.primaryColor
            )
        }

        subGrpBack.nextFocusDownId = ResourceIds.sub_grp_back_next_focus

        // Illustrations load only when the key exists and the array is not reported empty; a
        // JSONException, such as the key holding a non-array, is logged and the list gets no
        // adapter.
        subGroupData?.takeIf { it.has("iabIllustrations") }?.let { groupData ->
            try {
                val illustrationsArray = groupData.getJSONArray("iabIllustrations")
                val illustrations = illustrationsArray.takeIf { !JsonUtils.isEmptyArray(it) }
                illustrations?.let(::setIllustrations)
            } catch (exception: JSONException) {
                ErrorLogger.logError(exception, StringBuilder("Error parsing iab illustrations: "), "TVIllustration", 6)
            }
        }
    }

    fun setupListeners() {
        subGrpBack.apply {
            // The dialog listens for focus itself, so onFocusChange can restyle this button; a
            // click dismisses, as Back does.
            onFocusChangeListener = this@IllustrationDetailsDialog
            setOnClickListener { dismiss() }
        }
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Only the close button's id is handled; focus changes on other views are ignored.
        when (v.id) {
            ResourceIds.illustration_sub_grp_back ->
                pcData?.let {
                    ButtonUIHelper.applyButtonStyle(
                        hasFocus,
                        it.pcUIProperty.closeButtonProperty,
                        subGrpBack,
                        it.pcUIProperty.colors.primaryColor
                    )
                }
        }
    }

    /**
     * The ItemListener callbacks have no effect in this dialog.
     */
    override fun onItemChecked(position: Int, isChecked: Boolean, isAllowAll: Boolean) {}

    override fun onAdapterReset() {}

    override fun onAction(position: Int) {}

    /**
     * Recolors the description with the primary color and attaches a new adapter, replacing any
     * earlier one; nothing happens while pcData is null.
     */
    fun setIllustrations(illustrationsArray: JSONArray) {
        pcData?.let { data ->
            val primaryColor = data.pcUIProperty.colors.primaryColor

            tvCategoryDesc.setTextColor(
                Color.parseColor(
                    primaryColor
                )
            )

            // When primaryColor is null, the adapter receives a fixed fallback color string
            // instead.
            val adapter = TVIllustrationAdapter(requireContext(), primaryColor ?: "#FF00FF", illustrationsArray)
            subGrpList.adapter = adapter
        }
    }

}
