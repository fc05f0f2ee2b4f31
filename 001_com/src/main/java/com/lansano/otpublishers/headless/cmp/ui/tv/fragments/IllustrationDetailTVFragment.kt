/*
 * Builds a right-hand dialog sheet for TV that shows a category title, a group name and a vertical
 * list built from the group's "iabIllustrations" JSON array. Callers set categoryModel and
 * groupObject before the view is created. onCreateView finds the views, and bindCategory applies
 * text, sizes and colours from categoryModel.k, then passes the array to loadIllustrations, which
 * installs the adapter. onStart positions the window, the fragment listens for focus on the back
 * button to restyle it, and onViewCreated makes the description focusable on some TV devices with
 * accessibility on.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import puzzle.merge.hotel.empire.R

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.core.view.ViewCompat

import com.lansano.otpublishers.headless.Internal.Log.OTLogger

/**
 * Shows the details of an illustration.Displays
 * subgroups list
 */
class IllustrationDetailTVFragment : BottomSheetDialogFragment(),
    com.lansano.otpublishers.headless.UI.TVUI.adapter.m, View.OnFocusChangeListener {

    /**
     * These lateinit views are assigned in onCreateView; touching them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var subGrpList: RecyclerView
    lateinit var tvCategoryDesc: TextView
    lateinit var tvCategoryName: TextView
    lateinit var grpDetailLyt: LinearLayout
    lateinit var subGrpBack: ImageButton

    /**
     * Both models are read only while binding or styling, so they must be set before onCreateView.
     * With categoryModel null, no text, colour or list is applied.
     */
    var groupObject: JSONObject? = null
    var categoryModel: com.lansano.otpublishers.headless.cmp.ui.datamodels.a? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only affects a dialog created after the call, which is why it runs in onCreate
        // and not later.
        setStyle(STYLE_NORMAL, R.style.OTRightSlideSheetStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Show and key listeners are attached before the dialog is returned, each built around
        // this fragment.
        dialog.setOnShowListener(v(this, 1))
        dialog.setOnKeyListener(com.lansano.otpublishers.headless.UI.TVUI.fragments.m(this, 29))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val ctx = context
        val themedInflater =
            if (ctx != null && com.lansano.otpublishers.headless.Internal.StringUtils.isThemeEnabled(ctx)) {
                inflater.cloneInContext(
                    ContextThemeWrapper(
                        ctx,
                        R.style.Theme_AppCompat_Light_NoActionBar,
                    ),
                )
            } else {
                inflater
            }

        val view = themedInflater.inflate(R.layout.ot_pc_illustration_detail_tv, container, false)
            ?: inflater.inflate(R.layout.ot_pc_illustration_detail_tv, container, false)
        tvCategoryName = view.findViewById(R.id.tv_category_title)
        tvCategoryDesc = view.findViewById(R.id.subgroup_list_title)
        subGrpList = view.findViewById(R.id.tv_subgroup_list)
        grpDetailLyt = view.findViewById(R.id.tv_grp_detail_lyt)
        subGrpBack = view.findViewById(R.id.tv_illustration_sub_grp_back)
        // Fixed size lets the RecyclerView skip measuring itself again when adapter contents
        // change. Items stack vertically and are not reversed.
        subGrpList.setHasFixedSize(true)
        subGrpList.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        // The back button's focus changes are handled by this fragment's onFocusChange.
        subGrpBack.onFocusChangeListener = this
        subGrpBack.setOnClickListener { dismiss() }

        // Binding must come after every lateinit view above is assigned.
        bindCategory()

        return view
    }

    fun bindCategory() {
        // The group name is shown only when both categoryModel and groupObject are set. optString
        // does not throw when "groupName" is missing.
        categoryModel?.let { item ->
            com.lansano.otpublishers.headless.Internal.Helper.g.G0(requireContext(), tvCategoryName, item.e)
            ViewCompat.setAccessibilityHeading(tvCategoryName, true)
            groupObject?.let {
                com.lansano.otpublishers.headless.Internal.Helper.g.G0(
                    requireContext(),
                    tvCategoryDesc,
                    it.optString("groupName"),
                )
                ViewCompat.setAccessibilityHeading(tvCategoryDesc, true)
            }
        }

        // The back button becomes visible and gets its accessibility label only with a
        // categoryModel; otherwise it keeps the layout's visibility.
        categoryModel?.let {
            subGrpBack.visibility = View.VISIBLE
            subGrpBack.contentDescription = it.k.Z.a()
        }

        categoryModel?.let { catModel ->
            val uiProp = catModel.k
            val iconTintColor = uiProp.z.textColor as String?
            val namePropertyTitle = uiProp.y
            val descPropertyTxt = uiProp.G

            (namePropertyTitle.fontProperty as com.lansano.otpublishers.headless.UI.UIProperty.d).c?.run {
                tvCategoryName.textSize =
                    takeUnless { com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(it) }?.toFloat() ?: return@run
            }
            (descPropertyTxt.fontProperty as com.lansano.otpublishers.headless.UI.UIProperty.d).c?.run {
                tvCategoryDesc.textSize =
                    takeUnless { com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(it) }?.toFloat() ?: return@run
            }
            // Each label uses its own textColor unless a.p rejects it, then falls back to
            // iconTintColor from k.z. For example, a name colour of "#FFFFFF" that passes a.p is
            // used as is.
            tvCategoryName.setTextColor(
                Color.parseColor(
                    (namePropertyTitle.textColor as String?)
                        .takeUnless { com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(it) } ?: iconTintColor,
                ),
            )
            tvCategoryDesc.setTextColor(
                Color.parseColor(
                    (descPropertyTxt.textColor as String?)
                        .takeUnless { com.lansano.otpublishers.headless.Internal.StringUtils.isNullOrEmpty(it) } ?: iconTintColor,
                ),
            )
            // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
            // IllegalArgumentException on an unknown colour string.
            grpDetailLyt.setBackgroundColor(Color.parseColor(uiProp.a))
            // This is the same call onFocusChange makes, passed false here, so the back button
            // starts in the state it gets after losing focus.
            com.lansano.otpublishers.headless.UI.DataModels.j.g0(
                false,
                uiProp.M,
                subGrpBack,
                iconTintColor,
            )
        }
        // Sets the D-pad down target when moving from the back button.
        subGrpBack.nextFocusDownId = R.id.tv_category_desc

        // getJSONArray throws JSONException when "iabIllustrations" is present but is not an
        // array. That is caught and logged, and the list is left without an adapter.
        groupObject?.let { grpObject ->
            if (grpObject.has("iabIllustrations")) {
                try {
                    val illustrationArray = grpObject.getJSONArray("iabIllustrations")
                    // When g.t0 returns true for the array, it is dropped and no adapter is set.
                    val illustrations = illustrationArray.takeIf {
                        !com.lansano.otpublishers.headless.Internal.Helper.g.t0(it)
                    }
                    illustrations?.let { loadIllustrations(it) }
                } catch (e: JSONException) {
                    OTLogger.d("TVIllustration", 6, "Error parsing iab illustrations: " + e.message)
                }
            }
        }
    }

    fun loadIllustrations(illustrations: JSONArray) {
        categoryModel?.let {
            // The description colour set in bindCategory is replaced here by k.z's textColor, so
            // the description and the list share that tint.
            val tintColor = it.k.z.textColor as String?
            tvCategoryDesc.setTextColor(Color.parseColor(tintColor))
            // The adapter receives the tint, or a fixed colour literal when the tint is null, plus
            // the array and 0.
            val adapter = com.lansano.otpublishers.headless.UI.TVUI.adapter.f(
                requireContext(),
                tintColor ?: "#FF00FF",
                illustrations,
                0,
            )

            subGrpList.adapter = adapter
        }
    }

    /**
     * These callbacks are required by adapter.m; this screen takes no action for any of them.
     */
    override fun b() {
    }

    override fun a(selectedPosition: Int) {
    }

    override fun a(itemHeight: Int, isLastItemFocused: Boolean, isActive: Boolean) {
    }

    /**
     * Only the back button is handled. Each focus change reruns g0 with the new focus state and
     * k.z's textColor, matching the initial call in bindCategory.
     */
    override fun onFocusChange(view: View, isFocused: Boolean) {
        if (view.id == R.id.tv_illustration_sub_grp_back) {
            categoryModel?.let {
                val uiProp = it.k
                com.lansano.otpublishers.headless.UI.DataModels.j.g0(
                    isFocused,
                    uiProp.M,
                    subGrpBack,
                    uiProp.z.textColor as String?,
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The window sits against the end edge at full height, with its width from
        // ot_detail_dialog_width. This runs on every onStart, so the layout is reapplied whenever
        // the fragment starts again.
        dialog?.window?.let { window ->
            val params = window.attributes
            params.gravity = Gravity.END
            params.width = resources.getDimensionPixelSize(R.dimen.ot_detail_dialog_width)
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = params
            window.setWindowAnimations(R.style.OTRightDialogAnimation)

            // The decor background comes from k.a passed through j.p0, and only when a
            // categoryModel is set.
            categoryModel?.let {
                window.decorView.setBackgroundColor(
                    Color.parseColor(
                        it.k.a?.let { color -> com.lansano.otpublishers.headless.UI.DataModels.j.p0(color) },
                    ),
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        val accessibilityManager =
            context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

        // With accessibility off, nothing changes and the description keeps the layout's focus
        // settings.
        if (!accessibilityManager.isEnabled) {
            return
        }

        // The check requires television UI mode as well as the manufacturer match.
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager

        // Amazon TV devices need the description focusable for the screen reader
        if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
            Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
        ) {
            // The description is also made focusable in touch mode, so it can still take focus if
            // the device enters touch mode.
            tvCategoryDesc.isFocusable = true
            tvCategoryDesc.isFocusableInTouchMode = true
        }
    }
}
