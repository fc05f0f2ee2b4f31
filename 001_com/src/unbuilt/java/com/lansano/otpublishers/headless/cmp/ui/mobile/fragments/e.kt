/*
 * Shows a bottom-sheet dialog listing the illustrations of one group. onCreateView picks the
 * default or active-profile shared preferences and reads the stored vendor JSON. It builds the
 * vendor-list property into the shared cmpDataModel and caches it in vendorData and pcUIProperty.
 * It then inflates the layout, applies colors and text styles, and fills the title, group name and
 * a RecyclerView from illustrationGroup. Callers must set otPublishersSdk before onCreate, or the
 * sheet dismisses itself, and must set cmpDataModel and illustrationGroup before the view is
 * created. The back arrow is the only click handled, and it closes the sheet.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.appsflyer.internal.k
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i
import com.lansano.otpublishers.headless.Internal.Helper.g
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.DataModels.j
import com.lansano.otpublishers.headless.UI.TVUI.fragments.l

import puzzle.merge.hotel.empire.R

import unnamed.BaseBottomSheetFragment
import unnamed.OTBottomSheetDialog
import unnamed.PreferenceStore
import unnamed.TextProperties
import unnamed.VendorListUIProperty
import unnamed.ViewAccessibilityUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class e : BaseBottomSheetFragment(), View.OnClickListener {
    companion object {
        /**
         * Held in the companion, so all instances share one model, and onCreateView overwrites its
         * m with the freshly built vendor-list property.
         */
        @JvmField
        var cmpDataModel: com.lansano.otpublishers.headless.cmp.ui.datamodels.a? = null
    }
    /**
     * These lateinit views are bound in onCreateView, and reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var illustrationDetailBack: ImageView
    lateinit var iabIllustrationTitle: TextView
    lateinit var iabIllustrationGroupName: TextView
    lateinit var vendorDetailHeader: RelativeLayout
    lateinit var vdLinearLyt: LinearLayout
    lateinit var vendorDetailContent: RelativeLayout
    lateinit var illustrationDetails: RecyclerView
    /**
     * Read only in onCreateView, so it must be set before the view is created. When null, the
     * group name, title and list stay empty.
     */
    var illustrationGroup: JSONObject? = null
    lateinit var bottomSheetDialog: OTBottomSheetDialog
    lateinit var pcUIProperty: com.lansano.otpublishers.headless.UI.UIProperty.h
    /**
     * Taken from the title text color of vendorData, and replaced by #000000 when handed to the
     * adapter while still null.
     */
    var headerColor: String? = null
    @JvmField
    var context: Context? = null
    var helper: g? = null
    var otPublishersSdk: OTPublishersHeadlessSDK? = null
    var otConfiguration: OTConfiguration? = null
    /**
     * Stays null when no vendor data is stored. In that case colors, text styles and the list
     * adapter are all skipped.
     */
    var vendorData: VendorListUIProperty? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment object, and with it fields set by the caller such as otPublishersSdk
        // and illustrationGroup, across activity recreation.
        retainInstance = true
        // Dismissing here does not stop the rest of onCreate from running.
        if (otPublishersSdk == null) {
            dismiss()
        }
        g.F(this, activity, "OT_IAB_ILLUSTRATION_DETAILS_TAG")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(l(this, 25.toByte()))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        context = getContext()
        val uiConfigType = g.a(requireContext(), otConfiguration)
        val ctx = requireContext()
        val defaultPreferences =
            ctx.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0)
        // Profile-specific preferences replace the default ones when multi-profile is enabled.
        var cmpProfilePreferences: SharedPreferences? = null
        var ottProfilePreferences: SharedPreferences? = null
        var shouldUseMultiProfile = false
        // With j.a, multi-profile depends on the OT_ENABLE_MULTI_PROFILE flag (default false) in
        // the CMP default store and uses the mode-0 profile lookup. Without j.a, the else branch
        // reads the flag from OTT_DEFAULT_USER and uses the mode-1 lookup. When j.a is set but the
        // flag is false, the else branch rechecks the same store and finds it false again.
        if (j.a && k.k(false, PreferenceStore(ctx, ".OT_CMP_DEFAULT_USER", 0).preferences, "OT_ENABLE_MULTI_PROFILE")) {
            // A missing active profile id is read as an empty string and passed on unchanged.
            val activeProfileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.d("OTCMP", 3, "activeprofileId = $activeProfileId")
            cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a(
                ctx, defaultPreferences, activeProfileId, 0.toByte())
            shouldUseMultiProfile = true
        } else {
            val preferenceStore = if (j.a) {
                PreferenceStore(ctx, ".OT_CMP_DEFAULT_USER", 0)
            } else {
                PreferenceStore(ctx, "OTT_DEFAULT_USER", 0)
            }
            if (k.k(false, preferenceStore.preferences, "OT_ENABLE_MULTI_PROFILE")) {
                val activeProfileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                ottProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a(
                    ctx, defaultPreferences, activeProfileId, 1.toByte())
                shouldUseMultiProfile = true
            }
        }
        // j.a again decides which profile variable is read, which matches the branch that filled
        // it. For example, j.a false with the OTT flag true selects ottProfilePreferences. With no
        // flag set, the CMP default file is used.
        var activePreferences: SharedPreferences? = defaultPreferences
        if (j.a && shouldUseMultiProfile) {
            activePreferences = cmpProfilePreferences
        } else if (shouldUseMultiProfile) {
            activePreferences = ottProfilePreferences
        }

        // The !! throws if the profile lookup returned null. A missing or empty OT_CMP_VENDOR_DATA
        // skips all model building and leaves vendorData null.
        val vendorParsedData = activePreferences!!.getString("OT_CMP_VENDOR_DATA", "")
        if (vendorParsedData != null && vendorParsedData.isNotEmpty()) {
            // A malformed stored string throws JSONException here, and onCreateView does not catch
            // it.
            val vendorJson = JSONObject(vendorParsedData)
            val parserContext = requireContext()
            val uiConfigParser = com.facebook.ads.a(parserContext, 10.toByte())
            val ottDefaultPreferences =
                parserContext.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0)
            OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow")
            var cmpMobilePreferences: SharedPreferences? = null
            var ottMobilePreferences: SharedPreferences? = null
            var isMobileMultiProfile = false
            // Repeats the profile selection for the OTT default file, keyed on i.L: with j.a the
            // profile comes from i.d, otherwise from the mode-1 Preferences.a lookup.
            if (j.a && i.L(parserContext)) {
                val activeProfileId = ottDefaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                cmpMobilePreferences = i.d(parserContext, activeProfileId, ottDefaultPreferences, activeProfileId)
                isMobileMultiProfile = true
            } else if (i.L(parserContext)) {
                val activeProfileId = ottDefaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                ottMobilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a(
                    parserContext, ottDefaultPreferences, activeProfileId, 1.toByte())
                isMobileMultiProfile = true
            }
            val cmpDefaultPreferences =
                parserContext.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0)
            // The same selection is run for the CMP default file, but its results are not kept.
            if (j.a && i.L(parserContext)) {
                val activeProfileId = cmpDefaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                i.d(parserContext, activeProfileId, cmpDefaultPreferences, activeProfileId)
            } else if (i.L(parserContext)) {
                val activeProfileId = cmpDefaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                com.lansano.otpublishers.headless.Internal.Preferences.a(
                    parserContext, cmpDefaultPreferences, activeProfileId, 1.toByte())
            }
            // The parsed mobile data is not used further.
            try {
                var mobileDataPreferences: SharedPreferences? = ottDefaultPreferences
                if (j.a && isMobileMultiProfile) {
                    mobileDataPreferences = cmpMobilePreferences
                } else if (isMobileMultiProfile) {
                    mobileDataPreferences = ottMobilePreferences
                }
                // The !! throws NullPointerException if the chosen profile preferences are null.
                // Only JSONException is caught below, so that exception propagates.
                val mobileData = mobileDataPreferences!!.getString("OT_MOBILE_DATA", "")
                if (!com.lansano.otpublishers.headless.Internal.a.p(mobileData)) {
                    JSONObject(mobileData)
                } else {
                    JSONObject()
                }
            } catch (ex: JSONException) {
                k.j("error while getting mobile data json, err: ", ex, "OneTrust", 6)
                JSONObject()
            }

            val detailsContext = context
            val model = cmpDataModel
            val vendorListUIProperty = uiConfigParser.w()
            // model.m is first built from vendorJson by propertyBuilder and then replaced by g.d's
            // result, which also takes the parser's w() and m() values. That final value is what
            // vendorData and the adapter use.
            val propertyBuilder = com.lansano.otpublishers.headless.cmp.a(uiConfigType, detailsContext, 1.toByte())
            // The !! throws whenever vendor data is stored but cmpDataModel was not set
            // beforehand.
            model!!.m = propertyBuilder.f(vendorJson, true, model)
            model.m = g.d(vendorListUIProperty, model.m, uiConfigParser.m())
            this.vendorData = model.m
            // When k is null, pcUIProperty keeps its earlier value, or stays uninitialized.
            cmpDataModel?.k?.also {
                pcUIProperty = it
            }
        }

        val inflaterContext = requireContext()
        // Internal.a.y decides whether to inflate through a wrapper from k.c using the AppCompat
        // Light NoActionBar theme. Both paths inflate the same layout without attaching it to
        // container.
        val inflatedView = if (com.lansano.otpublishers.headless.Internal.a.y(inflaterContext)) {
            val wrapper = k.c(inflaterContext, R.style.Theme_AppCompat_Light_NoActionBar, inflater)
            wrapper.inflate(R.layout.ot_iab_illustrations_details_fragment, container, false)
        } else {
            inflater.inflate(R.layout.ot_iab_illustrations_details_fragment, container, false)
        }
        iabIllustrationTitle = inflatedView.findViewById(R.id.iab_illustration_title)
        iabIllustrationGroupName = inflatedView.findViewById(R.id.iab_group_name)
        vendorDetailHeader = inflatedView.findViewById(R.id.iab_illustration_detail_header)
        vendorDetailContent = inflatedView.findViewById(R.id.iab_illustration_detail_RL)
        illustrationDetailBack = inflatedView.findViewById(R.id.iab_illustration_detail_back)
        vdLinearLyt = inflatedView.findViewById(R.id.iab_illustration_linearLyt)
        illustrationDetails = inflatedView.findViewById(R.id.iab_illustration_details_list)
        cmpDataModel?.let { j.Y("IabIllustrations", inflatedView, it.a) }
        // Once helper exists, the guards in applyTextStyle and onConfigurationChanged pass. Those
        // guards only check it for null and then call g's static methods.
        helper = g()
        try {
            // Color.parseColor throws IllegalArgumentException for an unparsable color string, and
            // only JSONException is caught below, so a bad color escapes onCreateView.
            vendorData?.let { vendorListProperty ->
                ((vendorListProperty.titleTextProperties as TextProperties).textColor as String?)?.let { tc ->
                    headerColor = tc
                }
                (vendorListProperty.backgroundColor as String?)?.let { bg ->
                    val parsed = Color.parseColor(bg)
                    // The same parsed background color is set on the content, header and linear
                    // layout.
                    vendorDetailContent.setBackgroundColor(parsed)
                    vendorDetailHeader.setBackgroundColor(parsed)
                    vdLinearLyt.setBackgroundColor(parsed)
                }
                (vendorListProperty.backButtonProperty as com.lansano.otpublishers.headless.UI.UIProperty.e).a?.let { color ->
                    illustrationDetailBack.setColorFilter(Color.parseColor(color))
                }
                illustrationDetailBack.contentDescription =
                    (vendorListProperty.backButtonProperty as com.lansano.otpublishers.headless.UI.UIProperty.e).a()

                if (::pcUIProperty.isInitialized) {
                    val p = pcUIProperty
                    // The title takes style y and the group name takes style H from pcUIProperty.
                    applyTextStyle(iabIllustrationTitle, p.y)
                    applyTextStyle(iabIllustrationGroupName, p.H)
                }
            }
        } catch (ex: JSONException) {
            k.j("Error while applying styles to Illustration details, err : ", ex, "OneTrust", 6)
        }

        illustrationGroup?.let { group ->
            val groupName = group.optString("groupName")
            iabIllustrationGroupName.text = groupName
            ViewAccessibilityUtils.setAccessibilityHeading(iabIllustrationGroupName, true)
            // A group without iabIllustrations yields null, which goes to g.t0 as is and is
            // replaced by an empty array for the adapter.
            val arr: JSONArray? = if (group.has("iabIllustrations")) group.getJSONArray("iabIllustrations") else null
            cmpDataModel?.e?.let { title ->
                iabIllustrationTitle.text = title
                ViewAccessibilityUtils.setAccessibilityHeading(iabIllustrationTitle, true)
            }
            val conditions = g.t0(arr)
            // The list is built when g.t0(arr) is false or cmpDataModel.j is true. For example,
            // arr null with j true gives an adapter over an empty array. Without context,
            // vendorData and cmpDataModel all present, no adapter is set.
            if (!conditions || cmpDataModel?.j == true) {
                val jsonArray = arr ?: JSONArray()
                val c = context
                val v = vendorData
                val d = cmpDataModel
                if (c != null && v != null && d != null) {
                    illustrationDetails.layoutManager = LinearLayoutManager(c)
                    val hc = headerColor ?: "#000000"
                    illustrationDetails.adapter = com.lansano.otpublishers.headless.UI.adapter.d(c, jsonArray, hc, v, otConfiguration, v, d)
                }
            }
        }

        illustrationDetailBack.setOnClickListener(this)
        return inflatedView
    }

    /**
     * Changes the view only when props.textColor is non-empty, so a style without a color also
     * leaves the font and size untouched. The size string in fontProperty.c goes through toFloat
     * and is set in sp, for example "14" becomes 14sp. A non-numeric size throws
     * NumberFormatException.
     */
    fun applyTextStyle(view: TextView?, props: TextProperties) {
        // A null view is ignored, which keeps the call from failing.
        view ?: return
        (props.textColor as String?)?.takeIf { it.isNotEmpty() }?.let { color ->
            view.setTextColor(Color.parseColor(color))
            g.Y(view, props.fontFamily as String?)
            (props.fontProperty as com.lansano.otpublishers.headless.UI.UIProperty.d).c?.takeIf { it.isNotEmpty() }?.let { size ->
                view.textSize = size.toFloat()
            }
            // g.X is only called after onCreateView has created helper.
            helper?.let {
                g.X(view, props.fontProperty as com.lansano.otpublishers.headless.UI.UIProperty.d, otConfiguration)
            }
        }
    }

    override fun onClick(v: View) {
        // Only the back arrow is registered with this listener, at the end of onCreateView.
        if (v.id == R.id.iab_illustration_detail_back) {
            dismiss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Once helper exists, this reads the lateinit bottomSheetDialog, which must have been
        // assigned by then or the read throws.
        helper?.let { g.a0(activity, bottomSheetDialog) }
    }
}
