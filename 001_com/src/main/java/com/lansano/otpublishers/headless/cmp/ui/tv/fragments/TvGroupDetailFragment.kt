/*
 * Renders the detail screen of one consent category for D-pad navigation and turns remote-control
 * key presses into consent changes. groupData, consentData, uiProperty and sdk must be set before
 * the view is built, because onCreateView looks up every view, wires listeners, adjusts focus
 * routing and then calls bindViewData, which reads cached preference-center JSON and decides which
 * cards, buttons, QR code and subgroup list are visible. Key presses on the consent cards write
 * through sdk and cascade to child groups in updateGroupConsent. Changes reported by the subgroup
 * adapter flow back up through updateParentConsent and updateParentLegInt. Focus colors are
 * swapped in onFocusChange, and leaving the screen is handed to navigationListener as numeric
 * codes.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.UiModeManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.qrcode.OTQRCodeUtils
import java.util.Objects
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import puzzle.merge.hotel.empire.R
import androidx.core.view.ViewCompat
import androidx.core.widget.CompoundButtonCompat
import unnamed.PreferenceStore as PreferenceFile
import unnamed.TextProperties as TextElement

/**
 * Acts as its own key, focus and subgroup-adapter listener, so one instance receives events both
 * from the views it inflates and from the adapter it creates. Every view field is null until
 * onCreateView runs, and most methods dereference them with !!, so those methods must not be
 * called before the view exists.
 */
class TvGroupDetailFragment : Fragment(), View.OnKeyListener, View.OnFocusChangeListener,
    com.lansano.otpublishers.headless.cmp.ui.tv.adapters.SubGroupsAdapter.SubGroupListener {

    /**
     * Source of the colors, labels, dsid and QR-code settings. bindViewData and onFocusChange
     * dereference it, so it must be set before the view is created.
     */
    var uiProperty: com.lansano.otpublishers.headless.UI.UIProperty.h? = null
    /**
     * Taken in bindViewData from the l member of the loaded consent data. It is null until then,
     * and it stays null when no cached preference-center data exists.
     */
    var buttonUiProperty: com.lansano.otpublishers.headless.UI.UIProperty.g? = null
    /**
     * Computed from groupData in bindViewData and read there to choose which cards, links and
     * lists are shown.
     */
    var displayFlags: com.lansano.otpublishers.headless.cmp.ui.datamodels.b? = null
    var legalDescText: TextView? = null
    var categoryTitle: TextView? = null
    var categoryDescription: TextView? = null
    var subgroupTitle: TextView? = null
    var subgroupList: RecyclerView? = null
    var legIntCheckBox: CheckBox? = null
    var consentCheckBox: CheckBox? = null
    var consentOnToggle: CheckBox? = null
    var consentOffToggle: CheckBox? = null
    var iabVendorButton: Button? = null
    var googleVendorButton: Button? = null
    var dsidLayout: LinearLayout? = null
    var dsidTitle: TextView? = null
    var dsidText: TextView? = null
    var timestampTitle: TextView? = null
    var timestampText: TextView? = null
    var dsidDescription: TextView? = null
    var dsidDivider: View? = null
    var policyLinkButton: Button? = null
    var partnersButton: Button? = null
    var sdksButton: Button? = null
    var qrCodeLayout: LinearLayout? = null
    var qrCodeText: TextView? = null
    var qrCodeImage: ImageView? = null
    var qrCodeDivider: View? = null
    var alwaysActiveStatus: TextView? = null
    var statusOnText: TextView? = null
    var statusOffText: TextView? = null
    var subgroupAdapter: com.lansano.otpublishers.headless.cmp.ui.tv.adapters.SubGroupsAdapter? = null
    var consentOnCardLayout: LinearLayout? = null
    var consentOffCardLayout: LinearLayout? = null
    var partnersCardLayout: LinearLayout? = null
    var policyLinkCardLayout: LinearLayout? = null
    var sdksCardLayout: LinearLayout? = null
    var partnersLayout: LinearLayout? = null
    var groupDetailLayout: LinearLayout? = null
    var googleVendorLayout: LinearLayout? = null
    var partnersArrow: ImageView? = null
    var policyLinkArrow: ImageView? = null
    var sdksArrow: ImageView? = null
    var iabVendorArrow: ImageView? = null
    var googleVendorArrow: ImageView? = null
    var subgroupDivider: View? = null
    var vendorCountText: TextView? = null
    var vendorListDescText: TextView? = null


    // Objects
    var groupData: JSONObject? = null
    /**
     * Consent configuration shared with the subgroup adapter and the illustration dialog.
     * bindViewData requires it to be non-null and passes it, together with the parsed cached data,
     * to the loader call.
     */
    var consentData: com.lansano.otpublishers.headless.cmp.ui.datamodels.a? = null
    /**
     * Captured in onCreate and read later by onViewCreated and updateGroupConsent for system
     * services and the per-group consent helper.
     */
    var fragmentContext: Context? = null
    /**
     * Background color string computed in bindViewData from uiProperty. It is the unfocused
     * background of the detail layout and of both consent cards.
     */
    var focusColor: String? = null

    /**
     * Receives the UI events built in updateGroupConsent. When it is null, the event is dropped
     * and an error is logged instead.
     */
    var eventListener: com.lansano.otpublishers.headless.Internal.Event.ActionEventListener? = null
    /**
     * Consent store that every toggle path reads and writes. bindViewData and all of the update
     * methods require it to be non-null.
     */
    var sdk: OTPublishersHeadlessSDK? = null
    /**
     * Set from groupData's children array only when the group reports subgroups. buildSubgroupMap
     * reads it to find which children belong to which parent, and a null value yields an empty
     * map.
     */
    var childGroups: JSONArray? = null
    /**
     * True when the checkbox-style consent UI is used. False when the on and off cards act as a
     * radio pair. bindViewData recomputes it, and onKey and updateParentConsent read it to decide
     * which widgets to update.
     */
    var consentToggleEnabled: Boolean = true
    /**
     * Receives navigation requests as numeric codes. Several paths in onKey dereference it with
     * !!, so it must be set before keys arrive.
     */
    var navigationListener: PreferenceCenterFragment? = null
    /**
     * Filled in onCreateView in lookup order. onViewCreated scans it from the end to lock downward
     * focus on the last visible entry, so the order of insertion decides which view gets the lock.
     */
    val focusableViews: ArrayList<View> = ArrayList<View>()

    // constants
    val logTag: String = "TVPCDetail"
    /**
     * Tag used only for the focus-lock log lines in onViewCreated.
     */
    val focusLockTag: String = "pcTvDownFocusLockedView"

    /**
     * Stores the attached context in fragmentContext. onViewCreated and updateGroupConsent read it
     * later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentContext = context
    }

    /**
     * Inflates the layout, caches each view, wires listeners and binds data in a single pass.
     * bindViewData must run after the lookups and listener setup because it dereferences every
     * field. The header-button check after it needs consentData.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val themeContext = requireContext()
        // When Internal.a.y returns true for the context, inflation goes through a wrapper built
        // with the AppCompat light no-action-bar theme. Otherwise the given inflater is used
        // unchanged.
        val themeWrapper =
            if (com.lansano.otpublishers.headless.Internal.StringUtils.isThemeEnabled(themeContext))
                inflater.cloneInContext(android.view.ContextThemeWrapper(themeContext, R.style.Theme_AppCompat_Light_NoActionBar))
            else inflater

        val rootView =
            themeWrapper.inflate(R.layout.ot_pc_groupdetail_tv, container, false)

        dsidLayout = rootView.findViewById(R.id.tv_dsid_layout)
        dsidTitle = rootView.findViewById(R.id.tv_dsid_title)
        dsidText = rootView.findViewById(R.id.tv_dsid)
        timestampTitle = rootView.findViewById(R.id.tv_timestamp_title)
        timestampText = rootView.findViewById(R.id.tv_timestamp)
        dsidDescription = rootView.findViewById(R.id.tv_dsid_description)
        dsidDivider = rootView.findViewById(R.id.tv_dsid_divider)
        groupDetailLayout = rootView.findViewById(R.id.tv_grp_detail_lyt)
        // Each cached view is also appended to focusableViews. The focus-lock scan in
        // onViewCreated walks this order backward, so the last visible entry added here is the one
        // that receives the lock.
        focusableViews.add(groupDetailLayout!!)

        // The parent layout is added without being stored in a field, so it only takes part in
        // focus routing.
        focusableViews.add(rootView.findViewById<RelativeLayout>(R.id.ot_tv_pc_detail_parent_lyt))
        categoryTitle = rootView.findViewById(R.id.tv_category_title)
        focusableViews.add(categoryTitle!!)

        vendorCountText = rootView.findViewById(R.id.tv_vendor_count)
        focusableViews.add(vendorCountText!!)

        partnersLayout = rootView.findViewById(R.id.tv_partners_layout)
        focusableViews.add(partnersLayout!!)

        vendorListDescText = rootView.findViewById(R.id.tv_vl_desc)
        focusableViews.add(vendorListDescText!!)

        iabVendorButton = rootView.findViewById(R.id.tv_btn_iab_vendor)
        focusableViews.add(iabVendorButton!!)

        iabVendorArrow = rootView.findViewById(R.id.ot_iab_vendor_arrow_right)
        focusableViews.add(iabVendorArrow!!)

        googleVendorLayout = rootView.findViewById(R.id.ot_google_vendor_layout)
        focusableViews.add(googleVendorLayout!!)

        googleVendorButton = rootView.findViewById<Button>(R.id.tv_btn_google_vendor)
        focusableViews.add(googleVendorButton!!)

        googleVendorArrow = rootView.findViewById(R.id.tv_btn_google_vendor_arrow)
        focusableViews.add(googleVendorArrow!!)

        consentOnCardLayout = rootView.findViewById<LinearLayout>(R.id.tv_sg_card_on)
        focusableViews.add(consentOnCardLayout!!)

        statusOnText = rootView.findViewById(R.id.group_status_on_tv)
        focusableViews.add(statusOnText!!)

        alwaysActiveStatus = rootView.findViewById(R.id.always_active_status_iab)
        focusableViews.add(alwaysActiveStatus!!)

        consentCheckBox = rootView.findViewById(R.id.tv_consent_cb)
        focusableViews.add(consentCheckBox!!)

        consentOnToggle = rootView.findViewById(R.id.tv_consent_on_cb)
        focusableViews.add(consentOnToggle!!)

        consentOffCardLayout = rootView.findViewById(R.id.tv_sg_card_off)
        focusableViews.add(consentOffCardLayout!!)

        statusOffText = rootView.findViewById(R.id.group_status_off_tv)
        focusableViews.add(statusOffText!!)

        legIntCheckBox = rootView.findViewById(R.id.tv_li_cb)
        focusableViews.add(legIntCheckBox!!)

        consentOffToggle = rootView.findViewById(R.id.tv_consent_off_cb)
        focusableViews.add(consentOffToggle!!)

        categoryDescription = rootView.findViewById(R.id.tv_category_desc)
        focusableViews.add(categoryDescription!!)

        qrCodeLayout = rootView.findViewById(R.id.tv_qr_code)
        focusableViews.add(qrCodeLayout!!)

        qrCodeDivider = rootView.findViewById(R.id.ot_qr_code_tv_div)
        focusableViews.add(qrCodeDivider!!)

        qrCodeText = rootView.findViewById(R.id.tv_qr_code_text)
        focusableViews.add(qrCodeText!!)

        qrCodeImage = rootView.findViewById(R.id.qrcode_img_tv)
        focusableViews.add(qrCodeImage!!)

        partnersCardLayout = rootView.findViewById(R.id.card_list_of_partners)
        focusableViews.add(partnersCardLayout!!)

        partnersButton = rootView.findViewById<Button>(R.id.list_of_partners_tv)
        focusableViews.add(partnersButton!!)

        partnersArrow = rootView.findViewById(R.id.ot_list_of_partners_arrow)
        focusableViews.add(partnersArrow!!)

        policyLinkCardLayout = rootView.findViewById(R.id.card_list_of_policy_link)
        focusableViews.add(policyLinkCardLayout!!)

        policyLinkButton = rootView.findViewById<Button>(R.id.list_of_policy_link_tv)
        focusableViews.add(policyLinkButton!!)

        policyLinkArrow = rootView.findViewById(R.id.ot_list_of_policy_arrow)
        focusableViews.add(policyLinkArrow!!)

        sdksCardLayout = rootView.findViewById(R.id.card_list_of_sdks)
        focusableViews.add(sdksCardLayout!!)

        sdksButton = rootView.findViewById<Button>(R.id.list_of_sdks_tv)
        focusableViews.add(sdksButton!!)

        sdksArrow = rootView.findViewById(R.id.ot_sdk_list_arrow)
        focusableViews.add(sdksArrow!!)

        subgroupDivider = rootView.findViewById<View>(R.id.ot_grp_dtl_sg_div)
        focusableViews.add(subgroupDivider!!)

        subgroupTitle = rootView.findViewById<TextView>(R.id.subgroup_list_title)
        focusableViews.add(subgroupTitle!!)

        subgroupList = rootView.findViewById<RecyclerView>(R.id.tv_subgroup_list)
        focusableViews.add(subgroupList!!)

        legalDescText = rootView.findViewById<TextView>(R.id.ot_iab_legal_desc_tv)
        focusableViews.add(legalDescText!!)

        // Declares that adapter changes do not resize the list, and attaches a vertical linear
        // layout manager before bindViewData sets the adapter.
        subgroupList!!.setHasFixedSize(true)
        subgroupList!!.layoutManager = LinearLayoutManager(activity)

        // Listeners are attached before bindViewData, so any isChecked change that bindViewData
        // makes on legIntCheckBox already reaches the check listener set there.
        setListeners()

        val contX = requireContext()
        val am = contX.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // With an accessibility service on, left and right moves from every listed view are
        // redirected to the confirm button and the focus redirector. The exception is a television
        // whose Build.MANUFACTURER matches the name checked here.
        if (am.isEnabled) {
            val uiModeManager: UiModeManager =
                contX.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            if (!(uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                        Build.MANUFACTURER.equals("Amazon", ignoreCase = true))
            ) {
                for (i in focusableViews.indices) {
                    focusableViews[i].nextFocusRightId = R.id.tv_btn_confirm
                }
                for (i in focusableViews.indices) {
                    focusableViews[i].nextFocusLeftId = R.id.pc_focus_redirector
                }
                // The dsid views are not in focusableViews, so each of them receives the same left
                // and right targets individually.
                dsidLayout!!.nextFocusRightId = R.id.tv_btn_confirm
                dsidLayout!!.nextFocusLeftId = R.id.pc_focus_redirector
                dsidTitle!!.nextFocusRightId = R.id.tv_btn_confirm
                dsidTitle!!.nextFocusLeftId = R.id.pc_focus_redirector
                dsidText!!.nextFocusRightId = R.id.tv_btn_confirm
                dsidText!!.nextFocusLeftId = R.id.pc_focus_redirector
                timestampTitle!!.nextFocusRightId = R.id.tv_btn_confirm
                timestampTitle!!.nextFocusLeftId = R.id.pc_focus_redirector
                timestampText!!.nextFocusRightId = R.id.tv_btn_confirm
                timestampText!!.nextFocusLeftId = R.id.pc_focus_redirector
                dsidDivider!!.nextFocusRightId = R.id.tv_btn_confirm
                dsidDivider!!.nextFocusLeftId = R.id.pc_focus_redirector
                dsidDescription!!.nextFocusRightId = R.id.tv_btn_confirm
                dsidDescription!!.nextFocusLeftId = R.id.pc_focus_redirector
            }
        }

        bindViewData()

        // Keeps focus on the title when the header buttons are hidden
        val data = consentData
        if (data != null) {
            val properties = data.k
            if (properties != null) {
                val headerButton = properties.N
                // All three header conditions must hold. If any header element stays visible,
                // pressing up from the title follows the default focus search.
                if (headerButton.f == View.GONE && !headerButton.g && headerButton.h.c == View.GONE) {
                    categoryTitle?.nextFocusUpId = R.id.tv_category_title
                }
            }
        }
        return rootView
    }

    /**
     * Registers this fragment as the key and focus listener on the cards, link buttons, vendor
     * buttons and text views. A view without a key listener set here never reaches onKey, and the
     * partners, policy and SDK actions depend on these registrations.
     */
    private fun setListeners() {
        legIntCheckBox!!.setOnCheckedChangeListener(
            com.lansano.otpublishers.headless.UI.TVUI.fragments.j(this, 5.toByte())
        )
        consentOnCardLayout!!.setOnKeyListener(this)
        consentOffCardLayout!!.setOnKeyListener(this)
        consentOnCardLayout!!.onFocusChangeListener = this
        consentOffCardLayout!!.onFocusChangeListener = this
        partnersButton!!.setOnKeyListener(this)
        partnersButton!!.onFocusChangeListener = this
        policyLinkButton!!.setOnKeyListener(this)
        policyLinkButton!!.onFocusChangeListener = this
        sdksButton!!.setOnKeyListener(this)
        sdksButton!!.onFocusChangeListener = this
        legalDescText!!.setOnKeyListener(this)
        categoryDescription!!.setOnKeyListener(this)
        categoryTitle!!.setOnKeyListener(this)
        categoryTitle!!.onFocusChangeListener = this
        // Vendor button for IAB purposes
        iabVendorButton!!.setOnKeyListener(this)
        iabVendorButton!!.onFocusChangeListener = this
        // Vendor button for non-IAB purposes
        googleVendorButton!!.onFocusChangeListener = this
        googleVendorButton!!.setOnKeyListener(this)
        vendorListDescText!!.setOnKeyListener(this)
        groupDetailLayout!!.setOnKeyListener(this)
        vendorListDescText!!.onFocusChangeListener = this
        qrCodeLayout!!.setOnKeyListener(this)
        vendorCountText!!.setOnKeyListener(this)
    }


    /**
     * Locks downward focus on the last visible entry. Then, only while accessibility is on, it
     * marks the titles as headings, installs accessibility delegates and makes plain texts
     * focusable.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scans from the end of the list, where i is one-based and i - 1 is the index. Example:
        // with the 38 entries added in onCreateView, legalDescText is checked first. If it is
        // GONE, subgroupList is checked next, and a visible, focusable list stops the scan at
        // once.
        for (i in focusableViews.size downTo 1) {
            val item = focusableViews[i - 1]
            if (item.visibility == View.VISIBLE && item.isFocusable) {
                OTLogger.d(
                    focusLockTag, 3,
                    "${logTag}Locking the Focus to the last visible item $i"
                )
                OTLogger.d(
                    focusLockTag, 3,
                    "${logTag}Locking the Focus to the last visible item ${item.javaClass.name}"
                )
                // A visible RecyclerView ends the scan without any lock, so its rows stay
                // reachable with downward focus.
                if (item is RecyclerView) break
                val parent = item.parent
                // A visible child inside a hidden parent is not on screen, so the scan moves on to
                // the previous entry instead of locking it.
                if (parent is ViewGroup && parent.visibility != View.VISIBLE)
                    continue
                OTLogger.d(
                    focusLockTag, 3, logTag +
                            "Locked the Focus to the last visible item confirmed , " +
                            "view : " + item.javaClass.name
                )
                // Pointing both down and forward at the view's own id keeps D-pad down from
                // leaving the last item.
                item.nextFocusDownId = item.id
                item.nextFocusForwardId = item.id
                break
            }
        }

        val contX = requireContext()
        val am = contX.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        if (am.isEnabled) {
            categoryTitle?.let { ViewCompat.setAccessibilityHeading(it, true) }
            subgroupTitle?.let { ViewCompat.setAccessibilityHeading(it, true) }
            dsidTitle?.let { ViewCompat.setAccessibilityHeading(it, true) }
            timestampTitle?.let { ViewCompat.setAccessibilityHeading(it, true) }

            // The on status text always gets accessibility info built from o0 with selector 0. The
            // off status text gets it with selector 1, and only when the off card is visible.
            statusOnText?.let { ViewCompat.setAccessibilityDelegate(it, CheckBoxStateAccessibilityDelegate(this, 0.toByte())) }
            policyLinkButton?.accessibilityDelegate = FooterAccessibilityDelegate(this, 4.toByte())
            if (consentOffCardLayout?.visibility == View.VISIBLE) {
                statusOffText?.let { ViewCompat.setAccessibilityDelegate(it, CheckBoxStateAccessibilityDelegate(this, 1.toByte())) }
            }
            partnersButton?.accessibilityDelegate = FooterAccessibilityDelegate(this, 5.toByte())
            sdksButton?.accessibilityDelegate = FooterAccessibilityDelegate(this, 6.toByte())
            iabVendorButton?.accessibilityDelegate = FooterAccessibilityDelegate(this, 0.toByte())
            googleVendorButton?.accessibilityDelegate = FooterAccessibilityDelegate(this, 1.toByte())
            consentOnCardLayout?.accessibilityDelegate = FooterAccessibilityDelegate(this, 2.toByte())
            consentOffCardLayout?.accessibilityDelegate = FooterAccessibilityDelegate(this, 3.toByte())
            // Everything in this block is skipped when fragmentContext is null, including the
            // focusability changes below.
            val savedContext = fragmentContext
            if (savedContext != null) {
                val savedAm =
                    savedContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
                if (savedAm.isEnabled) {
                    val uiModeManager: UiModeManager =
                        savedContext.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                    if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
                        Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
                    }
                }

                // Making these plain texts focusable lets D-pad focus land on them. Null entries
                // are skipped by the safe call.
                listOf(
                    dsidTitle,
                    dsidText,
                    timestampTitle,
                    timestampText,
                    dsidDescription,
                    alwaysActiveStatus,
                    legalDescText,
                    categoryTitle,
                    vendorListDescText
                ).forEach { tv ->
                    tv?.run {
                        isFocusableInTouchMode = true
                        isFocusable = true
                    }
                }
                alwaysActiveStatus?.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES
                // While accessibility is on, pressing up from the title keeps focus on the title.
                categoryTitle?.let { it.nextFocusUpId = it.id }
            }
        }
    }

    /**
     * Maps each group that has children to the ids of its subgroups.
     */
    fun buildSubgroupMap(child: JSONArray?): JSONObject {
        // Only entries with a children key appear, each mapped to a JSONArray of child group ids
        // in order. Example: [{groupId:C1, children:[{groupId:S1},{groupId:S2}]}, {groupId:C2}]
        // yields {C1:[S1,S2]}. A group whose children array is empty is left out, because the put
        // happens inside the inner loop.
        val subgroupMap = JSONObject()
        val map = JSONObject()

        if (child != null && child.length() > 0) {
            for (i in 0 until child.length()) {
                try {
                    val mychilds: JSONObject = child.getJSONObject(i)
                    if (mychilds.has("children")) {
                        val groupId: String = mychilds.optString("groupId")
                        val subgroup = JSONArray()
                        val subgroupList = mychilds.getJSONArray("children")
                        map.put(groupId, true)
                        for (j in 0 until subgroupList.length()) {
                            subgroup.put(subgroupList.getJSONObject(j).optString("groupId"))
                            subgroupMap.put(groupId, subgroup)
                        }
                    }
                } catch (e: JSONException) {
                    // A malformed entry is logged at level 6 and skipped. Entries added before it
                    // remain in the result.
                    com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2.log(
                        "Error in getting subgroups for a category on TV, err: ",
                        e,
                        logTag,
                        6
                    )
                }
            }
        }
        return subgroupMap
    }

    /**
     * Copies the element's text and colors it with uiProperty's configured text color, or #696969
     * when that value is empty. The view is shown only when the element's visibility is 0, the
     * value of View.VISIBLE; any other value leaves it GONE.
     */
    fun setDsidText(textView: TextView, part: TextElement) {
        textView.text = part.text as String?
        val color =
            if ((uiProperty!!.z.textColor as String).isNotEmpty()) uiProperty!!.z.textColor as String
            else "#696969"


        textView.setTextColor(Color.parseColor(color))
        textView.visibility = View.GONE

        if (part.visibility == 0) {
            textView.visibility = View.VISIBLE
        }
    }

    /**
     * Applies the given colors to the consent card.
     */
    fun applyOnColors(textColor: String?, backgroundColor: String?) {
        // The checked state and the default state get the same color, so the tint of the checkbox
        // and toggle does not change when they are checked. Color.parseColor throws for a null or
        // malformed string, so both arguments must be valid color strings such as #696969.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )

        val colors = intArrayOf(
            Color.parseColor(textColor),
            Color.parseColor(textColor)
        )

        CompoundButtonCompat.setButtonTintList(consentCheckBox!!, ColorStateList(states, colors))
        CompoundButtonCompat.setButtonTintList(consentOnToggle!!, ColorStateList(states, colors))

        alwaysActiveStatus!!.setTextColor(Color.parseColor(textColor))
        statusOnText!!.setTextColor(Color.parseColor(textColor))
        consentOnCardLayout!!.setBackgroundColor(Color.parseColor(backgroundColor))
        com.lansano.otpublishers.headless.UI.DataModels.j.Q(statusOnText!!, textColor)
    }

    /**
     * Applies the given colors to the legitimate interest card.
     */
    fun applyOffColors(textColor: String?, backgroundColor: String?) {
        // Works the same way as applyOnColors, applied to legIntCheckBox, consentOffToggle,
        // statusOffText and the off card, with one constant tint for both states.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )

        val colors = intArrayOf(
            Color.parseColor(textColor),
            Color.parseColor(textColor)
        )

        CompoundButtonCompat.setButtonTintList(legIntCheckBox!!, ColorStateList(states, colors))
        CompoundButtonCompat.setButtonTintList(consentOffToggle!!, ColorStateList(states, colors))

        statusOffText?.setTextColor(Color.parseColor(textColor))
        consentOffCardLayout?.setBackgroundColor(Color.parseColor(backgroundColor))
        com.lansano.otpublishers.headless.UI.DataModels.j.Q(statusOffText!!, textColor)
    }

    /**
     * Runs after a subgroup changes. Turning consent off always clears the parent. Turning it on
     * sets the parent only when every child is consented. Example: children S1=1 and S2=0 leave
     * the parent unchanged, and the widgets then show the parent's stored value.
     */
    fun updateParentConsent(isConsent: Boolean) {
        // The whole update, including the widget refresh, is skipped when Internal.a.p returns
        // true for the group id.
        if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(groupData!!.optString("groupId"))) {
            val groupID: String = groupData!!.optString("groupId")
            if (!isConsent) {
                sdk!!.updatePurposeConsent(groupID, false)
            } else {
                try {
                    if (areAllChildrenConsented(groupID)) {
                        sdk!!.updatePurposeConsent(groupID, true)
                    }
                } catch (e: JSONException) {
                    com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2.log(
                        "error while updating parent category status on TV, err: ",
                        e,
                        logTag,
                        6
                    )
                }
            }
            // The displayed state is read back from sdk rather than taken from isConsent, so a
            // parent left unchanged shows its stored value. Checkbox mode updates consentCheckBox.
            // On/off mode keeps exactly one of the two toggles checked.
            if (consentToggleEnabled) {
                consentCheckBox!!.isChecked = sdk!!.getPurposeConsentLocal(groupID) == 1
            } else {
                if (sdk!!.getPurposeConsentLocal(groupData!!.optString("groupId")) == 1) {
                    consentOnToggle!!.isChecked = true
                    consentOffToggle!!.isChecked = false
                } else {
                    consentOffToggle!!.isChecked = true
                    consentOnToggle!!.isChecked = false
                }
            }
        }
    }

    /**
     * Applies the same rule as updateParentConsent to legitimate interest: off clears the parent,
     * and on sets it only when no child reads 0 from getPurposeLegitInterestLocal.
     */
    fun updateParentLegInt(isLegInt: Boolean) {
        if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(groupData!!.optString("groupId"))) {
            val groupID: String = groupData!!.optString("groupId")
            if (!isLegInt) {
                sdk!!.updatePurposeLegitInterest(groupID, false)
            } else {
                try {
                    val grpList: JSONObject = buildSubgroupMap(childGroups)
                    val names = grpList.names()
                    if (names != null && grpList.has(groupID)) {
                        // The parent only has a child array here when buildSubgroupMap found at
                        // least one child under it.
                        val child: JSONArray = grpList.optJSONArray(groupID)!!
                        var hasLegInt = true
                        for (j in 0 until child.length()) {
                            // The first child that reads 0 ends the scan. Any other stored value
                            // does not block the parent.
                            if (sdk!!.getPurposeLegitInterestLocal(child.getString(j)) == 0) {
                                hasLegInt = false
                                break
                            }
                        }
                        if (hasLegInt) {
                            sdk!!.updatePurposeLegitInterest(groupID, true)
                        }
                    }
                } catch (e: JSONException) {
                    com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2.log(
                        "error while updating parent LI status on TV, err: ",
                        e,
                        logTag,
                        6
                    )
                }
            }
            // Whatever branch ran, the checkbox ends up showing the stored parent value.
            legIntCheckBox!!.isChecked = sdk!!.getPurposeLegitInterestLocal(groupID) == 1
        }
    }

    /**
     * Returns true only when the parent has an entry in the subgroup map and no child reads 0 from
     * getPurposeConsentLocal. A parent with no recorded children yields false, so
     * updateParentConsent leaves it unchanged. A JSONException from child lookup propagates to the
     * caller, which catches it.
     */
    @Throws(JSONException::class)
    fun areAllChildrenConsented(parentId: String): Boolean {
        val map = buildSubgroupMap(childGroups)
        if (map.has(parentId)) {
            val childList = map.optJSONArray(parentId)
            val childListLength: Int? = childList?.length()
            for (i in 0 until childListLength!!) {
                if (sdk!!.getPurposeConsentLocal(childList!!.getString(i)) == 0) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Swaps card and button colors as focus moves. A focused card takes uiProperty.M's j as text
     * color and i as background. An unfocused card returns to the default text color and
     * focusColor. The card's inner checkboxes are exposed to accessibility only while the card is
     * focused.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Falls back to #696969 when the configured text color is null or empty.
        var textColor: String =
            (uiProperty?.z?.textColor as String?)?.takeIf { it.isNotEmpty() } ?: "#696969"
        if (view.id == R.id.tv_sg_card_on) {
            if (hasFocus) {
                consentOnToggle!!.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                consentCheckBox!!.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                val focusedTextColor = uiProperty?.M?.j!!
                val focusedBackgroundColor = uiProperty?.M?.i!!
                applyOnColors(focusedTextColor, focusedBackgroundColor)
            } else {
                consentOnToggle!!.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                consentCheckBox!!.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                applyOnColors(textColor, focusColor)
            }
        }
        // For the off card, textColor is replaced with the focused color before applyOffColors is
        // called, while the on card passes its colors directly.
        if (view.id == R.id.tv_sg_card_off) {
            val buttonBackgroundColor: String?
            if (hasFocus) {
                consentOffToggle!!.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                legIntCheckBox!!.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                textColor = uiProperty?.M?.j!!
                buttonBackgroundColor = uiProperty?.M?.i!!
            } else {
                consentOffToggle!!.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                legIntCheckBox!!.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                buttonBackgroundColor = focusColor
            }
            applyOffColors(textColor, buttonBackgroundColor)
        }

        // The link and vendor buttons hand their focused or unfocused styling to j.s0, passing
        // uiProperty.M and the focus flag.
        if (view.id == R.id.list_of_partners_tv) {
            com.lansano.otpublishers.headless.UI.DataModels.j.s0(partnersButton, uiProperty?.M, hasFocus)
        }

        if (view.id == R.id.list_of_policy_link_tv) {
            com.lansano.otpublishers.headless.UI.DataModels.j.s0(policyLinkButton, uiProperty?.M, hasFocus)
        }

        if (view.id == R.id.list_of_sdks_tv) {
            com.lansano.otpublishers.headless.UI.DataModels.j.s0(sdksButton, uiProperty?.M, hasFocus)
        }

        if (view.id == R.id.tv_btn_google_vendor) {
            com.lansano.otpublishers.headless.UI.DataModels.j.s0(googleVendorButton, uiProperty?.M!!, hasFocus)
        }

        if (view.id == R.id.tv_btn_iab_vendor) {
            com.lansano.otpublishers.headless.UI.DataModels.j.s0(iabVendorButton, uiProperty?.M!!, hasFocus)
        }
    }

    /**
     * Returns true to consume a key and false to let normal handling continue. While accessibility
     * is on, every key is consumed immediately unless the device is a television whose
     * Build.MANUFACTURER matches the checked name. Keys are reduced by j.a to a code. Codes 22 and
     * 24 go to navigationListener first, and all other handling sits in the final else branch.
     */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        val contX = requireContext()
        val am = contX.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        if (am.isEnabled) {
            val uiModeManager: UiModeManager =
                contX.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            if (!(uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                        Build.MANUFACTURER.equals("Amazon", ignoreCase = true))
            ) return true
        }
        // When navigationListener is null, codes 22 and 24 skip every per-view action and fall
        // through to the final return true.
        if (com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == 22) {
            navigationListener?.let {
                it.onDetailNavigationEvent(22)
                return true
            }
        } else if (com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == 24) {
            navigationListener?.let {
                it.onDetailNavigationEvent(24)
                return true
            }
        } else {
            // When there's no consent toggles
            if (!consentToggleEnabled) {
                // Without the checkbox UI, the two cards act as a radio pair. Code 21 on the on
                // card grants consent, and code 21 on the off card denies it. Nothing is written
                // when the pressed card is already checked. Example: with on checked and off
                // unchecked, code 21 on the off card calls updateGroupConsent(false) and swaps the
                // two checks.
                if (view.id == R.id.tv_sg_card_on &&
                    com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == 21
                ) {
                    if (!consentOnToggle!!.isChecked) {
                        updateGroupConsent(true)
                        consentOnToggle!!.isChecked = true
                        consentOffToggle!!.isChecked = false
                    }
                } else if (view.id == R.id.tv_sg_card_off &&
                    com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == 21
                ) {
                    if (!consentOffToggle!!.isChecked) {
                        updateGroupConsent(false)
                        consentOnToggle!!.isChecked = false
                        consentOffToggle!!.isChecked = true
                    }
                }
                // In this mode, both status texts get fresh accessibility info and a
                // content-change event after every key, whether or not anything changed.
                ViewCompat.setAccessibilityDelegate(statusOnText!!, CheckBoxStateAccessibilityDelegate(this, 3.toByte()))
                ViewCompat.setAccessibilityDelegate(statusOffText!!, CheckBoxStateAccessibilityDelegate(this, 4.toByte()))
                statusOnText!!.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
            } else {
                // In checkbox mode, code 21 on the on card flips consent and writes it immediately
                // through updateGroupConsent. On the off card it only flips legIntCheckBox and
                // makes no sdk call here.
                if (view.id == R.id.tv_sg_card_on &&
                    com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == 21
                ) {
                    val toggle = !consentCheckBox!!.isChecked
                    consentCheckBox?.isChecked = toggle
                    updateGroupConsent(toggle)
                    ViewCompat.setAccessibilityDelegate(
                        statusOnText!!,
                        com.lansano.otpublishers.headless.UI.TVUI.fragments.f0(1.toByte(), toggle)
                    )
                } else if (view.id == R.id.tv_sg_card_off &&
                    com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == 21
                ) {
                    legIntCheckBox!!.isChecked = !legIntCheckBox!!.isChecked
                    ViewCompat.setAccessibilityDelegate(statusOffText!!, CheckBoxStateAccessibilityDelegate(this, 2.toByte()))
                }
                statusOnText!!.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
            }
            if (view.id == R.id.list_of_partners_tv) {
                if (com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == 21) {
                    openPartnersList()
                }
            }

            // Opens the illustration dialog only once. If a fragment with this tag is already
            // added, the key is consumed and nothing else happens.
            if (view.id == R.id.list_of_policy_link_tv &&
                com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == 21
            ) {
                val fragmentManager = childFragmentManager
                val illustrationFragment =
                    fragmentManager.findFragmentByTag("OT_IAB_ILLUSTRATION_DETAILS_TAG")
                if (illustrationFragment == null || !illustrationFragment.isAdded) {
                    val fragmentX = IllustrationDetailTVFragment()
                    fragmentX.categoryModel = consentData
                    val data = groupData
                    if (data != null) {
                        // b0's f is assigned groupData, and its a() is called only when f already
                        // held a value before this assignment.
                        val hadGroupData = fragmentX.groupObject != null
                        fragmentX.groupObject = data
                        if (hadGroupData) {
                            fragmentX.bindCategory()
                        }
                    }
                    fragmentX.show(fragmentManager, "OT_IAB_ILLUSTRATION_DETAILS_TAG")
                    return true
                }
                return true
            }

            // Back on key-up, or code 24, always sends 24 to navigationListener and consumes the
            // key. navigationListener must be non-null at this point.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP ||
                com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == 24
            ) {
                navigationListener!!.onDetailNavigationEvent(24)
                return true
            }


            if (view.id == R.id.ot_iab_legal_desc_tv) {
                if (com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == 24) {
                    navigationListener!!.onDetailNavigationEvent(24)
                }
            }
            if (view.id == R.id.tv_category_title) {
                if (com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == 24) {
                    navigationListener!!.onDetailNavigationEvent(24)
                }
            }

            // Go to the Google vendor list
            if (view.id == R.id.tv_btn_google_vendor) {
                // Code 21 on the vendor buttons requests navigation code 18 or 17 without
                // consuming the key, so onKey still returns false.
                if (com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == 21) {
                    navigationListener!!.onDetailNavigationEvent(18)
                }
            }

            // Go to the IAB vendor list
            if (view.id == R.id.tv_btn_iab_vendor) {
                if (com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == 21) {
                    navigationListener!!.onDetailNavigationEvent(17)
                }
            }

            if (view.id == R.id.list_of_sdks_tv) {
                if (com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == 21) {
                    openSdkList()
                }
            }

            // Keys not consumed above return false, so the framework can move focus normally.
            return false
        }
        // Reached only for codes 22 and 24 when navigationListener is null. The key is still
        // consumed.
        return true
    }

    /**
     * Opens the SDK list for this group and its subgroups.
     */
    fun openSdkList() {
        // The list starts with the group's own id unless g.t0 returns true for its
        // firstPartyCookies array. It then adds every child that is not an IAB purpose and has
        // showSDKListLink true. Example: a parent with cookies plus children A (showSDKListLink
        // true) and B (isIabPurpose true) gives [parent, A].
        val sdkList: ArrayList<String> = ArrayList<String>()
        if (!com.lansano.otpublishers.headless.Internal.Helper.g.t0(groupData!!.optJSONArray("firstPartyCookies"))) {
            sdkList.add(groupData!!.optString("groupId"))
        }
        val group = groupData
        var subGroups: JSONArray? = null
        if (group?.optJSONArray("children") != null && group.optJSONArray("children")!!
                .length() > 0
        ) {
            subGroups = group.optJSONArray("children")
        }
        if (subGroups != null) {
            for (i in 0 until subGroups.length()) {
                val json: JSONObject = subGroups.optJSONObject(i)
                if (!json.optBoolean("isIabPurpose") && json.optBoolean("showSDKListLink")) sdkList.add(
                    json.optString("groupId")
                )
            }
        }
        val listener = navigationListener
        if (listener != null) {
            // Everything below needs navigationListener and its c_3. If either is null, the ids
            // are collected and then discarded.
            val detailHost = listener.actionListener as TvConsentDialogFragment?
            if (detailHost != null) {
                // The host's i is set to 6 and m(1) is called before the list is shown. An event
                // built with 25 is sent to the host's f only when the host's h is non-null.
                detailHost.currentPage = 6
                detailHost.setFocusedButton(1)
                if (detailHost.eventHelper != null) {
                    com.lansano.otpublishers.headless.UI.Helper.UIHelper.fireEvent(
                        com.lansano.otpublishers.headless.Internal.Event.UIEvent(25),
                        detailHost.eventListener
                    )
                }
                val hostSdk = detailHost.otPublishersSdk
                // The list fragment is built only when the host's e is non-null. It then receives
                // the host, the collected ids, that e, the host's f and the TV_PC_CONTENT argument
                // OT_SDK_LIST.
                val sdkListFragment: TvSdkListFragment?
                if (hostSdk != null) {
                    val hostListener = detailHost.eventListener
                    sdkListFragment = TvSdkListFragment()
                    val arguments = Bundle()
                    arguments.putString("TV_PC_CONTENT", "OT_SDK_LIST")
                    sdkListFragment.arguments = arguments
                    sdkListFragment.listener = detailHost
                    sdkListFragment.purposes = ArrayList<Any>(com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils.getInstance().getPurposes(activity).filter { it.optString("groupId") in sdkList })
                    sdkListFragment.sdk = hostSdk
                    sdkListFragment.eventHelper = hostListener
                } else {
                    sdkListFragment = null
                }
                val hostActivity = detailHost.activity
                val activityData =
                    if (hostActivity != null) com.lansano.otpublishers.headless.cmp.ui.tv.TvCmpHelper.getPcDataModel(hostActivity) else null
                // The static n0.H is assigned before showing, either from the host activity's data
                // or as null when the host has no d. The assignment happens even when no list
                // fragment was built.
                TvSdkListFragment.pcProperty = activityData?.consentUIProperty
                // The dialog is shown on the host's child fragment manager, so the host owns it,
                // not this fragment.
                sdkListFragment?.show(detailHost.childFragmentManager, "OT_SDK_LIST")
            }
        }
    }

    /**
     * Opens the partners list for this group and its IAB subgroups.
     */
    fun openPartnersList() {
        // Maps group id to group type for the partner list. The parent is included unless its type
        // is IAB2_STACK or IAB2V2_STACK, and each child with isIabPurpose true is added. Example:
        // a stack parent with IAB children P1 and P2 yields only P1 and P2. A non-stack parent is
        // added as well.
        val vendorMap = HashMap<String, String>()
        if (groupData!!.optString("type") != "IAB2_STACK" &&
            groupData!!.optString("type") != "IAB2V2_STACK"
        ) {
            vendorMap[groupData!!.optString("groupId")] = groupData!!.optString("type")
        }
        val group = groupData
        var subGroups: JSONArray? = null
        if (group?.optJSONArray("children") != null) {
            if (group.optJSONArray("children")!!.length() > 0) {
                subGroups = group.optJSONArray("children")
            }
        }
        if (subGroups != null) {
            for (i in 0 until subGroups.length()) {
                val json: JSONObject = subGroups.optJSONObject(i)
                if (json.optBoolean("isIabPurpose")) vendorMap[json.optString("groupId")] =
                    json.optString("type")
            }
        }
        val listener = navigationListener
        if (listener != null) {
            val detailHost = listener.actionListener as TvConsentDialogFragment?
            if (detailHost != null) {
                // The host's i is set to 4, and m(1) runs before k receives the map with the flags
                // true and false.
                detailHost.currentPage = 4
                detailHost.setFocusedButton(1)
                detailHost.showVendorList(vendorMap, true, false)
            }
        }
    }

    /**
     * Writes the group's consent, reports it, cascades the same value to every direct child and
     * refreshes the subgroup rows. Example: granting a parent with children S1 and S2 calls
     * updatePurposeConsent for the parent, S1 and S2, all with true. Grandchildren are not
     * visited.
     */
    fun updateGroupConsent(isConsent: Boolean) {
        val prefCenterGrpStatus: String = groupData!!.optString("groupId")
        sdk!!.updatePurposeConsent(prefCenterGrpStatus, isConsent)
        // The event is built with type 7 and carries the group id in b, with 1 in c for granted or
        // 0 for denied.
        val otsdkUi = com.lansano.otpublishers.headless.Internal.Event.UIEvent(7)
        otsdkUi.id = prefCenterGrpStatus
        otsdkUi.status = if (isConsent) 1 else 0
        val listener = eventListener
        if (listener != null) {
            listener.onActionEvent(otsdkUi)
        } else {
            OTLogger.d(
                "OneTrust",
                6,
                "Error on sending UI events, listener set was found to be null." +
                        "This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
            )
        }
        // Groups that are not IAB purposes also pass each change to the helper built from the
        // context with selector 6. This step is skipped when fragmentContext or sdk is null.
        if (groupData?.optBoolean("isIabPurpose") != true) {
            val savedContext = fragmentContext
            if (savedContext != null) {
                val currentSdk = sdk
                if (currentSdk != null) {
                    com.lansano.otpublishers.headless.Internal.Helper.SdkGroupResolver(savedContext)
                        .updateGroupSdks(currentSdk, prefCenterGrpStatus, isConsent)
                }
            }
        }
        if (groupData!!.has("children")) {
            val groupSdk = sdk!!
            val group = groupData!!
            // A failure partway through leaves earlier children updated and later ones unchanged.
            // The error is logged, and the adapter is still refreshed afterward.
            try {
                val child: JSONArray = group.getJSONArray("children")
                for (j in 0 until child.length()) {
                    val childGroup: String = child.getJSONObject(j).optString("groupId")
                    groupSdk.updatePurposeConsent(childGroup, isConsent)
                    if (groupData?.optBoolean("isIabPurpose") != true) {
                        val savedContext = fragmentContext
                        if (savedContext != null) {
                            val currentSdk = sdk
                            if (currentSdk != null) {
                                com.lansano.otpublishers.headless.Internal.Helper.SdkGroupResolver(savedContext)
                                    .updateGroupSdks(currentSdk, childGroup, isConsent)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper.log(
                    6,
                    e,
                    "error while updating subgroup status on TV, err : ",
                    logTag
                )
            }
        }
        // Rebinds every row after the cascade. Without it, the subgroup rows would keep showing
        // their previous state.
        subgroupAdapter?.notifyDataSetChanged()
    }


    /**
     * Moves focus to the first actionable item of the detail view.
     */
    fun requestInitialFocus() {
        // Focus goes to the first of these that applies, checked in order: the vendor button for a
        // partners-link group, the on card, the off card, or the description. If none applies, no
        // focus is requested. Each target's up-focus points at itself, except when accessibility
        // is on and the device is a television from the checked manufacturer; there, focus is
        // requested without that lock.
        val partnersLinkUI = groupData!!.optBoolean("IS_PARTNERS_LINK")
        if (partnersLinkUI) {
            val contX = requireContext()
            val am = contX.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            if (am.isEnabled) {
                val uiModeManager: UiModeManager =
                    contX.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                if (!(uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                            Build.MANUFACTURER.equals("Amazon", ignoreCase = true))
                ) {
                    iabVendorButton?.let { it.nextFocusUpId = it.id }
                }
            } else {
                iabVendorButton?.let { it.nextFocusUpId = it.id }
            }
            iabVendorButton?.requestFocus()

        } else if (consentOnCardLayout!!.visibility == View.VISIBLE) {
            val contX = requireContext()
            val am = contX.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            if (am.isEnabled) {
                val uiModeManager: UiModeManager =
                    contX.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                if ((uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                            Build.MANUFACTURER.equals("Amazon", ignoreCase = true))
                ) {
                    consentOnCardLayout!!.requestFocus()
                    return
                }
            }
            consentOnCardLayout?.let { it.nextFocusUpId = it.id }
            consentOnCardLayout!!.requestFocus()

        } else if (consentOffCardLayout!!.visibility == View.VISIBLE) {
            val contX = requireContext()
            val am = contX.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            if (am.isEnabled) {
                val uiModeManager: UiModeManager =
                    contX.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                if ((uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                            Build.MANUFACTURER.equals("Amazon", ignoreCase = true))
                ) {
                    consentOffCardLayout!!.requestFocus()
                    return
                }
            }
            consentOffCardLayout?.let { it.nextFocusUpId = it.id }
            consentOffCardLayout!!.requestFocus()
        } else if (categoryDescription!!.visibility == View.VISIBLE) {
            val contX = requireContext()
            val am = contX.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            if (am.isEnabled) {
                val uiModeManager: UiModeManager =
                    contX.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                if ((uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                            Build.MANUFACTURER.equals("Amazon", ignoreCase = true))
                ) {
                    categoryDescription!!.requestFocus()
                    return
                }
            }
            categoryDescription?.let { it.nextFocusUpId = it.id }
            categoryDescription!!.requestFocus()
        }

    }

    /**
     * Binds the cached/json data to render the UI
     */
    fun bindViewData() {
        // Reads cached preference-center data and groupData to fill in texts, colors, visibility
        // and toggle states. It requires groupData, consentData, uiProperty, sdk and every view
        // field to be set. requestInitialFocus reads the visibility decided here, so this method
        // must run first.
        val TAG = logTag
        com.lansano.otpublishers.headless.UI.DataModels.j.q0(requireContext())

        val pcContext = requireContext()
        val group = groupData!!
        var loadedConsentData: com.lansano.otpublishers.headless.cmp.ui.datamodels.a? = consentData!!

        // Resolves the preferences of the active profile when multiple profiles are enabled
        val defaultPreferences = pcContext.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            0
        )
        // Chooses which SharedPreferences hold OT_CMP_PC_DATA. When j.a_4 is set and the user
        // preferences enable OT_ENABLE_MULTI_PROFILE, the active profile's preferences are built
        // with selector 0.
        val multiProfileFlag = com.lansano.otpublishers.headless.cmp.CmpPrefsHelper.isCmpFlow
        var hasActiveProfile = false
        var profilePreferences: SharedPreferences? = null
        var fallbackProfilePreferences: SharedPreferences? = null
        var profileResolved = false
        if (multiProfileFlag) {
            val userPreferences = (if (multiProfileFlag) PreferenceFile(pcContext, ".OT_CMP_DEFAULT_USER", 0)
            else PreferenceFile(pcContext, "OTT_DEFAULT_USER", 0)).getPreferences()
            if (com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper.getBoolean(false, userPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                val activeProfileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.d("OTCMP", 3, "activeprofileId = $activeProfileId")
                profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences(
                    pcContext,
                    defaultPreferences,
                    activeProfileId,
                    0.toByte()
                )
                hasActiveProfile = true
                profileResolved = true
            }
        }
        // This second pass runs whenever the first did not resolve a profile, including when a_4
        // is false. In that case the OTT_DEFAULT_USER file is checked, and a matching profile is
        // built with selector 1.
        if (!profileResolved) {
            val userPreferences = (if (com.lansano.otpublishers.headless.cmp.CmpPrefsHelper.isCmpFlow)
                PreferenceFile(pcContext, ".OT_CMP_DEFAULT_USER", 0)
            else PreferenceFile(pcContext, "OTT_DEFAULT_USER", 0)).getPreferences()
            if (com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper.getBoolean(false, userPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                val activeProfileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                fallbackProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences(
                    pcContext,
                    defaultPreferences,
                    activeProfileId,
                    1.toByte()
                )
                hasActiveProfile = true
            }
        }
        // The default preferences are used unless a profile was found. Then a_4 picks the
        // selector-0 result, and otherwise the selector-1 result is used.
        var sharedPreferences: SharedPreferences? = defaultPreferences
        if (com.lansano.otpublishers.headless.cmp.CmpPrefsHelper.isCmpFlow && hasActiveProfile) {
            sharedPreferences = profilePreferences
        } else if (hasActiveProfile) {
            sharedPreferences = fallbackProfilePreferences
        }
        // A missing or empty OT_CMP_PC_DATA value sets loadedConsentData to null, which in turn
        // makes buttonUiProperty null below.
        val pcDataString = sharedPreferences!!.getString("OT_CMP_PC_DATA", "")
        if (pcDataString != null && pcDataString.length != 0) {
            // The parsed JSON, the group and the consent data go to the cmp.a loader built with 22
            // and selector 1. A malformed stored string throws JSONException out of this method.
            val pcData = JSONObject(pcDataString)
            com.lansano.otpublishers.headless.cmp.CmpUiDataBuilder(22, pcContext, 1.toByte())
                .setGroupProperties(pcData, group, loadedConsentData, false)
        } else {
            loadedConsentData = null
        }

        buttonUiProperty = loadedConsentData?.l
        val currentGroup = groupData
        // Rebuilt from groupData on every bind. groupData was already required to be non-null
        // above, so a value is always produced here.
        displayFlags =
            if (currentGroup != null) com.lansano.otpublishers.headless.UI.DataModels.j.i(currentGroup) else null
        val data = consentData
        // With consentData.b true, the checkbox UI is used. Otherwise it is used only when
        // consentData.l.i is a non-empty string. Example: b false with an empty label gives false,
        // so the on/off card pair is shown instead.
        consentToggleEnabled = if (data == null || !data.b) {
            val toggleText = data?.l?.i
            !(toggleText == null || toggleText.length == 0)
        } else {
            true
        }

        //Set group detail text details
        com.lansano.otpublishers.headless.Internal.Helper.g.G0(
            requireContext(),
            categoryTitle!!,
            groupData!!.optString("groupName")
        )


        //Setting the vendor count for IAB type group
        try {
            val vendorCountString: String? = groupData?.optString("vendorsLinkedInfo")
            // The vendor count is shown only when Internal.a.p returns false for
            // vendorsLinkedInfo. Its text color comes from buttonUiProperty.n.
            if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(vendorCountString)) {
                com.lansano.otpublishers.headless.Internal.Helper.g.G0(
                    requireContext(),
                    vendorCountText!!,
                    vendorCountString
                )
                vendorCountText!!.visibility = View.VISIBLE
                (buttonUiProperty?.n?.textColor as String?)?.let { vendorCountText!!.setTextColor(Color.parseColor(it)) }
            } else {
                vendorCountText!!.visibility = View.GONE
            }
        } catch (e: JSONException) {
            com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2.log("json exception on vendor count calculation", e, TAG, 6)
        }

        statusOnText!!.text = buttonUiProperty?.k
        statusOffText!!.text = buttonUiProperty?.j

        //Set group description text details
        legalDescText!!.visibility = View.GONE
        categoryDescription!!.visibility = View.GONE
        // Exactly one description view ends up visible. The legal text is used when displayFlags.f
        // is set and descriptionLegal is non-empty according to Internal.a.p; otherwise the group
        // description is used.
        val descriptionView: TextView
        val descriptionText: String?
        if (displayFlags?.f!! &&
            !com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(
                groupData!!.optString(
                    "descriptionLegal"
                )
            )
        ) {
            legalDescText!!.visibility = View.VISIBLE
            descriptionView = legalDescText!!
            descriptionText = groupData?.optString("descriptionLegal")
        } else {
            categoryDescription!!.visibility = View.VISIBLE
            descriptionView = categoryDescription!!
            descriptionText = groupData?.optString("groupDescription")
        }
        com.lansano.otpublishers.headless.Internal.Helper.g.G0(requireContext(), descriptionView, descriptionText)

        //Set partner list and policy link button text details
        partnersButton!!.text =
            ((buttonUiProperty?.t as com.moloco.sdk.internal.publisher.nativead.o?)?.b as TextElement?)?.text as String?
        policyLinkButton!!.text =
            ((buttonUiProperty?.u as com.moloco.sdk.internal.publisher.nativead.o?)?.b as TextElement?)?.text as String?
        partnersCardLayout!!.visibility = View.GONE
        // Both link cards start hidden and are shown by their own display flags. The partners
        // card's final visibility later becomes the subgroup divider's starting visibility.
        policyLinkCardLayout!!.visibility = View.GONE

        if (displayFlags?.f!!) partnersCardLayout!!.visibility = View.VISIBLE
        if (displayFlags?.l!!) policyLinkCardLayout!!.visibility = View.VISIBLE


        //Setting focus colours
        val properties = uiProperty!!
        // Derived from uiProperty.a through j.p0. It is reused as the unfocused background in
        // onFocusChange.
        focusColor = com.lansano.otpublishers.headless.UI.DataModels.j.p0(properties.a!!)

        var dsidTextColor = "#696969"
        // Setting color for category title and description
        val textColor =
            if ((properties.z.textColor as String).length > 0) properties.z.textColor as String else "#696969"
        categoryDescription?.setTextColor(Color.parseColor(textColor))
        categoryTitle?.setTextColor(Color.parseColor(textColor))
        // Setting color for group details layout
        groupDetailLayout?.setBackgroundColor(Color.parseColor(focusColor))
        subgroupDivider?.setBackgroundColor(Color.parseColor(textColor))
        subgroupTitle?.setTextColor(Color.parseColor(textColor))
        legalDescText?.setTextColor(Color.parseColor(textColor))
        com.lansano.otpublishers.headless.UI.DataModels.j.s0(partnersButton, properties.M, false)
        com.lansano.otpublishers.headless.UI.DataModels.j.s0(policyLinkButton, properties.M, false)
        com.lansano.otpublishers.headless.UI.DataModels.j.s0(sdksButton, properties.M, false)
        // Sets the initial unfocused colors for both cards. onFocusChange switches them as focus
        // moves.
        applyOnColors(textColor, focusColor)
        applyOffColors(textColor, focusColor)

        // The on/off pair always starts with exactly one toggle checked, matching the stored
        // consent. A stored 1 shows on, and any other value shows off.
        if (sdk!!.getPurposeConsentLocal(groupData!!.optString("groupId")) == 1) {
            consentOnToggle!!.isChecked = true
            consentOffToggle!!.isChecked = false
        } else {
            consentOffToggle!!.isChecked = true
            consentOnToggle!!.isChecked = false
        }

        val displayData = displayFlags!!
        val consentEnabled = displayData.d
        val alwaysActive = displayData.a
        val hasSubgroup = displayData.e
        // childGroups is set only here, so buildSubgroupMap sees null, and returns an empty map,
        // for groups without subgroups.
        if (hasSubgroup) {
            childGroups = groupData?.optJSONArray("children")
        }

        // Partner menu - Detail view
        if (groupData?.optBoolean("IS_PARTNERS_LINK") == true) {
            // A partners-link entry shows only the vendor buttons. The consent cards, dsid block,
            // vendor count, QR code, description, policy card and SDK card are all hidden.
            consentOnCardLayout!!.visibility = View.GONE
            consentOffCardLayout!!.visibility = View.GONE
            dsidLayout!!.visibility = View.GONE
            partnersLayout!!.visibility = View.VISIBLE
            iabVendorButton!!.text = uiProperty?.p
            vendorCountText!!.visibility = View.GONE
            qrCodeLayout?.visibility = View.GONE
            categoryDescription?.visibility = View.GONE
            vendorListDescText!!.setTextColor(Color.parseColor(textColor))
            iabVendorArrow!!.drawable.setTint(Color.parseColor(textColor))
            googleVendorArrow!!.drawable.setTint(Color.parseColor(textColor))
            // Hides the Google vendor entry when there is no label for non-IAB vendors
            val googleVendorLabel = uiProperty?.o
            if (googleVendorLabel != null && googleVendorLabel.length != 0) {
                googleVendorButton!!.visibility = View.VISIBLE
                googleVendorButton!!.text = uiProperty?.o
                googleVendorLayout!!.visibility = View.VISIBLE
            } else {
                googleVendorLayout!!.visibility = View.GONE
                googleVendorButton!!.visibility = View.GONE
            }
            policyLinkCardLayout!!.visibility = View.GONE
            sdksCardLayout!!.visibility = View.GONE
            val iabButtonProperty = uiProperty?.M!!
            com.lansano.otpublishers.headless.UI.DataModels.j.r0(iabVendorButton!!, iabButtonProperty)
            val googleButtonProperty = uiProperty?.M!!
            com.lansano.otpublishers.headless.UI.DataModels.j.r0(googleVendorButton!!, googleButtonProperty)
            val vendorListText = vendorListDescText?.text
            if (vendorListText == null || vendorListText.length == 0) {
                vendorListDescText?.visibility = View.GONE
            }
        } else if (!groupData!!.optBoolean("isAlertNotice")) {
            dsidLayout!!.visibility = View.GONE
            // Applies to ordinary groups that are not alert notices. In on/off mode without
            // always-active, both cards follow consentToggleStatus: -1 hides them and any other
            // value shows them. Example: -1 with consentToggleEnabled false hides both cards here,
            // although the flags checked next can still show them again.
            val toggleVisibility =
                if (groupData?.optInt("consentToggleStatus") == -1) View.GONE else View.VISIBLE
            if (!consentToggleEnabled && !alwaysActive) {
                consentOnCardLayout!!.visibility = toggleVisibility
                consentOffCardLayout!!.visibility = toggleVisibility
            }

            // These later assignments only ever turn cards on, so they override a -1 toggle
            // status.
            if (alwaysActive || consentEnabled) consentOnCardLayout!!.visibility = View.VISIBLE
            if (displayData.f!!) {
                if (consentEnabled) consentOnCardLayout!!.visibility = View.VISIBLE
                if (displayData.c) consentOffCardLayout!!.visibility = View.VISIBLE
            }
            val groupJson = groupData!!
            // The SDK card is shown only when displayData.i and displayData.m are both true.
            sdksCardLayout!!.visibility =
                if (displayData.i && displayData.m) {
                    if (!displayData.m) {
                        var childHasSdks = false
                        if (hasSubgroup) {
                            val subGroups = groupJson.optJSONArray("children")!!
                            for (i in 0 until subGroups.length()) {
                                if (!com.lansano.otpublishers.headless.Internal.Helper.g.t0(
                                        subGroups.optJSONObject(i).optJSONArray("firstPartyCookies")
                                    )
                                ) {
                                    childHasSdks = true
                                    break
                                }
                            }
                        }
                        if (childHasSdks) View.VISIBLE else View.GONE
                    } else View.VISIBLE
                } else {
                    View.GONE
                }

            sdksButton!!.text =
                ((buttonUiProperty?.s as com.moloco.sdk.internal.publisher.nativead.o?)?.b as TextElement?)?.text as String?
            vendorCountText!!.visibility = View.GONE
            // The vendor count reappears only for IAB purposes.
            if (groupData!!.optBoolean("isIabPurpose")) vendorCountText!!.visibility = View.VISIBLE

            partnersArrow!!.drawable.setTint(Color.parseColor(textColor))
            sdksArrow!!.drawable.setTint(Color.parseColor(textColor))
            policyLinkArrow!!.drawable.setTint(Color.parseColor(textColor))
        } else {
            // Alert-notice groups hide the consent cards, vendor count and SDK card. They show the
            // dsid block only when uiProperty.V parses as true.
            consentOnCardLayout!!.visibility = View.GONE
            consentOffCardLayout!!.visibility = View.GONE
            vendorCountText!!.visibility = View.GONE
            sdksCardLayout!!.visibility = View.GONE
            // dsidTextColor keeps #696969 unless a non-empty color is configured. It colors the
            // divider, the QR text and the QR image.
            val configuredColor = uiProperty?.z?.textColor as String?
            if (configuredColor!!.length > 0) {
                dsidTextColor = (uiProperty?.z?.textColor as String?)!!
            }
            if (java.lang.Boolean.parseBoolean(uiProperty!!.V)) {
                setDsidText(dsidTitle!!, uiProperty!!.A)
                setDsidText(dsidText!!, uiProperty!!.B)
                setDsidText(timestampTitle!!, uiProperty!!.C)
                setDsidText(timestampText!!, uiProperty!!.D)
                setDsidText(dsidDescription!!, uiProperty!!.F)
                dsidDivider!!.setBackgroundColor(Color.parseColor(dsidTextColor))
            } else {
                dsidLayout!!.visibility = View.GONE
            }
            // The QR block needs three conditions: i.S returns true for the d value, Internal.a.p
            // returns false for the URL, and g.q0 returns true for the activity with
            // OT_PC_DETAILS.
            val qrCode = uiProperty!!.R
            val qrCodeUrl = qrCode.c as String?
            val qrCodeTitle = (qrCode.b as TextElement).text as String?
            if (com.lansano.otpublishers.headless.Internal.ConsentUtils.parseBoolean(qrCode.d as String?) &&
                !com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(qrCodeUrl) &&
                com.lansano.otpublishers.headless.Internal.Helper.g.q0(activity, "OT_PC_DETAILS")
            ) {
                qrCodeLayout!!.visibility = View.VISIBLE
                // If rendering fails, the exception is only logged, and the layout stays visible
                // because its visibility was set before the try.
                try {
                    OTQRCodeUtils.b(
                        qrCodeUrl!!,
                        requireActivity(),
                        buttonUiProperty?.b,
                        dsidTextColor,
                        qrCodeImage
                    )
                    qrCodeText!!.text = qrCodeTitle
                    qrCodeText!!.setTextColor(Color.parseColor(dsidTextColor))
                    qrCodeDivider!!.setBackgroundColor(Color.parseColor(dsidTextColor))

                    // Setting a11y content description, replace <X> with text
                    val referenceText = uiProperty?.v
                    // Each <X> in the reference text is replaced by the QR title. Example: "Scan
                    // <X>" with the title "Privacy" becomes "Scan Privacy".
                    val contentDescription = if (referenceText != null) {
                        referenceText.replace("<X>", qrCodeText?.text.toString(), false)
                    } else {
                        null
                    }
                    qrCodeLayout!!.contentDescription = contentDescription
                } catch (e: Exception) {
                    com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2.log(
                        e,
                        "Exception while rendering QR code,",
                        TAG
                    )
                }
            } else {
                // Without a QR code, down from the description goes to the accept button when K.l
                // is 0, to the reject button when L.l is 0, and otherwise to the confirm button.
                qrCodeLayout!!.visibility = View.GONE
                if (uiProperty!!.K.l == 0) {
                    categoryDescription!!.nextFocusDownId = R.id.tv_btn_accept_pc
                } else {
                    val rejectVisibility = uiProperty!!.L.l
                    categoryDescription!!.nextFocusDownId =
                        if (rejectVisibility == 0) R.id.tv_btn_reject_pc else R.id.tv_btn_confirm
                }
                val contX = requireContext()
                val am = contX.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
                if (am.isEnabled) {
                    val uiModeManager: UiModeManager =
                        contX.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                    if (!(uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                                Build.MANUFACTURER.equals("Amazon", ignoreCase = true))
                    ) {
                        // Up from the description stays on the description, unless accessibility
                        // is on and the device is the checked manufacturer's television.
                        categoryDescription!!.nextFocusUpId = R.id.tv_category_desc
                    }
                } else {
                    categoryDescription!!.nextFocusUpId = R.id.tv_category_desc
                }
            }
        }

        if (displayFlags!!.a) {
            //Show Always Active for groups that cannot be toggled
            val alwaysActiveProperty = uiProperty!!
            // Always-active groups hide both cards, whatever was decided earlier. The configured
            // label is shown only when it is non-empty, and it is made focusable so D-pad focus
            // can reach it.
            consentOnCardLayout!!.visibility = View.GONE
            consentOffCardLayout!!.visibility = View.GONE
            val alwaysActiveText = alwaysActiveProperty.I.text as String?
            if (!com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(alwaysActiveText)) {
                alwaysActiveStatus?.visibility = View.VISIBLE
                alwaysActiveStatus?.text = alwaysActiveText
                (buttonUiProperty?.n?.textColor as String?)?.let { alwaysActiveStatus?.setTextColor(Color.parseColor(it)) }
                alwaysActiveStatus?.isFocusableInTouchMode = true
                alwaysActiveStatus?.isFocusable = true
                alwaysActiveStatus?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            }
        } else {
            displayFlags!!
            val isAlertNotice = groupData?.optBoolean("isAlertNotice") ?: false
            // In checkbox mode, both radio toggles are hidden and the status texts are relabeled.
            // The on label is consentData.c when consentData.b is set, and consentData.l.i
            // otherwise.
            if (consentToggleEnabled && !isAlertNotice) {
                OTLogger.d(TAG, 3, "Showing Consent Toggle UI")
                consentOnToggle?.visibility = View.GONE
                consentOffToggle?.visibility = View.GONE
                statusOnText?.let {
                    val toggleData = consentData
                    it.text = if (toggleData != null && toggleData.b) toggleData.c else toggleData?.l?.i
                }

                statusOffText?.text = consentData?.d
                //Remove leg int UI if disabled in JSON
                var sdkId = ""
                val groupId = groupData?.optString("groupId")
                if (groupId != null) sdkId = groupId
                val purposeLIConsentVal: Int? = sdk?.getPurposeLegitInterestLocal(sdkId)
                val groupJson = groupData
                // The off card and the legitimate-interest checkbox are shown only when
                // legIntStatus exists and is 0 or more. A missing key, or -1, hides them.
                val v =
                    if (groupJson != null && groupJson.has("legIntStatus") &&
                        groupJson.optInt("legIntStatus", -1) > -1
                    ) View.VISIBLE
                    else View.GONE

                consentOffCardLayout?.visibility = v
                legIntCheckBox?.visibility = v
                consentCheckBox?.visibility = View.VISIBLE
                // The checkbox states are set only when sdk returned a value. The
                // legitimate-interest box is changed only when it is visible.
                if (purposeLIConsentVal != null) {
                    val purposeLIConsent = purposeLIConsentVal
                    if (v == View.VISIBLE) {
                        legIntCheckBox?.isChecked = purposeLIConsent == 1
                    }

                    val consentGroup = groupData
                    if (consentGroup != null) {
                        val sdkId2 = consentGroup.optString("groupId")
                        if (sdkId2 != null) {
                            val currentSdk = sdk
                            if (currentSdk != null) {
                                val consentVal = currentSdk.getPurposeConsentLocal(sdkId2)
                                consentCheckBox?.isChecked = consentVal == 1
                            }
                        }
                    }
                }
            }
        }

        subgroupTitle?.visibility = View.GONE
        // The subgroup divider first copies the partners card's visibility. The subgroup branch
        // below then overrides it in both cases.
        val partnersCardVisibility: Int? = partnersCardLayout?.visibility
        subgroupDivider!!.visibility = partnersCardVisibility!!

        //Populate sub group list data
        if (displayFlags!!.e) {
            // When subgroups exist, a new adapter receives the children, the context, sdk, this
            // fragment as callback, and consentData. If the children array is missing, the adapter
            // is set to null, but the title and divider are still shown.
            val subGroups = groupData!!.optJSONArray("children")
            subgroupAdapter =
                if (subGroups != null) {
                    com.lansano.otpublishers.headless.cmp.ui.tv.adapters.SubGroupsAdapter(
                        subGroups,
                        Objects.requireNonNull(requireContext()),
                        Objects.requireNonNull(sdk)!!,
                        this,
                        Objects.requireNonNull(com.lansano.otpublishers.headless.cmp.ui.tv.TvCmpHelper.getPcDataModel(requireContext(), groupData!!))!!, logTag
                    )
                } else {
                    null
                }
            subgroupList!!.adapter = subgroupAdapter
            subgroupTitle!!.text = consentData?.l?.h
            subgroupTitle!!.visibility = View.VISIBLE
            subgroupDivider!!.visibility = View.VISIBLE
        } else {
            // Without subgroups, both the list and its divider are hidden.
            subgroupDivider!!.visibility = View.GONE
            subgroupList!!.visibility = View.GONE
        }
    }

    /**
     * Adapter callback that ignores the index and always forwards navigation code 22.
     */
    override fun onItemClicked(index: Int) {
        navigationListener?.onDetailNavigationEvent(22)
    }

    /**
     * Adapter callback after a subgroup change. Type 1 recomputes parent consent, type 2 parent
     * legitimate interest, and type 3 both; any other type does nothing. After a consent
     * recompute, every row is rebound because the parent's state may have changed. Example: type 3
     * with consentChecked false clears the parent's consent, then re-checks legitimate interest,
     * then rebinds all rows.
     */
    override fun onConsentChanged(type: Int, consentChecked: Boolean, legIntChecked: Boolean) {
        var size: Int
        when (type) {
            1 -> {
                updateParentConsent(consentChecked)
                subgroupAdapter?.let {
                    size = it.itemCount
                    subgroupAdapter!!.notifyItemRangeChanged(0, size)
                }
            }
            2 -> updateParentLegInt(legIntChecked)
            3 -> {
                updateParentConsent(consentChecked)
                updateParentLegInt(legIntChecked)
                subgroupAdapter?.let {
                    size = it.itemCount
                    subgroupAdapter!!.notifyItemRangeChanged(0, size)
                }
            }
        }
    }

    /**
     * Adapter callback that forwards navigation code 24.
     */
    override fun onBack() {
        navigationListener?.onDetailNavigationEvent(24)
    }

}
