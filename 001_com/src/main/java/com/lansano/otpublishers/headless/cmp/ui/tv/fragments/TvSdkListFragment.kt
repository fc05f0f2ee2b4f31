/*
 * Shows a full-height bottom-sheet dialog on TV with a list of SDK entries, a detail pane beside
 * it, four alphabet-range toggles, a purpose filter dialog, and accept, reject, confirm and close
 * controls. onCreateView reads the stored list styling and vendor JSON, binds the views, and
 * styles them from the shared static pcProperty. It then builds the SdkListAdapter and opens the
 * first filtered item in a PurposeFragment. Remote keys reach onKey, which saves consents,
 * dispatches actions, opens the filter dialog or toggles ranges; each of these ends by refreshing
 * the list and detail pane. Focus changes restyle the controls and rebuild their spoken labels,
 * while hidden bridge views move focus between the list, the detail pane and the filters when
 * accessibility is on.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.app.UiModeManager
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper
import com.lansano.otpublishers.headless.Internal.Helper.SdkConsentHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvActionDataHolder
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvPurposeDataHolder
import com.lansano.otpublishers.headless.UI.TVUI.fragments.FragmentServiceCastHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OtListProperty
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.accessibility.AccessibilityAnnouncer
import com.lansano.otpublishers.headless.cmp.CmpDataParser
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.tv.TvCmpHelper
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.SdkListAdapter
import org.json.JSONException
import org.json.JSONObject

/**
 * One object is the adapter, detail-pane and filter-dialog callback target, and also the single
 * key and focus listener for every control, so onKey and onFocusChange must tell their sources
 * apart by view id.
 */
class TvSdkListFragment : BottomSheetDialogFragment(),
    SdkListAdapter.Listener,
    View.OnKeyListener,
    PurposeFragment.Listener,
    TvVendorListFilterFragment.FilterSelectionListener,
    View.OnFocusChangeListener {

    /**
     * UI properties of the SDK list screen
     */
    private var listProperty: OtListProperty? = null
    /**
     * Cached in onCreate from getActivity(). Every later preference, theme and accessibility step
     * reads this copy, and onCreateView skips all binding when it is null.
     */
    private var activity: FragmentActivity? = null
    /**
     * The Confirm, Allow All and Reject All keys pass their action codes here when a listener is
     * set.
     */
    fun interface TvListActionListener {
        fun onAction(action: Int)
    }

    /**
     * When null, dispatchAction falls back to ButtonUIHelper.handleAction and passes it the source
     * string of the pressed control.
     */
    var listener: TvListActionListener? = null

    /**
     * All lateinit views are bound in onCreateView. Any method that touches them before that
     * throws UninitializedPropertyAccessException, so setupFocusHandling and the listeners must
     * only run after binding.
     */
    private lateinit var sdkMainLyt: RelativeLayout
    private lateinit var sdkListTitle: TextView
    private lateinit var pcButtonLyt: LinearLayout
    private lateinit var sdkList: RecyclerView
    private lateinit var btnClose: Button
    private lateinit var buttonDivider: View
    private lateinit var sdkListBack: ImageButton
    private lateinit var sdkCloseIcon: ImageButton
    private lateinit var sdkCloseIconLabel: TextView

    // Purposes selected in the filter dialog
    var purposes: ArrayList<Any>? = ArrayList()
    /**
     * Built only when pcProperty is non-null. It holds the filter state (selectedMap and
     * alphabetBracket) and produces filteredItems, which every refresh path reads.
     */
    private var adapter: SdkListAdapter? = null

    /**
     * The PurposeFragment currently in the detail container. showDetail replaces it on each call;
     * the focus bridges, resetFocusToButtons and the key refresh path act on whichever instance is
     * current.
     */
    private var detailFragment: PurposeFragment? = null

    private lateinit var btnSdkListConfirm: Button
    private lateinit var btnSdkListAccept: Button
    private lateinit var btnSdkListReject: Button
    private lateinit var sdkListFilter: ImageButton
    /**
     * These are invisible focus bridges that stay hidden unless setupFocusHandling makes them
     * visible. When one gains focus, it immediately hands focus to the list row, the detail pane
     * or a range button.
     */
    private lateinit var focusRedirectorViewForRVItems: View
    private lateinit var rightFocusRedirectorViewForDetailsPage: View
    private lateinit var leftFocusRedirectorViewForDetailsPage: View
    private lateinit var filterFocusRedirectorView: View
    /**
     * The adapter position of the last selected list row, written by onSdkItemSelected.
     * scrollAndFocusList and focusRecyclerItem return focus to this row.
     */
    private var focusedPosition = 0



    /**
     * Each of the four range toggles has a key (A_F, G_L, M_R or S_Z). That key is what goes into
     * selectedAlphabets and currentAlphabet.
     */
    private lateinit var filterAlphabetAF: Button
    private lateinit var filterAlphabetGL: Button
    private lateinit var filterAlphabetMR: Button
    private lateinit var filterAlphabetSZ: Button

    /**
     * Keys of the selected ranges, in the order they were switched on. It is created empty in
     * onCreate and passed to the adapter as alphabetBracket after each toggle.
     */
    private var selectedAlphabets: ArrayList<String>? = null
    /**
     * Names the range button that the filter bridge and requestFilterFocus send focus to.
     * toggleAlphabetFilter resets it to A_F when no range is left selected.
     */
    private var currentAlphabet = "A_F"
    /**
     * Passed on to each new PurposeFragment and used when saving consents. When it is null, the
     * back and confirm keys skip the save but still close or dispatch.
     */
    var sdk: OTPublishersHeadlessSDK? = null
    /**
     * Handed to each PurposeFragment as its eventListener, and to ButtonUIHelper.handleAction on
     * the fallback and close paths.
     */
    var eventHelper: ActionEventListener? = null

    // Boolean flag to track if focus is forwarded to detail or sdk list item.
    // Determines which adapter (SdkListAdapter or PurposeFragment adapter) to refresh when some dispatch event occurs.
    private var isFocusForwarded = false


    /**
     * True only when the key is in selectedAlphabets and the button's own text contains the
     * prefix. For example, with selectedAlphabets = [A_F], a button whose text is "G - L" fails
     * the A check and is not reported as selected.
     */
    private fun isAlphabetSelected(filterButton: Button, alphabetKey: String, alphabetPrefix: String): Boolean {
        return selectedAlphabets?.contains(alphabetKey) == true &&
                filterButton.text.toString().contains(alphabetPrefix)
    }

    /**
     * Any view that is not a Button is treated as the purpose filter icon. It counts as selected
     * whenever purposes is non-empty; for example, purposes = [p1] makes the icon selected
     * regardless of the range toggles.
     */
    private fun isFilterSelected(filter: View): Boolean {
        if (filter !is Button) {
            return purposes != null && purposes!!.isNotEmpty()
        }
        // A Button passes if any key/prefix pair matches it. For example, with selectedAlphabets =
        // [M_R], a button reading "M - R" passes the third check and the other three fail.
        return isAlphabetSelected(filter, "A_F", "A") ||
                isAlphabetSelected(filter, "G_L", "G") ||
                isAlphabetSelected(filter, "M_R", "M") ||
                isAlphabetSelected(filter, "S_Z", "S")
    }

    /**
     * Adds a placeholder row carrying the default no-data text and the IS_EMPTY_OBJECT flag, so an
     * empty filter result still draws one row. The list is then redrawn from the top.
     */
    private fun addEmptyFilterItem(filter: ArrayList<JSONObject>) {
        val emptyFilterItem = JSONObject()
        try {
            emptyFilterItem.put("name", TvDataUtils.getDefaultTvUiProperties().purposeNoData)
            emptyFilterItem.put("IS_EMPTY_OBJECT", true)
        } catch (e: JSONException) {
            // A failed put is only logged. The object is still added, possibly without one or both
            // fields.
            ErrorLogHelper2.logError("JSONException : ", e, "TvSDKListFilter", 3)
        }
        filter.add(emptyFilterItem)
        adapter?.scrollPosition = 0
        adapter?.notifyDataSetChanged()
    }

    /**
     * Runs once from onCreateView after all views are bound. It shows the bridges under the
     * accessibility condition, registers this fragment as key and focus listener on each control,
     * and gives each bridge its forwarding target.
     */
    private fun setupFocusHandling() {

        activity?.apply {
            // takeIf yields null when accessibility is off, so in that case the bridges stay
            // hidden and the default left-focus targets are kept.
            val accessibilityManager =
                (getSystemService("accessibility") as AccessibilityManager).takeIf { it.isEnabled }

            // Focus bridges are shown while accessibility is enabled, except on Fire TV
            if (accessibilityManager != null &&
                ((FragmentServiceCastHelper.getSystemService(
                    this,
                    "context",
                    "uimode",
                    "null cannot be cast to non-null type android.app.UiModeManager"
                ) as UiModeManager).currentModeType != Configuration.UI_MODE_TYPE_TELEVISION ||
                        !Build.MANUFACTURER.equals("Amazon", ignoreCase = true))
            ) {
                // Visible bridges become focus targets. Pointing the three main buttons' left
                // neighbour at the right bridge makes moving left from them land in the detail
                // pane through focusLast.
                focusRedirectorViewForRVItems.visibility = View.VISIBLE
                rightFocusRedirectorViewForDetailsPage.visibility = View.VISIBLE
                leftFocusRedirectorViewForDetailsPage.visibility = View.VISIBLE
                filterFocusRedirectorView.visibility = View.VISIBLE
                btnSdkListConfirm.nextFocusLeftId = R.id.sdk_list_accessibility_focus_bridge_right
                btnSdkListAccept.nextFocusLeftId = R.id.sdk_list_accessibility_focus_bridge_right
                btnSdkListReject.nextFocusLeftId = R.id.sdk_list_accessibility_focus_bridge_right
            }
        }
        // onKey and onFocusChange dispatch by view id, so a control reacts to keys and focus only
        // if it is registered here.
        sdkListBack.setOnKeyListener(this)
        btnSdkListReject.setOnKeyListener(this)
        btnSdkListAccept.setOnKeyListener(this)
        btnSdkListConfirm.setOnKeyListener(this)
        sdkListFilter.setOnKeyListener(this)
        filterAlphabetAF.setOnKeyListener(this)
        filterAlphabetGL.setOnKeyListener(this)
        filterAlphabetMR.setOnKeyListener(this)
        filterAlphabetSZ.setOnKeyListener(this)

        sdkListBack.onFocusChangeListener = this
        btnSdkListReject.onFocusChangeListener = this
        btnSdkListAccept.onFocusChangeListener = this
        btnSdkListConfirm.onFocusChangeListener = this
        sdkListFilter.onFocusChangeListener = this
        filterAlphabetAF.onFocusChangeListener = this
        filterAlphabetGL.onFocusChangeListener = this
        filterAlphabetMR.onFocusChangeListener = this
        filterAlphabetSZ.onFocusChangeListener = this
        btnClose.onFocusChangeListener = this
        btnClose.setOnKeyListener(this)
        sdkCloseIcon.setOnKeyListener(this)
        sdkCloseIcon.onFocusChangeListener = this
        // Reached when focus moves onto this bridge from the detail or subgroup rows; it sends
        // focus back to the list row at focusedPosition.
        focusRedirectorViewForRVItems.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                OTLogger.log(
                    "TV_PC_CONTENT",
                    3,
                    "Forwarding focus to last RV item, called from details and subgroup list items."
                )
                scrollAndFocusList()
            }
        }

        // Setting isFocusForwarded makes a later getKeyAction value of 24 on a main button refresh
        // the detail pane rather than the list adapter.
        rightFocusRedirectorViewForDetailsPage.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                OTLogger.log(
                    "TV_PC_CONTENT",
                    3,
                    "Forwarding focus to last focused item, called from Button section."
                )
                focusedPosition
                isFocusForwarded = true
                detailFragment?.focusLast()
            }
        }
        // Works the same way as the right bridge but is entered from the list side; it also marks
        // focus as forwarded before handing it to the detail pane.
        leftFocusRedirectorViewForDetailsPage.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                OTLogger.log(
                    "TV_PC_CONTENT",
                    3,
                    "Forwarding focus to last focused item, called from RV item section."
                )
              focusedPosition
                isFocusForwarded = true
                detailFragment?.focusLast()
            }
        }
        // Sends focus back to the range button named by currentAlphabet.
        filterFocusRedirectorView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                OTLogger.log(
                    "TV_PC_CONTENT",
                    3,
                    "Forwarding focus to last focused item in filter section."
                )
                focusSelectedAlphabetButton()
            }
        }
    }
    /**
     * Marks the target important for accessibility at once, then posts the focus request and both
     * focus events 300 ms later, rather than inside the focus callback that triggered it.
     */
    private fun focusSelectedAlphabetButton() {
        val targetView = when {
            currentAlphabet == "A_F" -> filterAlphabetAF
            currentAlphabet == "G_L" -> filterAlphabetGL
            currentAlphabet == "M_R" -> filterAlphabetMR
            currentAlphabet == "S_Z" -> filterAlphabetSZ
            else -> null
        }
        targetView?.let { view ->
            ViewCompat.setImportantForAccessibility(view, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES)
            view.postDelayed({
                view.requestFocus()
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
            }, 300)
        }
    }

    /**
     * Scrolls first so the row at focusedPosition gets laid out, then looks it up 500 ms later.
     * findViewByPosition returns null for a row that is not laid out, so looking it up straight
     * away could find nothing.
     */
    private fun scrollAndFocusList() {
        sdkList.scrollToPosition(focusedPosition)
        val postDelay = 500L
        sdkList.postDelayed( {focusRecyclerItem()}, postDelay)
    }

     /**
      * Callback from the detail pane. It marks focus as forwarded so key events on the main
      * buttons refresh the detail, refreshes the detail now, and clears any focus left on the
      * three main buttons.
      */
     override fun resetFocusToButtons() {
        isFocusForwarded = true
        detailFragment?.refresh()
        btnSdkListReject.clearFocus()
        btnSdkListAccept.clearFocus()
        btnSdkListConfirm.clearFocus()
    }

    /**
     * Opens the purpose filter dialog preloaded with the current selection; the result comes back
     * through onFiltersSelected because listener is this fragment. Its styling comes from static
     * fields, which are assigned just before show.
     */
    private fun showFilterDialog() {
        val vendors = purposes

        val filterFragment = TvVendorListFilterFragment().apply {
            arguments = Bundle().apply {
                putString("TV_PC_CONTENT", "OT_SDK_FILTER")
            }
            // When purposes is null, selectedCategories keeps the filter fragment's own initial
            // value.
            vendors?.let { selectedCategories = it }
            listener = this@TvSdkListFragment
        }
        TvVendorListFilterFragment.pcProperty = pcProperty
        TvVendorListFilterFragment.filterProperty = listProperty
        filterFragment.show(
            childFragmentManager,
            "OT_VENDOR_FILTER"
        )
    }

    /**
     * Builds a fresh PurposeFragment for the item and shows it. eventHelper and sdk are copied
     * into locals first because, inside apply, the name sdk refers to the new fragment's own
     * property.
     */
    private fun showDetail(item: JSONObject) {
        val sharedEventHelper = eventHelper
        val sharedSdk = sdk

        detailFragment = PurposeFragment().apply {
            arguments = Bundle().apply {
                putString("FRAGMENT_TAG", "OT_SDK_DETAIL_FRAGMENT")
            }
            listener = this@TvSdkListFragment
            sdkDetails = item
            eventListener = sharedEventHelper
            sdk = sharedSdk
        }

        // These static properties are shared by every PurposeFragment. They are assigned before
        // the transaction so the new fragment reads the current values when it builds its view.
        PurposeFragment.pcProperty = pcProperty
        PurposeFragment.listProperty = listProperty

        showFragment(detailFragment!!)
    }

    /**
     * Each call replaces the detail container; the replaced detail is destroyed. The observer clears the
     * main buttons' focus once the new detail resumes, so focus is not left on a button behind it.
     */
    private fun showFragment(fragment: PurposeFragment) {
        childFragmentManager.beginTransaction()
            .replace(R.id.ot_sdk_detail_container, fragment)
            .commit()

        // Clear focus from main action buttons when fragment resumes
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                btnSdkListReject.clearFocus()
                btnSdkListAccept.clearFocus()
                btnSdkListConfirm.clearFocus()
            }
        })
    }

    /**
     * Used when a range button is toggled. A non-empty customStyle on the confirm property wins
     * and goes to applyFilterStyle with isFocused as the third argument. Otherwise the given
     * colours go through applyButtonColors, and nothing is restyled when pcProperty is null.
     */
    private fun applyFilterButtonTint(
        filter: Button,
        isFocused: Boolean,
        buttonColor: String?,
        textColor: String?
    ) {
        val colorString = pcProperty?.confirmMyChoiceProperty?.customStyle
        if (!colorString.isNullOrEmpty()) {
            ButtonUIHelper.applyFilterStyle(
                false,
                filter,
                isFocused,
                pcProperty?.confirmMyChoiceProperty,
                pcProperty?.menuProperty
            )
            return
        }
        // Apply default color
        pcProperty?.let { applyButtonColors(buttonColor, textColor, filter, it) }
    }

    /**
     * Returns unchanged if either colour is null. A Button gets a background tint and text colour;
     * an ImageButton gets a background tint and icon tint, switched to the menu's selected colours
     * when isFilterSelected reports the purpose filter active. Black and gray are the defaults
     * passed to parseColorOrDefault.
     */
    private fun applyButtonColors(
        buttonColor: String?,
        textColor: String?,
        view: View,
        pcProperty: ConsentUIProperty
    ) {
        if (null == buttonColor || null == textColor) return

        // view.background is dereferenced without a null check, so every view passed here needs a
        // background drawable.
        view.background.setTint(ColorParser.parseColorOrDefault(Color.BLACK, buttonColor))
        when (view) {
            is Button -> {
                view.setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, textColor))
            }

            is ImageButton -> {
                val filter = view

                if (isFilterSelected(filter)) {
                    view.background.setTint(
                        ColorParser.parseColorOrDefault(
                            Color.BLACK,
                            pcProperty.menuProperty.selectedBackgroundColor
                        )
                    )
                    ImageViewCompat.setImageTintList(
                        view,
                        ColorStateList.valueOf(
                            ColorParser.parseColorOrDefault(Color.GRAY, pcProperty.menuProperty.selectedTextColor)
                        )
                    )
                } else {
                    ImageViewCompat.setImageTintList(
                        view,
                        ColorStateList.valueOf(ColorParser.parseColorOrDefault(Color.GRAY, textColor))
                    )
                }
            }
        }
    }

    /**
     * Does nothing if the row at focusedPosition has no laid-out view yet. Otherwise it focuses
     * the row and sends TYPE_VIEW_FOCUSED so accessibility services report the move.
     */
    private fun focusRecyclerItem() {
        val viewHolder =
            sdkList.layoutManager?.findViewByPosition(focusedPosition)

        viewHolder?.let {
            it.requestFocus()
            it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }

    }

    /**
     * @param isFocused  Focus value to set to update Color
     * @param view        Target view for focus color update
     * @param btnProperty Contains button property
     */
    private fun updateButtonAccessibility(isFocused: Boolean, view: View, btnProperty: ButtonProperty) {
        val activity = activity
        // When AccessibilityAnnouncer allows announcing, the content description is rebuilt with
        // the current focus and selection state so the spoken label follows them. Range buttons
        // use the alphabet prefix plus their text; the filter icon uses filterLabel.
        if (activity != null && AccessibilityAnnouncer.canAnnounceOnAmazonTv(activity)) {
            if (view is Button) {
                val prefix = pcProperty?.alphabetFilterAriaLabel ?: ""
                val label = view.text.toString()
                val isSelected = isFilterSelected(view)
                val selectedText = pcProperty?.selectedAriaLabel ?: "Selected"
                view.contentDescription = AccessibilityAnnouncer.formatAlphabetLabel(
                    prefix, label, true, isFocused, isSelected, selectedText
                )
            } else if (view is ImageButton) {
                val label = pcProperty?.filterLabel ?: ""
                // The icon's selection is read from sdkListFilter, so it reflects whether any
                // purpose is chosen rather than any range.
                val isSelected = isFilterSelected(sdkListFilter)
                val selectedText = pcProperty?.selectedAriaLabel ?: "Selected"
                view.contentDescription = AccessibilityAnnouncer.formatAriaLabel(
                    label, true, isFocused, isSelected, selectedText
                )
            }
        }
        when {
            // Focused: a customStyle delegates to applyFilterStyle. Otherwise the focused colours
            // are applied only when both the background and text values are set; with either
            // missing, the view keeps its current colours.
            isFocused -> {
                if (!StringUtils.isNullOrEmpty(btnProperty.customStyle)) {
                    ButtonUIHelper.applyFilterStyle(
                        true, view, false,
                        pcProperty?.confirmMyChoiceProperty, pcProperty?.menuProperty
                    )
                } else {
                    if (!StringUtils.isNullOrEmpty(btnProperty.focusedBackgroundColor) &&
                        !StringUtils.isNullOrEmpty(btnProperty.focusedTextColor)
                    ) {
                        val background = view.background
                        background?.setTint(Color.parseColor(btnProperty.focusedBackgroundColor))
                        when (view) {
                            is Button -> {
                                view.setTextColor(Color.parseColor(btnProperty.focusedTextColor))
                            }

                            is ImageButton -> {
                                ImageViewCompat.setImageTintList(
                                    view,
                                    ColorStateList.valueOf(Color.parseColor(btnProperty.focusedTextColor))
                                )
                            }
                        }

                    }
                }
            }

            // If not focused
            else -> {
                // Not focused but selected: a customStyle goes to applyFilterStyle with true as
                // the third argument. Otherwise the menu's selected colours are used, with green
                // and gray as the defaults.
                if (isFilterSelected(view)) {

                    if (!StringUtils.isNullOrEmpty(btnProperty.customStyle)) {
                        ButtonUIHelper.applyFilterStyle(
                            false, view, true, pcProperty?.confirmMyChoiceProperty,
                            pcProperty?.menuProperty
                        )
                    } else {
                        val background = view.background
                        background.setTint(
                            ColorParser.parseColorOrDefault(Color.GREEN, pcProperty?.menuProperty?.selectedBackgroundColor)
                        )
                        when (view) {
                            is Button -> {
                                view.setTextColor(
                                    ColorParser.parseColorOrDefault(
                                        Color.GRAY,
                                        pcProperty?.menuProperty?.selectedTextColor
                                    )
                                )

                            }

                            is ImageButton -> {
                                ImageViewCompat.setImageTintList(
                                    view,
                                    ColorStateList.valueOf(
                                        ColorParser.parseColorOrDefault(Color.GRAY, pcProperty?.menuProperty?.selectedTextColor)
                                    )
                                )
                            }
                        }
                    }
                } else {

                    // Neither focused nor selected: the button property's own background and text
                    // colours are used, again with green and gray as the defaults.
                    if (!StringUtils.isNullOrEmpty(btnProperty.customStyle)) {
                        ButtonUIHelper.applyFilterStyle(
                            false, view, false,
                            pcProperty?.confirmMyChoiceProperty, pcProperty?.menuProperty
                        )
                    } else {
                        val background = view.background
                        background.setTint(ColorParser.parseColorOrDefault(Color.GREEN, btnProperty.backgroundColor))
                        when (view) {
                            is Button -> {
                                view.setTextColor(
                                    ColorParser.parseColorOrDefault(
                                        Color.GRAY,
                                        btnProperty.textColor()
                                    )
                                )

                            }

                            is ImageButton -> {
                                ImageViewCompat.setImageTintList(
                                    view,
                                    ColorStateList.valueOf(ColorParser.parseColorOrDefault(Color.GRAY, btnProperty.textColor()))
                                )
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * handleAction runs only when listener is null. onAction returns Unit, so the safe call yields
     * null only when there is no listener, and the source string is used only on that fallback
     * path.
     */
    private fun dispatchAction(
        action: Int,
        source: String
    ) {
        listener?.onAction(action) ?: ButtonUIHelper.handleAction(
            getActivity(),
            sdk,
            eventHelper,
            source,
            TvActionDataHolder.getInstance()
        )
    }

    /**
     * The back icon gets the back-button text as its label and exposes a click action. An
     * accessibility click dismisses the dialog before the default action handling runs. Its
     * importance flag is set on a later message-queue turn via post.
     */
    fun setupBackButtonAccessibility() {
        sdkListBack.post {
            sdkListBack.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        }

        val backLabel = pcProperty?.backButtonProperty?.text()
        sdkListBack.contentDescription = backLabel
        sdkListBack.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
            }
            override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
                if (action == AccessibilityNodeInfo.ACTION_CLICK) dismiss()
                return super.performAccessibilityAction(host, action, args)
            }
        }
    }

    // SdkListAdapter.Listener interface method
    override fun onSdkItemSelected(sdkObj: JSONObject?, position: Int) {
        focusedPosition = position
        isFocusForwarded = false
        if (sdkObj != null) {
            showDetail(sdkObj)
        }
    }


    // PurposeFragment.Listener interface method
    override fun onDetailActionHandled(buttonID: Int) {
        if (buttonID == 24) {
            adapter?.notifyDataSetChanged()
        }
        if (buttonID == 22) {
            btnSdkListConfirm.requestFocus()
        }
    }
    // TvVendorListFilterFragment.FilterSelectionListener interface methods
    override fun onFiltersSelected(updatedPurposes: ArrayList<Any>) {
        purposes = updatedPurposes
        adapter?.selectedMap = updatedPurposes

        pcProperty?.confirmMyChoiceProperty?.let {
            updateButtonAccessibility(false, sdkListFilter, it)
        }

        // This local shadows the field; from here on, purposes is the adapter's filtered item
        // list, not the selection.
        val purposes = adapter?.filteredItems()

        if (purposes != null && purposes.isEmpty()) {
            addEmptyFilterItem(purposes)
        } else {
            adapter?.scrollPosition = 0
            adapter?.notifyDataSetChanged()
            if (purposes != null && purposes.isNotEmpty()) {
                showDetail(purposes[0])
            }
        }
        // isSelected mirrors whether any purpose is chosen, checked against the field rather than
        // the local.
        sdkListFilter.isSelected = isFilterSelected(sdkListFilter)

        val listActivity = activity
        // The filter label is rebuilt so its spoken state matches the new selection, but only when
        // AccessibilityAnnouncer allows it.
        if (listActivity != null && AccessibilityAnnouncer.canAnnounceOnAmazonTv(listActivity)) {
            val filterLabel = pcProperty?.filterLabel ?: ""
            val filterFocused = sdkListFilter.isFocused
            val filterSelected = isFilterSelected(sdkListFilter)
            val selectedText = pcProperty?.selectedAriaLabel ?: "Selected"
            sdkListFilter.contentDescription = AccessibilityAnnouncer.formatAriaLabel(
                filterLabel, true, filterFocused, filterSelected, selectedText
            )
        }
    }

    override fun onAlphabetReset() {

    }

    /**
     * Focuses the range button named by currentAlphabet. Any other value focuses nothing.
     */
    override fun requestFilterFocus() {
        when {
            currentAlphabet == "A_F" -> filterAlphabetAF.requestFocus()
            currentAlphabet == "G_L" -> filterAlphabetGL.requestFocus()
            currentAlphabet == "M_R" -> filterAlphabetMR.requestFocus()
            currentAlphabet == "S_Z" -> filterAlphabetSZ.requestFocus()
        }
    }

    /**
     * Caches the host activity and resets the alphabet state, so each new instance starts with no
     * ranges selected and A_F as the focus target.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity()
        selectedAlphabets = ArrayList()
        currentAlphabet = "A_F"
    }

    /**
     * The show listener lays out the bottom sheet through UIHelper only while the activity is
     * available, and turns off cancel and outside-touch cancel on the sheet.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            if (MobileDataUtils.isActivityAvailable(
                    getActivity(),
                    "OT_SDK_LISTonCreateDialog"
                )
            ) {
                UIHelper.setupBottomSheet(
                    requireActivity(),
                    bottomSheetDialog
                )
            }
            bottomSheetDialog.setCancelable(false)
            bottomSheetDialog.setCanceledOnTouchOutside(false)
        }
        // Back is acted on at ACTION_UP: the back icon is removed from accessibility, then the
        // dialog is dismissed and the event consumed. All other events return false.
        dialog.setOnKeyListener { _, _, event ->
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                sdkListBack.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                dismiss()
                return@setOnKeyListener true
            }
            false
        }
        return dialog
    }

    /**
     * Without a cached activity, this returns the bare layout and skips binding, styling, the
     * adapter and the first detail. Otherwise the order matters: views are bound before
     * setupFocusHandling, and the first detail opens last, once the adapter exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val sharedActivity = activity ?: return inflater.inflate(
            R.layout.ot_sdk_list_tvfragment,
            container,
            false
        )

        val layoutId = R.layout.ot_sdk_list_tvfragment

        // When useTvTheme is true, a clone of the inflater wrapped in OTTvTheme inflates the
        // layout so theme attributes resolve against that theme.
        val inflaterInstance = when {
            // Apply the TV theme when enabled
            StringUtils.useTvTheme(sharedActivity) -> {

                val wrapper =
                    ContextThemeWrapper(
                        sharedActivity,
                        R.style.OTTvTheme
                    )
                inflater.cloneInContext(wrapper)
            }

            else -> inflater
        }

        val view = inflaterInstance.inflate(layoutId, container, false)

        // listProperty is parsed from the stored PC data JSON. When nothing is stored it stays
        // null, and the title, backgrounds and filter visibility below fall back to defaults.
        val savedJson = TvCmpHelper.getPcDataJson(
            sharedActivity
        )
        listProperty = savedJson?.let {
            CmpDataParser(22, sharedActivity).parsePurposeListProperty(
                it
            )
        }

        // Vendor data is read from the default user file unless the multi-profile flag is on. In
        // that case a wrapper keyed by OT_ACTIVE_PROFILE_ID is used instead; an empty string is
        // the id when none is stored.
        var sharedPreferences: SharedPreferences? = sharedActivity.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            0
        )
        var cmpProfilePreferences: SharedPreferences? = null
        var profilePreferences: SharedPreferences? = null
        var isMultiProfile = false
        // In the CMP flow the flag is checked first and, if set, a ProfilePreferences wrapper is
        // built.
        if (CmpPrefsHelper.isCmpFlow) {
            val userPreferences = (if (CmpPrefsHelper.isCmpMode()) {
                CmpPreferenceFactory(sharedActivity, ".OT_CMP_DEFAULT_USER", 0)
            } else {
                CmpPreferenceFactory(sharedActivity, "OTT_DEFAULT_USER", 0)
            }).getPreferences()
            if (PreferenceFlagHelper.getBoolean(false, userPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                val activeProfileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log("OTCMP", 3, "activeprofileId = $activeProfileId")
                cmpProfilePreferences = ProfilePreferences(
                    sharedActivity,
                    sharedPreferences,
                    activeProfileId
                )
                isMultiProfile = true
            }
        }
        // This second check runs whenever the first did not enable multi-profile, which includes
        // every non-CMP flow; if the flag is set it builds a DualSharedPreferences wrapper.
        if (!isMultiProfile) {
            val userPreferences = (if (CmpPrefsHelper.isCmpMode()) {
                CmpPreferenceFactory(sharedActivity, ".OT_CMP_DEFAULT_USER", 0)
            } else {
                CmpPreferenceFactory(sharedActivity, "OTT_DEFAULT_USER", 0)
            }).getPreferences()
            if (PreferenceFlagHelper.getBoolean(false, userPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                val activeProfileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                profilePreferences = DualSharedPreferences(
                    sharedActivity,
                    sharedPreferences,
                    activeProfileId
                )
                isMultiProfile = true
            }
        }
        if (CmpPrefsHelper.isCmpFlow && isMultiProfile) {
            sharedPreferences = cmpProfilePreferences
        } else if (isMultiProfile) {
            sharedPreferences = profilePreferences
        }

        // A missing value defaults to "{}". Empty or unparsable JSON becomes an empty object, and
        // a parse failure is logged.
        val savedVendorJson =
            sharedPreferences!!.getString(
                "OT_CMP_VENDOR_DATA",
                "{}"
            )?.let {
                if (it.isNotEmpty()) {
                    try {
                        JSONObject(it)
                    } catch (e: Exception) {
                        OTLogger.log(
                            "OTCMP",
                            6,
                            "Error parsing Vendor json"
                        )
                        JSONObject()
                    }
                } else {
                    JSONObject()
                }
            } ?: JSONObject()

        // The icon is hidden when general.showFilterIcon reads false. optBoolean also gives false
        // for a missing key, so {"vendorListUIData":{"general":{}}} hides it; a missing
        // vendorListUIData or general object gives null and leaves it visible.
        val vendorListUIData = savedVendorJson.optJSONObject("vendorListUIData")

        val showFromFragment = vendorListUIData?.optJSONObject("general")
            ?.optBoolean("showFilterIcon")

        val filterVisibility = if (showFromFragment == false) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The result is stored in listProperty so that the check after the adapter setup reads it.
        // If listProperty is null, that check sees null and keeps the icon visible.
        listProperty?.filterIconProperty?.visibility = filterVisibility

        val filterProperty = listProperty

        // Initialize all UI components
        sdkList = view.findViewById(R.id.tv_sdk_list)
        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, so it
        // can skip relayout of the parent.
        sdkList.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(getActivity())
        }

        sdkMainLyt = view.findViewById(R.id.tv_sdk_main_lyt)
        pcButtonLyt = view.findViewById(R.id.tv_btn_sdk_layout)
        sdkListBack = view.findViewById(R.id.ot_sdk_back)
        sdkListTitle = view.findViewById(R.id.tv_sdk_title)
        btnSdkListConfirm = view.findViewById(R.id.tv_btn_sdk_confirm)
        btnSdkListAccept = view.findViewById(R.id.tv_btn_sdk_accept)
        btnSdkListReject = view.findViewById(R.id.tv_btn_sdk_reject)
        sdkListFilter = view.findViewById(R.id.ot_sdk_tv_filter)
        filterAlphabetAF = view.findViewById(R.id.ot_tv_alphabet_a_f_sdk)
        filterAlphabetGL = view.findViewById(R.id.ot_tv_alphabet_g_l_sdk)
        filterAlphabetMR = view.findViewById(R.id.ot_tv_alphabet_m_r_sdk)
        filterAlphabetSZ = view.findViewById(R.id.ot_tv_alphabet_s_z_sdk)
        buttonDivider = view.findViewById(R.id.ot_sdk_button_div)
        btnClose = view.findViewById(R.id.ot_tv_sdk_close_button)
        sdkCloseIcon = view.findViewById(R.id.ot_tv_sdk_close)
        sdkCloseIconLabel = view.findViewById(R.id.ot_tv_close_icon_text)
        focusRedirectorViewForRVItems = view.findViewById(R.id.sdk_list_focus_redirector)
        rightFocusRedirectorViewForDetailsPage = view.findViewById(R.id.sdk_list_accessibility_focus_bridge_right)
        leftFocusRedirectorViewForDetailsPage = view.findViewById(R.id.sdk_list_accessibility_focus_bridge_left)
        filterFocusRedirectorView = view.findViewById(R.id.sdk_filter_accessibility_focus_bridge)

        // This must follow the findViewById calls, since it touches every bound control.
        setupFocusHandling()

        // Get UI properties
        val backgroundColor = filterProperty?.backgroundColor
        val btnTextColor = pcProperty?.titleProperty?.textColor

        // All button, filter and icon styling depends on pcProperty; when it is null the controls
        // keep their layout defaults.
        pcProperty?.let { pc ->
            // Apply styles to main buttons
            pc.confirmMyChoiceProperty.let { property ->
                val buttonColor = property.backgroundColor
                val buttonTextColor = property.textColor()
                ButtonUIHelper.applyButtonStyle(btnSdkListConfirm, property)

                // Apply Accept All Button Style
                pc.acceptAllButtonProperty.let { acceptProperty ->
                    ButtonUIHelper.applyButtonStyle(btnSdkListAccept, acceptProperty)
                }
                // Apply Reject All Button Style
                pc.rejectAllButtonProperty.let { rejectProperty ->
                    ButtonUIHelper.applyButtonStyle(btnSdkListReject, rejectProperty)
                }

                // Apply styles to filter buttons and icon
                if (!property.customStyle.isNullOrEmpty()) {
                    ButtonUIHelper.applyFilterStyle(
                        false,
                        filterAlphabetAF,
                        false,
                        property,
                        pc.menuProperty
                    )
                    ButtonUIHelper.applyFilterStyle(
                        false,
                        filterAlphabetGL,
                        false,
                        property,
                        pc.menuProperty
                    )
                    ButtonUIHelper.applyFilterStyle(
                        false,
                        filterAlphabetMR,
                        false,
                        property,
                        pc.menuProperty
                    )
                    ButtonUIHelper.applyFilterStyle(
                        false,
                        filterAlphabetSZ,
                        false,
                        property,
                        pc.menuProperty
                    )


                    ButtonUIHelper.applyFilterStyle(
                        false,
                        sdkListFilter,
                        isFilterSelected(sdkListFilter),
                        property,
                        pc.menuProperty
                    )
                } else {
                    applyButtonColors(buttonColor, buttonTextColor, filterAlphabetAF, pc)
                    applyButtonColors(buttonColor, buttonTextColor, filterAlphabetGL, pc)
                    applyButtonColors(buttonColor, buttonTextColor, filterAlphabetMR, pc)
                    applyButtonColors(buttonColor, buttonTextColor, filterAlphabetSZ, pc)
                    applyButtonColors(buttonColor, buttonTextColor, sdkListFilter, pc)
                }

                // Apply button color to back button
                ButtonUIHelper.applyIconStyle(
                    false,
                    property,
                    sdkListBack,
                    btnTextColor
                )

                ButtonUIHelper.applyIconStyle(
                    false,
                    property,
                    sdkCloseIcon,
                    btnTextColor
                )
            }
        }

        val sdkListBackAccessibilityTitle = pcProperty?.backButtonProperty?.text()
        sdkListBack.contentDescription = sdkListBackAccessibilityTitle

        // Apply background colors
        sdkMainLyt.setBackgroundColor(ColorParser.parseColorOrDefault(Color.BLACK, backgroundColor))
        pcButtonLyt.setBackgroundColor(ColorParser.parseColorOrDefault(Color.BLACK, backgroundColor))
        sdkList.setBackgroundColor(
            ColorParser.parseColorOrDefault(
                Color.BLACK,
                pcProperty?.menuProperty?.backgroundColor
            )
        )

        // Apply text colors
        sdkListTitle.setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, btnTextColor))
        buttonDivider.setBackgroundColor(
            ColorParser.parseColorOrDefault(
                Color.GRAY,
                btnTextColor
            )
        )
        // Close icon visibility comes from the config and defaults to GONE. Its label mirrors that
        // visibility, and text is set only when the icon is visible and the label is non-empty.
        val btnCloseUI = pcProperty?.closeButtonProperty
        sdkCloseIcon.visibility = btnCloseUI?.iconProperty?.visibility ?: View.GONE
        sdkCloseIconLabel.visibility = sdkCloseIcon.visibility
        val closeIconLabel = btnCloseUI?.iconProperty?.text()
        if (sdkCloseIcon.visibility == View.VISIBLE && !closeIconLabel.isNullOrEmpty()) {
            sdkCloseIcon.contentDescription = closeIconLabel
            sdkCloseIconLabel.text = closeIconLabel
        }
        sdkCloseIconLabel.setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, btnTextColor))
        // The text close button appears only with a non-empty label; showAsLink chooses link
        // styling over button styling.
        val closeBtnLabel = btnCloseUI?.buttonProperty?.text()
        if (!StringUtils.isNullOrEmpty(closeBtnLabel)) {
            btnClose.text = closeBtnLabel
            btnClose.visibility = View.VISIBLE
            if (btnCloseUI != null && btnCloseUI.showAsLink) {
                ButtonUIHelper.applyLinkStyle(
                    btnClose,
                    btnCloseUI.buttonProperty?.textColor(),
                    backgroundColor
                )
            } else if (btnCloseUI != null) {
                btnCloseUI.buttonProperty?.let {
                    ButtonUIHelper.applyButtonStyle(
                        btnClose,
                        it
                    )
                }
            }
        }
        sdkListTitle.visibility = View.VISIBLE
        sdkListTitle.text = listProperty?.title
        // Pointing up-focus at the back icon itself means moving up from it keeps focus there.
        sdkListBack.nextFocusUpId = R.id.ot_sdk_back

        // The adapter is built with the current purposes selection and this fragment as its
        // listener. When pcProperty is null, no adapter is made and items stays null.
        val adapter = pcProperty?.let { listPcProperty ->
            SdkListAdapter(
                sharedActivity,
                this,
                purposes,
                listPcProperty
            )
        }
        this.adapter = adapter
        val items = adapter?.filteredItems()
        sdkList.adapter = this.adapter

        // This reads the visibility written into listProperty earlier, so only an explicit false
        // from the vendor JSON hides the icon.
        if (listProperty?.filterIconProperty?.visibility == View.GONE) {
            sdkListFilter.visibility = View.GONE
        } else {
            sdkListFilter.visibility = View.VISIBLE
        }

        // Show first item detail by default
        if (items != null && items.isNotEmpty()) {
            showDetail(items[0])
        }

        return view
    }


    /**
     * Dispatches by view id. The main buttons get the confirm property's focus style, the range
     * buttons and filter icon go through updateButtonAccessibility, and the back and close icons
     * use applyIconStyle. All of this is skipped when pcProperty or its confirm property is null.
     */
    override fun onFocusChange(
        view: View,
        isFocused: Boolean
    ) {
        pcProperty?.confirmMyChoiceProperty?.let {property ->
            if (view.id == R.id.tv_btn_sdk_confirm) {
                ButtonUIHelper.applyFocusStyle(
                    btnSdkListConfirm,
                    property,
                    isFocused
                )
            }
            if (view.id == R.id.tv_btn_sdk_reject) {
                ButtonUIHelper.applyFocusStyle(
                    btnSdkListReject,
                    property,
                    isFocused
                )
            }
            if (view.id == R.id.tv_btn_sdk_accept) {
                ButtonUIHelper.applyFocusStyle(
                    btnSdkListAccept,
                    property,
                    isFocused
                )
            }
            if (view.id == R.id.ot_tv_alphabet_a_f_sdk) {
                updateButtonAccessibility(isFocused, filterAlphabetAF, property)
            }
            if (view.id == R.id.ot_tv_alphabet_g_l_sdk) {
                updateButtonAccessibility(isFocused, filterAlphabetGL, property)
            }
            if (view.id == R.id.ot_tv_alphabet_m_r_sdk) {
                updateButtonAccessibility(isFocused, filterAlphabetMR, property)
            }
            if (view.id == R.id.ot_tv_alphabet_s_z_sdk) {
                updateButtonAccessibility(isFocused, filterAlphabetSZ, property)
            }
            if (view.id == R.id.ot_sdk_tv_filter) {
                updateButtonAccessibility(isFocused, sdkListFilter, property)
            }
            if (view.id == R.id.ot_sdk_back) {
                val btnTextColor = pcProperty?.titleProperty?.textColor
                ButtonUIHelper.applyIconStyle(
                    isFocused, property,
                    sdkListBack, btnTextColor
                )
            }
            if(view.id == R.id.ot_tv_sdk_close) {
                val btnTextColor = pcProperty?.titleProperty?.textColor
                ButtonUIHelper.applyIconStyle(
                    isFocused, property,
                    sdkCloseIcon, btnTextColor
                )
            }
        }
        // The text close button is handled outside that block with its own property, so it
        // restyles even when the confirm property is null; showAsLink chooses the link focus
        // style.
        if(view.id ==  R.id.ot_tv_sdk_close_button){
            val property = pcProperty?.closeButtonProperty?.buttonProperty
            if (pcProperty?.closeButtonProperty?.showAsLink == true) {
                if (property != null) {
                    ButtonUIHelper.applyLinkFocusStyle(
                        isFocused, btnClose, property,
                        property.textColor(), pcProperty?.backgroundColor
                    )
                }
            } else {
                ButtonUIHelper.applyFocusStyle(
                    btnClose,
                    property,
                    isFocused
                )
            }
        }
    }

    /**
     * Consumes every key on these controls when accessibility is on, unless the device is in TV
     * mode with the manufacturer string the check matches. Otherwise each branch tests the view id
     * and the getKeyAction result.
     */
    override fun onKey(
        v: View,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        val activity = activity

        if (activity != null) {
            val accessibilityManager =
                (activity.getSystemService("accessibility") as AccessibilityManager).takeIf { it.isEnabled }
            // Keys are consumed while accessibility is enabled, except on Fire TV
            if (accessibilityManager != null &&
                ((FragmentServiceCastHelper.getSystemService(
                    activity,
                    "context",
                    "uimode",
                    "null cannot be cast to non-null type android.app.UiModeManager"
                ) as UiModeManager).currentModeType != Configuration.UI_MODE_TYPE_TELEVISION ||
                        !Build.MANUFACTURER.equals("Amazon", ignoreCase = true))
            ) {
                return true
            }
        }

        // Saves consents for the selected purposes, or for all purposes from TvPurposeDataHolder
        // when none are selected, then dismisses. Without sdk nothing is saved, but the dialog
        // still closes, and the event falls through to the final return false.
        if (v.id == R.id.ot_sdk_back && ButtonUIHelper.getKeyAction(
                keyCode,
                event
            ) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {

            val p = if(!purposes.isNullOrEmpty()) purposes else TvPurposeDataHolder.getInstance().getPurposes(activity)
            sdk?.let {
                SdkConsentHelper(requireContext())
                    .saveConsents(p,it)
            }
            sdkListBack.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            dismiss()
        }



        // When Confirm button clicked
        if (v.id == R.id.tv_btn_sdk_confirm && ButtonUIHelper.getKeyAction(
                keyCode,
                event
            ) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            // Confirm saves the same way as back, then dispatches action 43 instead of dismissing.
            val p = if(!purposes.isNullOrEmpty()) purposes else TvPurposeDataHolder.getInstance().getPurposes(activity)
            sdk?.let {
                SdkConsentHelper(requireContext())
                    .saveConsents(p,it)
            }
            dispatchAction(43, "SDKList - Confirm")
        }

        // A getKeyAction value of 24 on any of the three main buttons is consumed after redrawing
        // the pane that isFocusForwarded names. That is the detail pane after a bridge or
        // resetFocusToButtons, and the list after an item selection.
        if ((v.id == R.id.tv_btn_sdk_accept || v.id == R.id.tv_btn_sdk_reject ||
                    v.id == R.id.tv_btn_sdk_confirm) && ButtonUIHelper.getKeyAction(
                keyCode,
                event
            ) == 24
        ) {
            if (isFocusForwarded) {
                detailFragment?.refresh()
            }else{
                adapter?.notifyDataSetChanged()
            }
           return true
        }
        // Accept dispatches action 41 and Reject action 12; neither saves consents here.
        if (v.id == R.id.tv_btn_sdk_accept && ButtonUIHelper.getKeyAction(
                keyCode,
                event
            ) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            dispatchAction(41, "SDKList - Allow All")
        }

        // When Reject button clicked
        if (v.id == R.id.tv_btn_sdk_reject && ButtonUIHelper.getKeyAction(
                keyCode,
                event
            ) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            dispatchAction(12, "SDKList - Reject All")
        }

        // Open filter dialog when filter button is clicked
        if (v.id == R.id.ot_sdk_tv_filter && ButtonUIHelper.getKeyAction(
                keyCode,
                event
            ) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            showFilterDialog()
        }

        // Selected alphabet handling
        if (v.id == R.id.ot_tv_alphabet_a_f_sdk && ButtonUIHelper.getKeyAction(
                keyCode,
                event
            ) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            toggleAlphabetFilter(
                filterAlphabetAF,
                "A_F"
            )
        }

        if (v.id == R.id.ot_tv_alphabet_g_l_sdk && ButtonUIHelper.getKeyAction(
                keyCode,
                event
            ) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            toggleAlphabetFilter(
                filterAlphabetGL,
                "G_L"
            )
        }

        if (v.id == R.id.ot_tv_alphabet_m_r_sdk && ButtonUIHelper.getKeyAction(
                keyCode,
                event
            ) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            toggleAlphabetFilter(
                filterAlphabetMR,
                "M_R"
            )
        }

        if (v.id == R.id.ot_tv_alphabet_s_z_sdk && ButtonUIHelper.getKeyAction(
                keyCode,
                event
            ) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            toggleAlphabetFilter(
                filterAlphabetSZ,
                "S_Z"
            )
        }

        // The text close button and the close icon each hand a fixed source string to handleAction
        // and consume the key.
        if (v.id == R.id.ot_tv_sdk_close_button && ButtonUIHelper.getKeyAction(
                keyCode,
                event
            ) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            ButtonUIHelper.handleAction(
                getActivity(),
                sdk,
                eventHelper,
                "SDK_LIST_CONTINUE_WITHOUT_ACCEPTING",
                TvActionDataHolder.getInstance()
            )
            return true
        }

// Close Button click handling
        if (v.id == R.id.ot_tv_sdk_close && ButtonUIHelper.getKeyAction(
                keyCode,
                event
            ) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            ButtonUIHelper.handleAction(
                getActivity(),
                sdk,
                eventHelper,
                "SDK_LIST_CLOSE",
                TvActionDataHolder.getInstance()
            )
            return true
        }

        // Unmatched keys, and matched branches that do not return, report false so the event
        // continues to the view's default handling.
        return false
    }

    /**
     * Flips the button's selected state and keeps selectedAlphabets and currentAlphabet in step,
     * then refreshes list and detail as onFiltersSelected does. Example: selecting G_L then M_R
     * gives [G_L, M_R] with current M_R. Deselecting M_R gives [G_L], and since M_R is gone,
     * current becomes G_L. Deselecting G_L empties the list and current returns to A_F.
     */
    private fun toggleAlphabetFilter(filterButton: Button, alphabetKey: String) {
        val isSelected = filterButton.isSelected
        filterButton.isSelected = !isSelected
        val isNowSelected = filterButton.isSelected

        if (!isNowSelected) {
            selectedAlphabets?.remove(alphabetKey)
            // A deselected button gets the confirm colours back; a selected one, in the branch
            // below, gets the menu's selected colours.
            applyFilterButtonTint(
                filterButton,
                false,
                pcProperty?.confirmMyChoiceProperty?.backgroundColor, pcProperty?.confirmMyChoiceProperty?.textColor()
            )
            if (selectedAlphabets!!.size == 0) {
                currentAlphabet = "A_F"
            } else if (!selectedAlphabets!!.contains(
                    currentAlphabet
                )
            ) {
                currentAlphabet =
                    selectedAlphabets!![selectedAlphabets!!.size - 1]
            }
        } else {
            currentAlphabet = alphabetKey
            selectedAlphabets?.add(alphabetKey)
            applyFilterButtonTint(
                filterButton,
                true,
                pcProperty?.menuProperty?.selectedBackgroundColor, pcProperty?.menuProperty?.selectedTextColor
            )
        }

        // The adapter's alphabetBracket must be updated before filteredItems is read, or the
        // rebuilt list would ignore this toggle.
        selectedAlphabets?.let {
            adapter?.alphabetBracket = it
        }
        // An empty result shows the placeholder row; otherwise the list jumps to the top and the
        // first match opens in the detail pane.
        val purposes = adapter?.filteredItems()
        if (purposes != null && purposes.isEmpty()) {
            addEmptyFilterItem(purposes)
        } else {
            adapter?.scrollPosition = 0
            adapter?.notifyDataSetChanged()
            if (purposes != null && purposes.isNotEmpty()) {
                showDetail(purposes[0])
            }
        }
    }

    /**
     * pcProperty is a single static value shared by every instance. It must be assigned from
     * outside before the view is created, because styling, labels, the adapter and the key
     * handlers all read it.
     */
    companion object {
        @JvmField
        var pcProperty: ConsentUIProperty? = null

    }

    /**
     * Stretches the dialog window to full width and height at the end side and sets its animation.
     * The decor background follows pcProperty's background colour after normalizeColor, with black
     * as the default.
     */
    override fun onStart() {
        super.onStart()

        dialog?.window?.let { window ->
            val layoutParams = window.attributes.apply {
                gravity = Gravity.END
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            window.attributes = layoutParams
            window.setWindowAnimations(R.style.OTTvWindowAnimation)

            // Set background color if configured
            pcProperty?.backgroundColor?.let { color ->
                window.decorView.setBackgroundColor(
                    ColorParser.parseColorOrDefault(Color.BLACK, ButtonUIHelper.normalizeColor(color)
                    )
                )
            }
        }

    }


    /**
     * Returns before any label or delegate is set when getEnabledAccessibilityManager gives null.
     * Without a cached activity, isAmazonTv is false and setup continues.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val listActivity = activity
        val isAmazonTv = if (listActivity != null) {
            if (AccessibilityAnnouncer.getEnabledAccessibilityManager(listActivity) == null) return
            AccessibilityAnnouncer.isAmazonTv(listActivity)
        } else {
            false
        }
        sdkListTitle.let { ViewCompat.setAccessibilityHeading(it, true) }
        val prefix = pcProperty?.alphabetFilterAriaLabel ?: ""
        val selectedText = pcProperty?.selectedAriaLabel ?: "Selected"
        // These descriptions are built from the keys, such as A_F, rather than the button text.
        // updateButtonAccessibility later replaces them with text-based labels on focus changes.
        filterAlphabetAF.contentDescription = AccessibilityAnnouncer.formatAlphabetLabel(prefix, "A_F", isAmazonTv, filterAlphabetAF.isFocused, isFilterSelected(
            filterAlphabetAF
        ), selectedText
        )
        filterAlphabetGL.contentDescription = AccessibilityAnnouncer.formatAlphabetLabel(prefix, "G_L", isAmazonTv, filterAlphabetGL.isFocused, isFilterSelected(
            filterAlphabetGL
        ), selectedText
        )
        filterAlphabetMR.contentDescription = AccessibilityAnnouncer.formatAlphabetLabel(prefix, "M_R", isAmazonTv, filterAlphabetMR.isFocused, isFilterSelected(
            filterAlphabetMR
        ), selectedText
        )
        filterAlphabetSZ.contentDescription = AccessibilityAnnouncer.formatAlphabetLabel(prefix, "S_Z", isAmazonTv, filterAlphabetSZ.isFocused, isFilterSelected(
            filterAlphabetSZ
        ), selectedText
        )
        setupBackButtonAccessibility()
        sdkListFilter.isSelected = isFilterSelected(sdkListFilter)
        val baseLabel = pcProperty?.filterLabel ?: ""
        val isFilterFocused = sdkListFilter.isFocused
        sdkListFilter.contentDescription = AccessibilityAnnouncer.formatAriaLabel(
            baseLabel, isAmazonTv, isFilterFocused, isFilterSelected(sdkListFilter), selectedText
        )
        // Each delegate copies the current text or content description into the node every time
        // the node is initialised, so labels changed later by focus handling are the ones services
        // read.
        btnSdkListAccept.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.contentDescription = btnSdkListAccept.text?.toString() ?: ""
            }
        }
        btnSdkListReject.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.contentDescription = btnSdkListReject.text?.toString() ?: ""
            }
        }
        btnSdkListConfirm.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.contentDescription = btnSdkListConfirm.text?.toString() ?: ""
            }
        }
        btnClose.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.contentDescription = btnClose.text?.toString() ?: ""
            }
        }
        sdkCloseIcon.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.contentDescription = pcProperty?.closeButtonProperty?.iconProperty?.text() ?: ""
            }
        }
        // Add delegates to each alphabet filter button
        filterAlphabetAF.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.contentDescription = filterAlphabetAF.contentDescription?.toString() ?: ""
            }
        }
        filterAlphabetGL.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.contentDescription = filterAlphabetGL.contentDescription?.toString() ?: ""
            }
        }
        filterAlphabetMR.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.contentDescription = filterAlphabetMR.contentDescription?.toString() ?: ""
            }
        }
        filterAlphabetSZ.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.contentDescription = filterAlphabetSZ.contentDescription?.toString() ?: ""
            }
        }
        sdkListFilter.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.contentDescription = sdkListFilter.contentDescription?.toString() ?: ""
            }
        }
        // On Fire TV with accessibility enabled, announce the title
        activity?.let { accessibilityActivity ->

            val uiModeManager = FragmentServiceCastHelper.getSystemService(
                accessibilityActivity,
                "context",
                "uimode",
                "null cannot be cast to non-null type android.app.UiModeManager"
            ) as UiModeManager

            // Only in TV mode with the matching manufacturer and accessibility on is the title
            // plus announcementSuffix sent as one TYPE_ANNOUNCEMENT. For example, title "SDKs"
            // with suffix "X" becomes "SDKs. X"; an empty suffix still leaves ". " after the
            // title.
            if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                Build.MANUFACTURER.equals("Amazon", ignoreCase = true)) {

                val accessibilityManager = (FragmentServiceCastHelper.getSystemService(
                    accessibilityActivity,
                    "context",
                    "accessibility",
                    "null cannot be cast to non-null type android.view.accessibility.AccessibilityManager"
                ) as AccessibilityManager).takeIf { it.isEnabled }

                if (accessibilityManager != null) {
                    ViewCompat.setAccessibilityHeading(sdkListTitle, true)
                    val title = sdkListTitle.text
                    val suffix = pcProperty?.announcementSuffix ?: ""
                    val announcement = "$title. $suffix"
                    val announceEvent = AccessibilityEvent.obtain().apply {
                        eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                        contentDescription = announcement
                        text.add(announcement)
                    }

                    accessibilityManager.sendAccessibilityEvent(announceEvent)
                }
            }
        }
    }

}
