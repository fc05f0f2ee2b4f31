/*
 * Shows a TV side-panel dialog where the user picks vendor categories, then hands the selection to
 * a FilterSelectionListener. Styling and texts come from the static pcProperty and filterProperty
 * in the companion object, read through safe calls when the view, focus states and dialog are
 * built. hostActivity is captured in onCreate and must be present in onCreateView for the panel to
 * be wired up; otherwise only the bare layout is inflated. TvFilterAdapter shares the selection
 * list and reports changes through onPurposesUpdated. Key events on Apply, Clear and the back icon
 * drive the actions, and focus changes restyle those same views.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Dimens
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.OTStyleResources
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OtListProperty
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.accessibility.AccessibilityAnnouncer
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.TvFilterAdapter

import java.util.ArrayList

class TvVendorListFilterFragment : BottomSheetDialogFragment(), TvFilterAdapter.FilterUpdateListener,
    View.OnKeyListener,
    View.OnFocusChangeListener {

    /**
     * These lateinit views are assigned only in the hostActivity branch of onCreateView, and
     * onFocusChange, onKey and onViewCreated read them afterwards.
     */
    lateinit var filterList: RecyclerView
    lateinit var filterTitle: TextView
    lateinit var backIcon: ImageButton
    lateinit var btnClear: Button
    lateinit var btnApply: Button
    /**
     * Passed to TvFilterAdapter as its starting selection, replaced by onPurposesUpdated, reset to
     * an empty list by Clear, and sent to the listener by Apply; a null value is turned into an
     * empty list before the adapter is built.
     */
    var selectedCategories: ArrayList<Any>? = ArrayList()
    var listener: FilterSelectionListener? = null
    var adapter: TvFilterAdapter? = null
    var hostActivity: FragmentActivity? = null

    interface FilterSelectionListener {
        fun onFiltersSelected(selectedCategories: ArrayList<Any>)
    }

    /**
     * Stores the adapter's list reference as given, so Apply later sends exactly what the adapter
     * last reported.
     */
    override fun onPurposesUpdated(updatedPurposes: ArrayList<Any>) {
        selectedCategories = updatedPurposes
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val context = hostActivity
        if (context != null) {
            val layoutId = LayoutIds.tv_vendor_list_filter
            // Cloning the inflater with the override theme makes the inflated layout resolve its
            // attributes from that theme instead of the host's.
            val inflaterLocalised = if (StringUtils.needsThemeOverride(context)) {
                inflater.cloneInContext(ContextThemeWrapper(context, OTStyleResources.filter_theme_override))
            } else {
                inflater
            }

            val view = inflaterLocalised.inflate(
                layoutId, container, false
            )
            filterTitle = view.findViewById(R.id.ot_tv_filter_title)
            filterList = view.findViewById(R.id.ot_tv_filter_list)
            btnClear = view.findViewById(R.id.ot_tv_filter_clear)
            btnApply = view.findViewById(R.id.ot_tv_filter_apply)
            // Initial focus sits on the title; onViewCreated moves it to the first row once the
            // list has been laid out.
            filterTitle.requestFocus()
            backIcon = view.findViewById(R.id.tv_vl_filter_back)
            val mainLayout = view.findViewById<LinearLayout>(R.id.ot_tv_filter_layout)

            mainLayout.setBackgroundColor(
                ColorParser.parseColorOrDefault(Color.BLACK, pcProperty?.backgroundColor)
            )

            btnApply.setOnKeyListener(this)
            btnClear.setOnKeyListener(this)
            btnApply.onFocusChangeListener = this
            btnClear.onFocusChangeListener = this
            backIcon.setOnKeyListener(this)
            backIcon.onFocusChangeListener = this

            val buttonProperty = pcProperty?.buttonProperty
            val filterButtonColor = pcProperty?.summaryTitle?.textColor
            // Both buttons start in their unfocused style; onFocusChange reapplies the style with
            // the live focus state.
            ButtonUIHelper.applyButtonStyle(
                btnApply,
                buttonProperty,
                false
            )
            ButtonUIHelper.applyButtonStyle(
                btnClear,
                buttonProperty,
                false
            )

            filterTitle.text = filterProperty?.title
            // Falls back to black when the summary title color is missing or malformed, matching
            // the adapter default below.
            filterTitle.setTextColor(ColorParser.parseColorOrDefault(Color.BLACK, filterButtonColor))

            // The back icon is styled only when a button property exists, and onFocusChange
            // applies the same guard.
            if (buttonProperty != null) {
                ButtonUIHelper.applyBackIconStyle(
                    false,
                    buttonProperty,
                    backIcon,
                    filterButtonColor
                )
            }
            // A failure here is logged and the view is still returned, so the panel can show with
            // some texts or the list adapter unset.
            try {
                btnClear.text = pcProperty?.clearButtonText
                btnApply.text = filterProperty?.applyButtonProperty?.text()
                if (selectedCategories == null) {
                    selectedCategories = ArrayList()
                }

                // No adapter is built when pcProperty is null, which leaves the list empty; a
                // missing summary title color defaults the rows to "#000000".
                adapter = pcProperty?.let {
                    TvFilterAdapter(
                        TvDataUtils.getInstance().getCategories(hostActivity),
                        filterButtonColor ?: "#000000",
                        selectedCategories,
                        this,
                        it,
                    )
                }

                filterList.layoutManager = LinearLayoutManager(hostActivity)
                filterList.adapter = adapter
            } catch (ex: Exception) {
                ErrorLogHelper.logException(
                    ex,
                    StringBuilder("error while populating SDK List fields"),
                    "TVVendorListFilter",
                    6
                )
            }
            return view

        } else {
            return inflater.inflate(LayoutIds.tv_vendor_list_filter, container, false)
        }
    }

    /**
     * Each id check is independent, so only the view that gained or lost focus is restyled, and
     * always with its own focus state.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val btnProperty = pcProperty?.buttonProperty

        if (v.id == R.id.ot_tv_filter_clear) {
            ButtonUIHelper.applyButtonStyle(
                btnClear,
                btnProperty,
                hasFocus
            )
        }
        if (v.id == R.id.ot_tv_filter_apply) {
            ButtonUIHelper.applyButtonStyle(
                btnApply,
                btnProperty,
                hasFocus
            )
        }
        if (v.id == R.id.tv_vl_filter_back && btnProperty != null) {
            ButtonUIHelper.applyBackIconStyle(
                hasFocus,
                btnProperty,
                backIcon,
                pcProperty?.summaryTitle?.textColor
            )
        }
    }

    /**
     * Branch order matters: Clear and Apply are tested first, and a Back key-up on any of the
     * three views dismisses before the back icon's own branch is reached.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        when {
            v.id == R.id.ot_tv_filter_clear && ButtonUIHelper.getKeyAction(
                keyCode,
                event
            ) == 21 -> {
                // Both the adapter and this fragment get fresh empty lists, and the redraw shows
                // the rows against the empty selection; the announcement uses an empty string when
                // no text is configured.
                adapter?.userSelectedCategories = ArrayList()
                adapter?.notifyDataSetChanged()
                selectedCategories = ArrayList<Any>()
                hostActivity?.let { AccessibilityAnnouncer.announceWithDelayFromActivity(it, pcProperty?.clearFilterAnnouncement ?: "") }
                return true
            }

            v.id == R.id.ot_tv_filter_apply
                    && ButtonUIHelper.getKeyAction(keyCode, event) == 21 -> {
                // The listener is called only when a selection list exists, but the panel is
                // dismissed either way.
                selectedCategories?.let { listener?.onFiltersSelected(it) }
                dismiss()
                return true
            }

            // Acting on key-up only means a single Back press dismisses once rather than on both
            // the down and the up event.
            keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP -> {
                dismiss()
                return true
            }

            v.id == R.id.tv_vl_filter_back
                    && ButtonUIHelper.getKeyAction(keyCode, event) == 21 -> {
                dismiss()
                return true
            }
            else -> return false
        }
    }

    /**
     * Docks the dialog window to the end edge at full height with a fixed panel width, and tints
     * the decor view only when a non-empty background color is configured.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            val params = window.attributes
            params.gravity = Gravity.END
            params.width = resources.getDimensionPixelSize(Dimens.filter_panel_width)
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = params
            window.setWindowAnimations(OTStyleResources.filter_slide_animation)

            val overlaysColor = pcProperty?.backgroundColor
            if (!overlaysColor.isNullOrEmpty()) {
                window.decorView.setBackgroundColor(
                    Color.parseColor(ButtonUIHelper.normalizeColor(overlaysColor))
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = hostActivity
        // Accessibility delegates, the heading flag and the back icon description are set only
        // when an enabled accessibility manager is found, or when there is no host activity.
        if (context == null || AccessibilityAnnouncer.getEnabledAccessibilityManager(context) != null) {
            ViewCompat.setAccessibilityHeading(filterTitle, true)
            btnApply.accessibilityDelegate =
                DialogAccessibilityDelegate(this@TvVendorListFilterFragment, 0)
            btnClear.accessibilityDelegate =
                FilterClearAccessibilityDelegate(this@TvVendorListFilterFragment)
            backIcon.contentDescription = pcProperty?.backButtonProperty?.description()
            backIcon.accessibilityDelegate =
                BackIconAccessibilityDelegate(this@TvVendorListFilterFragment)
            // On Amazon TV the title and filter announcement are spoken together after a delay.
            hostActivity?.let { activityContext ->
                if (AccessibilityAnnouncer.canAnnounceOnAmazonTv(activityContext)) {
                    AccessibilityAnnouncer.announceWithDelay(
                        activityContext,
                        "${filterTitle.text}. ${pcProperty?.filterAnnouncement}"
                    )
                }
            }

        }

        // The listener removes itself on its first call so the first row takes focus once, after
        // rows are laid out, rather than on every later relayout.
        filterList.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                filterList.removeOnLayoutChangeListener(this)
                if (filterList.childCount > 0) {
                    filterList.getChildAt(0).requestFocus()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captured here because onCreateView and the adapter need the activity before the view
        // exists.
        hostActivity = getActivity()
        setStyle(
            STYLE_NORMAL,
            OTStyleResources.filter_dialog_style
        )
    }

    /**
     * With the OT_PConCreateDialog flag enabled the bottom sheet is configured by UIHelper when
     * shown; it is made non-cancelable and ignores outside touches, so only the key handlers close
     * it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog

            if (MobileDataUtils.isFlagEnabled(
                    activity,
                    "OT_PConCreateDialog"
                )
            ) {
                UIHelper.configureBottomSheetDialog(
                    requireActivity(),
                    bottomSheetDialog
                )
            }
            bottomSheetDialog.setCancelable(false)
            bottomSheetDialog.setCanceledOnTouchOutside(false)
            bottomSheetDialog.setTitle(filterProperty?.title)
        }
        // Dismisses on a Back key-up at the dialog level as well as through the per-view onKey
        // handler.
        dialog.setOnKeyListener { _, _, event ->
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                true
            } else {
                false
            }
        }
        return dialog
    }

    /**
     * These are static, so every instance shares them and the values persist after a panel closes
     * until they are reassigned.
     */
    companion object {
        @JvmField
        var pcProperty: ConsentUIProperty? = null
        @JvmField
        var filterProperty: OtListProperty? = null
    }
}
