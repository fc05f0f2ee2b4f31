/*
 * Shows a right-aligned, full-height TV dialog that lists consent purposes read from stored
 * preference groups and lets the user pick some of them as a vendor list filter. The static UI
 * properties in the companion object style every view and label, so they need to be assigned
 * before the fragment is shown. onCreate captures the host activity, onCreateView builds the list
 * from the chosen preference store, onViewCreated sets up accessibility and initial focus, and
 * onStart sizes the window. The adapter reports toggles through onPurposesUpdated. Clear, Apply
 * and Back react to the D-pad key in onKey, and Apply passes the current selection to
 * filterListener before dismissing.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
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
import com.lansano.otpublishers.headless.Internal.ConsentUtils
import com.lansano.otpublishers.headless.Internal.DeviceUtils
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.TVUI.fragments.FragmentServiceCastHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.VendorListUIProperty
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.accessibility.AccessibilityAnnouncer
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.TvFilterAdapter
import com.lansano.otpublishers.headless.Dimens
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.OTStyleResources
import com.lansano.otpublishers.headless.ResourceIds

import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves as the adapter's PurposeChangeListener and as the key and focus listener for the Clear,
 * Apply and back buttons, so one set of callbacks handles all three buttons.
 */
class TvVendorFilterFragment : BottomSheetDialogFragment(), TvFilterAdapter.PurposeChangeListener,
    View.OnKeyListener, View.OnFocusChangeListener {

    /**
     * Maps purpose id to selection flag. Whatever map is here when the view is built becomes the
     * adapter's initial selection, and it is replaced rather than mutated on updates and on Clear.
     */
    var selectedPurposes: MutableMap<Int, Boolean> = hashMapOf()

    /**
     * Captured in onCreate. When it is null, onCreateView binds nothing and onKey skips its
     * accessibility check.
     */
    private var activity: FragmentActivity? = null
    /**
     * Receives the selection when Apply is pressed; with no listener set, Apply only dismisses.
     */
    var filterListener: FilterApplyListener? = null
    private lateinit var filterTitle: TextView
    private lateinit var filterList: RecyclerView
    private lateinit var btnClear: Button
    private lateinit var btnApply: Button
    /**
     * Created in onCreateView. It stays null if building the list throws, and the Clear handler
     * then only resets selectedPurposes.
     */
    var filterAdapter: TvFilterAdapter? = null
    private lateinit var backIcon: ImageButton

    /**
     * Keeps the adapter's map by reference, so a later Apply sends exactly the last map the
     * adapter reported.
     */
    override fun onPurposesUpdated(updatedPurposes: HashMap<Int, Boolean>) {
        selectedPurposes = updatedPurposes
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The bound and styled view is built only when an activity is present; otherwise the
        // fallback at the end of the method runs.
        activity?.let { context ->
            val layout = LayoutIds.tv_purpose_filter

            // On TV devices the inflater is cloned with the TV filter theme, so theme attributes
            // in the layout resolve against that theme; elsewhere the caller's inflater is used
            // unchanged.
            val themedInflater = if (DeviceUtils.isTvDevice(context)) {
                val contextThemeWrapper = ContextThemeWrapper(context, OTStyleResources.ot_tv_filter_theme)
                inflater.cloneInContext(contextThemeWrapper)
            } else inflater

            val view = themedInflater.inflate(layout, container, false)

            filterTitle = view.findViewById(ResourceIds.ot_tv_filter_title)
            filterList = view.findViewById(ResourceIds.ot_tv_filter_list)
            btnClear = view.findViewById(ResourceIds.ot_tv_filter_clear)
            btnApply = view.findViewById(ResourceIds.ot_tv_filter_apply)
            val parent = view.findViewById<LinearLayout>(ResourceIds.ot_tv_filter_layout)
            // Falls back to black when no background color is configured or the configured value
            // cannot be parsed.
            parent.setBackgroundColor(
                ColorParser.parseColorOrDefault(Color.BLACK, consentUIProperty?.backgroundColor)
            )
            // Gives the title initial focus; onViewCreated later moves focus to the first list row
            // once the list has laid out.
            filterTitle.requestFocus()
            backIcon = view.findViewById(ResourceIds.tv_vl_filter_back)

            // Registers the fragment on all three buttons, so onKey and onFocusChange tell them
            // apart by view id.
            btnApply.setOnKeyListener(this)
            btnClear.setOnKeyListener(this)
            btnApply.onFocusChangeListener = this
            btnClear.onFocusChangeListener = this
            backIcon.setOnKeyListener(this)
            backIcon.onFocusChangeListener = this

            val textColor = consentUIProperty?.pcProperty?.textColor

            // Buttons start in their unfocused style, and onFocusChange switches the style as
            // D-pad focus moves.
            consentUIProperty?.buttonProperty?.let {
                ButtonUIHelper.setButtonProperty(btnApply, it, isFocused = false)
                ButtonUIHelper.setButtonProperty(btnClear, it, isFocused = false)
            }

            // An unparsable or missing text color keeps the title's color from the layout.
            filterTitle.setTextColor(
                ColorParser.parseColorOrDefault(filterTitle.currentTextColor, textColor)
            )

            consentUIProperty?.buttonProperty?.let { buttonProperty ->
                ButtonUIHelper.setBackIconProperty(
                    isFocused = false,
                    buttonProperty,
                    backIcon,
                    textColor,
                )
            }

            // Any failure in this block, such as malformed JSON in the stored groups, is logged,
            // and the view is still returned with whatever was set before the failure.
            try {
                val clearText = consentUIProperty?.clearText
                val applyText = vendorListUIProperty?.applyButton?.label
                val title = vendorListUIProperty?.title

                btnClear.text = clearText
                btnApply.text = applyText
                filterTitle.text = title

                val vendorMap = JSONObject()
                val purposeMap = JSONObject()
                // Single-profile store, which is also the source of the active profile id in both
                // multi-profile branches.
                val defaultDictionary = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                    Context.MODE_PRIVATE
                )

                // Resolve the preferences of the active profile when multi-profile is enabled
                var isMultiprofile = false
                // Only one of these two is assigned, depending on which branch runs below.
                var untFromPrefs1: SharedPreferences? = null
                var ppidSpecificPrefs: SharedPreferences? = null
                // The multi-profile flag is read from a different store depending on CMP mode:
                // ".OT_CMP_DEFAULT_USER" in CMP mode, otherwise "OTT_DEFAULT_USER". It counts as
                // on only when ConsentUtils.parseBoolean accepts the stored string, and it defaults to
                // "false" when the key is absent.
                if (CmpPrefsHelper.isCmpFlow && ConsentUtils.parseBoolean(
                        if (CmpPrefsHelper.isCmpMode()) CmpPreferenceFactory(
                            context,
                            ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE
                        ).preferences.getString(
                            "OT_ENABLE_MULTI_PROFILE",
                            false.toString()
                        ) else CmpPreferenceFactory(
                            context,
                            "OTT_DEFAULT_USER", Context.MODE_PRIVATE
                        ).preferences.getString(
                            "OT_ENABLE_MULTI_PROFILE", false.toString()
                        )
                    )
                ) {
                    val activeProfileId =
                        defaultDictionary.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.log(
                        "OTCMP",
                        Log.DEBUG,
                        "activeprofileId = $activeProfileId"
                    )
                    // In CMP flow with multi-profile on, reads go through a DualSharedPreferences
                    // built over the default store and the active profile id.
                    untFromPrefs1 = DualSharedPreferences(
                        context,
                        defaultDictionary,
                        activeProfileId
                    )
                    isMultiprofile = true
                } else {
                    // Reached outside CMP flow or when the flag is off. The flag is read again
                    // from the same mode-dependent store, so in CMP flow with the flag off this
                    // branch also leaves multi-profile off.
                    val profilePref = if (CmpPrefsHelper.isCmpMode()) CmpPreferenceFactory(
                        context,
                        ".OT_CMP_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    ) else CmpPreferenceFactory(
                        context,
                        "OTT_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    )
                    if (ConsentUtils.parseBoolean(
                            profilePref.preferences.getString(
                                "OT_ENABLE_MULTI_PROFILE",
                                false.toString()
                            )
                        )
                    ) {
                        val activeProfileId =
                            defaultDictionary.getString(
                                "OT_ACTIVE_PROFILE_ID",
                                ""
                            )
                        // Outside CMP flow with multi-profile on, reads go through a
                        // ProfilePreferences over the default store for the active profile.
                        ppidSpecificPrefs = ProfilePreferences(context, defaultDictionary, activeProfileId)
                        isMultiprofile = true
                    }
                }
                // Example: CMP flow with the flag "true" picks the DualSharedPreferences, non-CMP
                // flow with the flag "true" picks the ProfilePreferences, and a flag that parses
                // as false in either flow picks the plain default store.
                val prefs: SharedPreferences? =
                    if (CmpPrefsHelper.isCmpFlow && isMultiprofile) {
                        untFromPrefs1
                    } else if (isMultiprofile) {
                        ppidSpecificPrefs
                    } else {
                        defaultDictionary
                    }

                val purposeConsent =
                    prefs!!.getString("OT_CMP_CONSENT_STATUS_MAP", null)
                val purposeLi = prefs!!.getString("OT_CMP_LI_STATUS_MAP", null)

                if (!purposeConsent.isNullOrEmpty()) {
                    JSONObject(purposeConsent)
                }

                if (!purposeLi.isNullOrEmpty()) {
                    JSONObject(purposeLi)
                }

                var pcGroups = JSONArray()

                // A missing or empty groups entry leaves pcGroups as an empty array.
                val pcGroupString = prefs.getString("OT_CMP_PC_GROUPS", "")

                if (!pcGroupString.isNullOrEmpty()) {
                    pcGroups = JSONArray(pcGroupString)
                }

                val purposes = UIHelper.getPurposeList(pcGroups)

                // Purpose headers use the preference center text color, or black when none is set.
                val pcColor = consentUIProperty?.pcProperty?.textColor ?: "#000000"

                // Passing this fragment lets the adapter call onPurposesUpdated whenever a purpose
                // is toggled.
                filterAdapter = TvFilterAdapter(
                    purposes = purposes,
                    purposeHeaderColor = pcColor,
                    selectedPurposeIds = selectedPurposes,
                    fragment = this,
                    consentUIProperty = consentUIProperty
                )
                filterList.layoutManager = LinearLayoutManager(context)
                filterList.adapter = filterAdapter
            } catch (e: Exception) {
                ErrorLogHelper.logError(
                    e, StringBuilder("error while populating VL fields"),
                    "TVVendorListFilter", Log.ERROR
                )
            }
            return view
        }

        // With no activity, none of the lateinit fields are bound and no adapter is created.
        return inflater.inflate(LayoutIds.tv_purpose_filter, container, false)
    }

    /**
     * Restyles whichever of the three buttons changed focus, so the focused one stands out as the
     * D-pad moves.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {

        val buttonProperty = consentUIProperty?.buttonProperty

        if (v.id == ResourceIds.ot_tv_filter_clear) {
            ButtonUIHelper.setButtonProperty(btnClear, buttonProperty, hasFocus)
        }

        if (v.id == ResourceIds.ot_tv_filter_apply) {
            ButtonUIHelper.setButtonProperty(btnApply, buttonProperty, hasFocus)
        }

        // The back icon is restyled only when a button property exists, and its tint also uses the
        // preference center text color.
        if (v.id == ResourceIds.tv_vl_filter_back) {
            buttonProperty?.let { property ->
                ButtonUIHelper.setBackIconProperty(
                    hasFocus,
                    property,
                    backIcon,
                    consentUIProperty?.pcProperty?.textColor,
                )
            }
        }
    }

    /**
     * Returns true to consume a key and false to let default handling run.
     */
    override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
        activity?.let {
            // Consume keys while accessibility is enabled, except on Amazon TV devices
            val isAccessibilityEnabled =
                (it.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isEnabled
            // Consumes every key unless both conditions hold: the UI mode is television and the
            // manufacturer starts with "Amazon", ignoring case. Example: with accessibility on, TV
            // mode and manufacturer "Sony", the right side of the OR is true, so the key is
            // consumed and no button action runs.
            if (isAccessibilityEnabled && ((FragmentServiceCastHelper.castService(
                    it,
                    "context",
                    Context.UI_MODE_SERVICE,
                    "null cannot be cast to non-null type android.app.UiModeManager"
                ) as UiModeManager).currentModeType != Configuration.UI_MODE_TYPE_TELEVISION
                        || !Build.MANUFACTURER.startsWith("Amazon", ignoreCase = true))
            ) {
                return true
            }
        }

        // Each button acts only when ButtonUIHelper.resolveKeyCode maps the event to
        // KEYCODE_DPAD_LEFT; any other key falls through to the next check.
        if (view.id == ResourceIds.ot_tv_filter_clear && ButtonUIHelper.resolveKeyCode(keyCode, keyEvent) == KeyEvent.KEYCODE_DPAD_LEFT){
            // The adapter gets an empty map and redraws every row, so all purposes show as
            // unselected.
            filterAdapter?.selectedCategories = HashMap(HashMap<Int, Boolean>())
            filterAdapter?.notifyDataSetChanged()
            // Reset here as well, so a later Apply sends an empty map even if the adapter reports
            // no change.
            selectedPurposes = HashMap<Int, Boolean>()
            // Announces the clear only when a clear-filter announcement text is configured.
            activity?.let { fragmentActivity ->
                consentUIProperty?.clearFilterAnnouncement?.let { text ->
                    AccessibilityAnnouncer.announceWithDelayFromActivity(fragmentActivity, text)
                }
            }
            return true
        }

        if (view.id == ResourceIds.ot_tv_filter_apply && ButtonUIHelper.resolveKeyCode(
                keyCode, keyEvent
            ) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            // The listener gets the map before dismiss, while the fragment is still attached.
            filterListener?.onFilterApplied(selectedPurposes)
            dismiss()
            return true
        }

        if (view.id == ResourceIds.tv_vl_filter_back && ButtonUIHelper.resolveKeyCode(
                keyCode, keyEvent
            ) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            // Back closes the dialog without calling the listener, so no selection is sent.
            dismiss()
            return true
        }

        // Other keys and views go to default handling, such as focus movement.
        return false
    }

    override fun onStart() {
        super.onStart()
        // With no dialog or window, nothing is resized.
        dialog?.window?.let { window ->
            val params = window.attributes
            // Anchors the sheet to the end edge at the configured dimension width and full screen
            // height, which gives a side panel rather than a bottom sheet.
            params.gravity = Gravity.END
            params.width = resources.getDimensionPixelSize(Dimens.ot_tv_filter_width)
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = params
            window.setWindowAnimations(OTStyleResources.ot_tv_filter_animation)

            // An empty or missing vendor list background color leaves the window's own background.
            // A set value is normalized by ButtonUIHelper.toHexColor before parsing.
            vendorListUIProperty?.backgroundColor?.takeIf { it.isNotEmpty() }?.let { hexColor ->
                val colorToUse = ButtonUIHelper.toHexColor(hexColor)
                window.decorView.setBackgroundColor(Color.parseColor(colorToUse))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Accessibility setup runs only when an enabled accessibility manager is found.
        activity?.let { context ->
            if (AccessibilityAnnouncer.getEnabledAccessibilityManager(context) != null) {
                ViewCompat.setAccessibilityHeading(
                    filterTitle,
                    true
                )
                // Custom delegates replace the default accessibility behavior of the Apply, Clear
                // and back buttons.
                btnApply.accessibilityDelegate = ApplyFilterAccessibilityDelegate(this)
                btnClear.accessibilityDelegate = ClearFilterAccessibilityDelegate(this)
                backIcon.contentDescription = consentUIProperty?.ariaLabelProperty?.label
                backIcon.accessibilityDelegate = BackIconAccessibilityDelegate(this)
                // On Amazon TV, the title text and the filter announcement are joined with a
                // period and spoken after a delay.
                activity?.let { fragmentActivity ->
                    if (AccessibilityAnnouncer.isAmazonTv(fragmentActivity)) {
                        val text = "${filterTitle.text}. ${consentUIProperty?.filterAnnouncement}"
                        AccessibilityAnnouncer.announceWithDelay(fragmentActivity, text)
                    }
                }
            }
        }

        // Focus moves to the first row only after the RecyclerView has laid out its children,
        // because before that childCount is zero.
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
                // Removed on its first call, so later layout passes, such as the redraw after
                // Clear, do not pull focus back to the first row.
                filterList.removeOnLayoutChangeListener(this)
                // With no purposes, focus stays on the title, which requested it in onCreateView.
                if (filterList.childCount > 0) {
                    val firstChild = filterList.getChildAt(0)
                    firstChild.requestFocus()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored here so that onCreateView, onKey and onViewCreated can use it.
        activity = getActivity()
        setStyle(
            STYLE_NORMAL,
            OTStyleResources.ot_tv_filter_dialog_style
        )
    }

    /**
     * Adds show-time setup and back-key handling on top of the default bottom sheet dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(
        savedInstanceState
    ).apply {
        setOnShowListener { dialogInterface ->
            (dialogInterface as BottomSheetDialog).apply {
                // Applies the shared dialog layout only when the "OT_PConCreateDialog" flag is
                // enabled.
                if (MobileDataUtils.isFlagEnabled(
                        getActivity(),
                        "OT_PConCreateDialog"
                    )
                ) {
                    UIHelper.setupDialogLayout(requireActivity(), this)
                }
                // Cancelling is turned off, so back presses and outside touches do not cancel the
                // dialog; the key listener below handles back instead.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setTitle(vendorListUIProperty?.title)
            }
        }
        // Dismisses on the back key's ACTION_UP and consumes that event. The back key's
        // ACTION_DOWN and every other key return false.
        setOnKeyListener {
                _, keyCode, keyEvent ->
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP) {
                this@TvVendorFilterFragment.dismiss()
                true
            } else false
        }
    }

    /**
     * Callback for the purpose selection sent by Apply, as a map from purpose id to selection
     * flag.
     */
    interface FilterApplyListener {
        fun onFilterApplied(selectedPurposes: Map<Int, Boolean>)
    }

    /**
     * Shared by every instance and not saved with fragment state, so they must be assigned before
     * the dialog is shown. A null property skips the related styling or text.
     */
    companion object {
        var vendorListUIProperty: VendorListUIProperty? = null
        var consentUIProperty: ConsentUIProperty? = null
    }
}
