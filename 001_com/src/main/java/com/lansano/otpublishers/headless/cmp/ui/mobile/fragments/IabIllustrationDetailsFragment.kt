/*
 * Shows a bottom sheet that lists the IAB illustrations of one group. onCreateView picks a
 * preferences store from the CMP flow and the multi-profile flag. It parses the stored vendor data
 * into a merged UI property and writes that property onto the shared companion pcData. It then
 * inflates and styles the layout and fills the RecyclerView from the "iabIllustrations" array of
 * illustrationJson. onCreate dismisses the fragment when sdk is still null. Once the dialog shows,
 * configureDialog sizes the sheet, blocks cancelling and sends back-key presses to dismiss.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogger
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper
import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.PreferencesHelper
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.Internal.ThemeUtils
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.OTStyleResources
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.ResourceIds
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIPropertyBuilder
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIPropertyProvider
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import com.lansano.otpublishers.headless.cmp.CmpUiDataParser
import com.lansano.otpublishers.headless.cmp.ui.CmpUiUtils
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCData
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.IllustrationsAdapter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment class for handling IAB illustration details.
 */
class IabIllustrationDetailsFragment : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Bound from the inflated layout in onCreateView; being lateinit, reading them before that
     * throws.
     */
    internal lateinit var vendorDetailHeader: RelativeLayout
    internal lateinit var vendorDetailContent: RelativeLayout
    internal lateinit var vdLinearLyt: LinearLayout
    internal lateinit var illustrationDetails: RecyclerView
    internal lateinit var illustrationDetailBack: ImageView

    /**
     * Passed to the theme-mode lookup, the font property and the adapter; may stay null.
     */
    internal var otConfig: OTConfiguration? = null
    /**
     * Only null-checked, never called: it is created in onCreateView and gates the static UIHelper
     * calls for sheet height and font property.
     */
    internal var uiHelper: UIHelper? = null
    /**
     * Assigned in configureDialog when the dialog is shown, and read again on configuration
     * changes to resize the sheet.
     */
    lateinit var bottomSheetDialog: BottomSheetDialog
    lateinit var iabIllustrationTitle: TextView
    lateinit var iabIllustrationGroupName: TextView

    /**
     * Taken from the details summary description text color; the adapter falls back to "#000000"
     * while it is null.
     */
    var descriptionColor: String? = null
    lateinit var pcUIProperty: ConsentUIProperty


    /**
     * JSON object containing illustration details specific to this fragment.
     */
    var illustrationJson: JSONObject? = null


    /**
     * Only read in onCreate, where a null value dismisses the fragment.
     */
    var sdk: OTPublishersHeadlessSDK? = null
    var fragmentContext: Context? = null


    /**
     * Merged vendor-list UI property, set only when vendor data is stored; both the styling block
     * and the adapter setup are skipped while it is null.
     */
    var uiProperty: OTUIProperty? = null

    /**
     * Configures the shown dialog, which is a [BottomSheetDialog], for display.
     *
     * @param dialog The [BottomSheetDialog] to be configured.
     */
    private fun configureDialog(dialog: DialogInterface) {
        // The cast throws if the dialog is not a BottomSheetDialog.
        val bottomSheetDialog = dialog as BottomSheetDialog
        this.bottomSheetDialog = bottomSheetDialog

        // Set the height of the bottom sheet
        if (uiHelper != null) {
            // Sizing runs only after onCreateView has created uiHelper.
            UIHelper.setBottomSheetHeight(this.activity, bottomSheetDialog)
        }

        // Prevents bottom sheet dialog from being closed onBackPress
        bottomSheetDialog.setCancelable(false)

        // Sets the title for the bottom sheet dialog
        pcData?.apply {
            // A null title leaves the dialog's default title.
            title?.let { safeTitle ->
                bottomSheetDialog.setTitle(safeTitle)
            }
        }

        // Key events go through onDialogKey, because the dialog is not cancelable.
        bottomSheetDialog.setOnKeyListener { dialog, keyCode, event ->
            onDialogKey(dialog, keyCode, event)
        }
    }

    /**
     * Dismisses on the back key but returns false for every key, so no event is marked as
     * consumed.
     */
    private fun onDialogKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Handle back key press event
        if (MobileDataUtils.isBackKey(keyCode, event)) {
            dismiss() // Close the dialog
        }
        return false
    }

    /**
     * Companion state shared by every instance; onCreateView writes the merged uiProperty into it,
     * so other holders of the same PCData see that change.
     */
    companion object {
        /**
         * Data for Preference Center-specific information.
         */
        var pcData: PCData? = null
    }

    /**
     * Only the back icon's id dismisses; any other clicked view is ignored.
     */
    override fun onClick(view: View) {
        val illustrationDetailBack: Int =
            ResourceIds.illustrationDetailBack
        when (view.id) {
            illustrationDetailBack -> this.dismiss()
        }
    }

    /**
     *  This method applies styling to a TextView based on the provided TextProperty object.
     *  Nothing is applied when the text color is missing or empty.
     *  @param view TextView to be styled.
     *  @param textProperty TextProperty object containing styling information.
     *  */
    fun applyTextStyle(view: TextView?, textProperty: TextProperty) {
        // A null view gets no styling.
        if (view != null) {
            // A null or empty color skips the whole block, including font style, size and font
            // property.
            textProperty.textColor.takeIf { it?.isNotEmpty() == true }?.let { safeColor ->
                view.setTextColor(Color.parseColor(safeColor))
                UIHelper.setFontStyle(view, textProperty.fontStyle)
                // A size such as "14" becomes 14f; TextView.textSize is in sp, and a non-numeric
                // string throws NumberFormatException.
                textProperty.fontProperty.fontSize.takeIf { it?.isNotEmpty() == true }?.let { safeSize ->
                    view.textSize = safeSize.toFloat()
                }
                // The font property is applied after the size, so it can override what was set
                // above.
                if (uiHelper != null) {
                    UIHelper.applyFontProperty(
                        view,
                        textProperty.fontProperty,
                        otConfig
                    )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Kept for the adapter and its layout manager further down.
        fragmentContext = context

        // The theme mode is resolved from the context and otConfig and is later handed to
        // CmpUiDataParser.
        val themeMode = UIHelper.getThemeMode(requireContext(), otConfig)

        // Resolve the preferences of the active profile when multi-profile is enabled
        val preferencesContext = requireContext()
        // Mode 0 is Context.MODE_PRIVATE; this store holds OT_ACTIVE_PROFILE_ID.
        val defaultPreferences: SharedPreferences = preferencesContext.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0
        )
        // A lambda, so the flag is re-read on every call; it reads OT_ENABLE_MULTI_PROFILE,
        // defaulting to false, from a store named by CMP mode.
        val isMultiProfileEnabled = {
            PreferenceFlagHelper.getBoolean(
                false,
                (if (CmpPrefsHelper.isCmpMode()) {
                    CmpPreferenceFactory(preferencesContext, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    CmpPreferenceFactory(preferencesContext, "OTT_DEFAULT_USER", 0)
                }).create(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        }
        var dualPreferences: SharedPreferences? = null
        var profilePreferences: SharedPreferences? = null
        var isMultiProfile = false
        // Example: isCmpFlow false with the flag true takes the else-if branch and uses
        // ProfilePreferences; both false keep the default store.
        if (CmpPrefsHelper.isCmpFlow && isMultiProfileEnabled()) {
            // A missing profile id becomes an empty string.
            val activeProfileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.log("OTCMP", 3, "activeprofileId = $activeProfileId")
            dualPreferences = DualSharedPreferences(preferencesContext, defaultPreferences, activeProfileId)
            isMultiProfile = true
        } else if (isMultiProfileEnabled()) {
            val activeProfileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            profilePreferences = ProfilePreferences(preferencesContext, defaultPreferences, activeProfileId)
            isMultiProfile = true
        }
        // Each branch that sets isMultiProfile also sets the store that this when then returns,
        // which the !! below relies on.
        val preferences: SharedPreferences? = when {
            CmpPrefsHelper.isCmpFlow && isMultiProfile -> dualPreferences
            isMultiProfile -> profilePreferences
            else -> defaultPreferences
        }

        // Missing or empty vendor data skips parsing; uiProperty keeps its earlier value, which is
        // null on first creation.
        val vendorData = preferences!!.getString("OT_CMP_VENDOR_DATA", "")
        if (vendorData != null && vendorData.isNotEmpty()) {
            // Malformed stored JSON throws JSONException, which is not caught here.
            val itemObject = JSONObject(vendorData)
            // Fetch UI item object specific to the vendor
            val context = requireContext()

            val otUIPropertyProvider = OTUIPropertyProvider(context)

            // Preferences are refreshed before the provider's property is read and the vendor UI
            // is parsed.
            PreferencesHelper(context).refresh()

            val safePcData = pcData
            val otUIProperty = otUIPropertyProvider.oTUIProperty
            val uiDataParser = CmpUiDataParser(themeMode, context)

            // Throws NullPointerException if vendor data exists while the companion pcData is
            // unset.
            val uiProperty = uiDataParser.parseVendorListUi(
                itemObject, true, safePcData!!
            )

            safePcData.uiProperty = uiProperty
            // Overwrites the plain parse result with its merge against the provider's property and
            // theme mode.
            safePcData.uiProperty =
                OTUIPropertyBuilder.build(
                    otUIProperty,
                    uiProperty, otUIPropertyProvider.themeMode
                )
            this.uiProperty = safePcData.uiProperty

            // pcUIProperty is lateinit; if pcData carries none here, it stays unset and the
            // styling block skips the title and group name styles.
            pcData?.pcUIProperty?.let { safePcuiProperty ->
                pcUIProperty = safePcuiProperty
            }
        }

        // The inflater is cloned with the SDK theme only when ThemeUtils asks for it; otherwise
        // the host theme applies.
        val layoutContext = requireContext()
        var themedInflater = inflater
        if (ThemeUtils.shouldApplyTheme(layoutContext)) {
            themedInflater = inflater.cloneInContext(
                ContextThemeWrapper(layoutContext, OTStyleResources.sdkTheme)
            )
        }
        val contentView =
            themedInflater.inflate(LayoutIds.iabIllustrationDetailsFragment, container, false)

        iabIllustrationTitle = contentView.findViewById(ResourceIds.iabIllustrationTitle)
        iabIllustrationGroupName = contentView.findViewById(ResourceIds.iabGroupName)
        vendorDetailHeader = contentView.findViewById(ResourceIds.illustrationDetailHeader)
        vendorDetailContent = contentView.findViewById(ResourceIds.iabIllustrationDetailRL)
        illustrationDetailBack = contentView.findViewById(ResourceIds.illustrationDetailBack)
        vdLinearLyt = contentView.findViewById(ResourceIds.iabIllustrationLinearLyt)
        illustrationDetails = contentView.findViewById(ResourceIds.illustrationDetailsList)


        pcData?.apply {
            // Accessibility setup uses the screen name carried by pcData.
            CmpUiUtils.applyAccessibility("IabIllustrations", screenName, contentView)
        }


        // Initialize UI helper
        uiHelper = UIHelper()

        // Only JSONException is caught; other failures while styling propagate.
        try {
            // Check if uiProperty is available
            if (uiProperty != null) {
                // Retrieve styling properties
                uiProperty?.detailsSummaryDescriptionTextProperty?.textColor?.let {
                    descriptionColor = it
                }
                // One parsed background color is applied to the content, the header and the linear
                // layout alike.
                uiProperty?.backgroundColor?.let{
                    Color.parseColor(it)
                }?.let { backgroundColor ->
                    vendorDetailContent.setBackgroundColor(backgroundColor)
                    vendorDetailHeader.setBackgroundColor(backgroundColor)
                    vdLinearLyt.setBackgroundColor(backgroundColor)
                }
                // Tints the back icon when a color is given and always sets its content
                // description.
                uiProperty?.backButtonProperty?.let { aria ->
                    aria.color?.let {
                        illustrationDetailBack.setColorFilter(Color.parseColor(it))
                    }
                    illustrationDetailBack.contentDescription = aria.ariaLabel()
                }
                // The guard covers the case where pcData held no pcUIProperty, which left the
                // lateinit unset.
                if (this::pcUIProperty.isInitialized) pcUIProperty.let {
                    applyTextStyle(iabIllustrationTitle, it.summaryTitleTextProperty)
                    applyTextStyle(iabIllustrationGroupName, it.purposeItemTextProperty)
                }
            }
        } catch (e: JSONException) {
            ErrorLogger.log(
                e,
                StringBuilder("Error while applying styles to Illustration details, err : "),
                "OneTrust",
                6
            )
        }


        // With no illustrationJson, the group name, title and list stay unfilled.
        illustrationJson?.let { safeIllustrationJson ->


            iabIllustrationGroupName.text = safeIllustrationJson.optString("groupName")
            ViewCompat.setAccessibilityHeading(iabIllustrationGroupName, true)

            // getJSONArray throws JSONException when the key holds a non-array; this is outside
            // the try above.
            val iabIllustrations: JSONArray? =
                if (safeIllustrationJson.has("iabIllustrations"))
                    safeIllustrationJson.getJSONArray("iabIllustrations")
                else null

            pcData?.title?.let {
                iabIllustrationTitle.text = it
                ViewCompat.setAccessibilityHeading(iabIllustrationTitle, true)
            }

            // Empty illustrations end setup unless showIllustrations is true, in which case an
            // empty JSONArray reaches the adapter.
            if (JsonUtils.isNullOrEmpty(iabIllustrations)) {
                if (pcData?.showIllustrations != true) {
                    // Nothing to list, skip the adapter setup
                    return@let
                }
            }

            val adapterContext = fragmentContext
            val illustrationsUi = uiProperty
            val safePcData = pcData
            // The list is built only when the context, UI property and pcData are all present.
            if (adapterContext != null && illustrationsUi != null && safePcData != null) {
                illustrationDetails.layoutManager = LinearLayoutManager(adapterContext)
                val illustrationsAdapter = IllustrationsAdapter(
                    adapterContext,
                    iabIllustrations ?: JSONArray(),
                    descriptionColor ?: "#000000",
                    uiProperty,
                    otConfig,
                    illustrationsUi,
                    safePcData
                )
                illustrationDetails.adapter = illustrationsAdapter
            }
        }

        // Clicks on the back icon are routed to onClick, which dismisses.
        illustrationDetailBack.setOnClickListener(this)


        return contentView
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the sheet height for the new configuration, such as after a rotation.
        if (uiHelper != null) UIHelper.setBottomSheetHeight(this.activity, bottomSheetDialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BottomSheetDialogFragment>.onCreate(savedInstanceState)
        // retainInstance keeps fields such as sdk and illustrationJson across configuration
        // changes.
        retainInstance = true
        if (sdk == null) {
            dismiss()
        }

        // Registers the fragment under its tag with the activity.
        MobileDataUtils.setFragmentTag(this, activity, "OT_IAB_ILLUSTRATION_DETAILS_TAG")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Configuration waits for the show event, when the BottomSheetDialog exists.
            setOnShowListener { dialog -> configureDialog(dialog) }
        }
    }
}
