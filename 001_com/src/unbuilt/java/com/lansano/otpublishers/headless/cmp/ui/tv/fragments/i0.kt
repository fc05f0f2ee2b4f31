/*
 * Shows a sheet on the end edge of a TV screen where the user picks purposes to filter the SDK
 * list, then hands the selection back to the SDK list screen. onCreate records the host activity
 * and the sheet style. onCreateView inflates and binds the views, styles them from the companion
 * properties and builds the list adapter over the selection list e. onStart sizes and places the
 * window. Focus and key callbacks on the clear, apply and back controls restyle those controls,
 * reset the selection, deliver it to c, or dismiss the sheet.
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
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Helper.g
import com.lansano.otpublishers.headless.Internal.a
import com.lansano.otpublishers.headless.UI.DataModels.j
import com.lansano.otpublishers.headless.UI.TVUI.datautils.d
import com.lansano.otpublishers.headless.UI.TVUI.fragments.y
import com.lansano.otpublishers.headless.UI.UIProperty.h
import puzzle.merge.hotel.empire.R
import unnamed.BaseBottomSheetFragment
import unnamed.ThemedContextWrapper
import unnamed.ViewAccessibilityUtils
import java.util.ArrayList

/**
 * Slide-in panel to filter the SDK list by purposes.
 * @property j_2 TV UI theme properties
 * @property k_2 SDK list header properties, used for the title and the apply button text
 * @property filterTitle TextView that shows the title of the screen
 * @property backIcon ImageButton to return to SDK list screen
 * @property btnClear Button to clear filter selection
 * @property btnApply Button to apply selected filters
 * @property filterList RecyclerView list of purposes to filter by
 * @property b host activity of this fragment
 * @property h Adapter class for RecyclerView filterList
 * @property c SDK list screen that receives the applied filters
 * @property e selected filters
 */
class i0 : BaseBottomSheetFragment(), View.OnKeyListener,
    View.OnFocusChangeListener {
    lateinit var filterTitle: TextView
    var b: FragmentActivity? = null
    var c: n0? = null
    lateinit var filterList: RecyclerView
    lateinit var btnApply: Button
    lateinit var btnClear: Button
    var h: com.lansano.otpublishers.headless.UI.adapter.v? = null
    lateinit var backIcon: ImageButton
    /**
     * Selection list handed to the adapter when it is built. Clearing does not empty it in place;
     * it replaces it with a new empty list.
     */
    var e: ArrayList<Any>? = ArrayList()

    /**
     * Held statically, so every instance reads the same theme and header values. They must be set
     * before the view is built for the colors and texts to apply.
     */
    companion object {
        var j_2: h? = null
        var k_2: com.lansano.otpublishers.headless.UI.UIProperty.g? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = activity
        // Applies the right-slide sheet theme here, before the dialog is created, because setStyle
        // only takes effect on a dialog not yet built.
        setStyle(0, R.style.OTRightSlideSheetStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(v(this, 3))

        dialog.setOnKeyListener(d0(this, 1))

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val theContext = b
        val inflaterClone = if (theContext != null) {
            // When a.y reports true for the activity, the inflater is cloned over a light
            // AppCompat theme so the layout inflates against that theme; otherwise the given
            // inflater is used.
            if (a.y(theContext)) inflater.cloneInContext(
                ThemedContextWrapper(
                    theContext,
                    R.style.Theme_AppCompat_Light_NoActionBar
                )
            ) else inflater
        } else {
            // With no host activity the layout is returned as is: no views are bound or styled and
            // no listeners are attached.
            return inflater.inflate(R.layout.ot_tv_purpose_filter, container, false)
        }
        val view = inflaterClone.inflate(R.layout.ot_tv_purpose_filter, container, false)
        filterTitle = view.findViewById(R.id.ot_tv_filter_title)
        filterList = view.findViewById(R.id.ot_tv_filter_list)
        btnClear = view.findViewById(R.id.ot_tv_filter_clear)
        btnApply = view.findViewById(R.id.ot_tv_filter_apply)
        // Starts D-pad focus on the title, so no button is focused when the sheet opens.
        filterTitle.requestFocus()
        backIcon = view.findViewById(R.id.tv_vl_filter_back)
        val filterLayout = view.findViewById<LinearLayout>(R.id.ot_tv_filter_layout)
        filterLayout.setBackgroundColor(j.b(Color.BLACK, j_2?.a))

        // One fragment handles keys and focus for all three controls; onKey and onFocusChange tell
        // them apart by view id.
        btnApply.setOnKeyListener(this)
        btnClear.setOnKeyListener(this)
        btnApply.onFocusChangeListener = this
        btnClear.onFocusChangeListener = this
        backIcon.setOnKeyListener(this)
        backIcon.onFocusChangeListener = this

        // Apply UI properties
        val buttonColor = j_2?.M
        val txtColor = j_2?.z?.e_2
        // Both buttons start in their unfocused style; onFocusChange switches the style as focus
        // moves.
        j.s0(btnApply, buttonColor, false)
        j.s0(btnClear, buttonColor, false)
        filterTitle.text = k_2?.k
        if (txtColor != null) filterTitle.setTextColor(Color.parseColor(txtColor))
        j.g0(false, buttonColor, backIcon, txtColor)

        try {
            btnClear.text = j_2?.w
            btnApply.text = k_2?.t?.g
            // Restores an empty selection if e was set to null, because the adapter is given this
            // list.
            if (e == null) {
                e = ArrayList()
            }
            val property = j_2
            // The adapter is built only when theme properties exist; otherwise h stays null and
            // the list shows nothing. Example: with no z text color, the stack color falls back to
            // #000000.
            h = if (property != null) {
                val vendors = d.a().d(b)
                val stackColorCode = j_2?.z?.e_2 ?: "#000000"
                com.lansano.otpublishers.headless.UI.adapter.v(
                    vendors, stackColorCode, e,
                    this, property
                )
            } else {
                null
            }
            filterList.layoutManager = LinearLayoutManager(theContext)
            filterList.adapter = h
        } catch (ex: Exception) {
            // Any failure while filling the texts or the adapter is logged, and the view is still
            // returned, possibly with an empty list.
            com.appsflyer.internal.k.e(6, ex, "error while populating SDK List fields", "TVVendorListFilter")
        }
        return view
    }

    /**
     * Focus change listener for the buttons of the filter screen
     * @param view View that changed focus
     * @param hasFocus Whether [view] currently has focus
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val filterButton = j_2?.M
        if (view.id == R.id.ot_tv_filter_clear) j.s0(btnClear, filterButton, hasFocus)
        if (view.id == R.id.ot_tv_filter_apply) j.s0(btnApply, filterButton, hasFocus)
        // The back icon is restyled only when a button color is set, while the two buttons are
        // restyled even when it is null.
        if (view.id == R.id.tv_vl_filter_back && filterButton != null) {
            j.g0(hasFocus, filterButton, backIcon, j_2?.z?.e_2)
        }
    }

    /**
     * Key click listener for header elements of filter screen
     * @param view View that triggered key click
     * @param i KeyEvent code
     * @param keyEvent KeyEvent object
     */
    override fun onKey(view: View, i: Int, keyEvent: KeyEvent): Boolean {
        // The checks run in this order, and each match consumes the event. The clear, apply and
        // back-icon branches act only when j.a maps the key to 21.
        if (view.id == R.id.ot_tv_filter_clear && (j.a(
                i,
                keyEvent
            ) == 21)
        ) {
            // Gives the adapter and the fragment separate new empty lists, then redraws so every
            // row shows as unselected.
            h?.l = ArrayList()
            h?.notifyDataSetChanged()
            e = arrayListOf()
            b?.let { g.b0(it, j_2?.r.orEmpty()) }
            return true
        }
        if (view.id == R.id.ot_tv_filter_apply && (j.a(
                i,
                keyEvent
            ) == 21)
        ) {
            // Hands the current selection to the SDK list screen. If c is null, the selection is
            // dropped but the sheet still closes.
            e?.let { c?.m(it) }
            dismiss()
            return true
        }
        // A back press on any listened view closes the sheet. It acts only on key release, so the
        // matching key-down falls through and returns false.
        if (i == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP) {
            dismiss()
            return true
        }
        if (view.id == R.id.tv_vl_filter_back && (j.a(
                i,
                keyEvent
            ) == 21)
        ) {
            dismiss()
            return true
        }
        // Keys that match nothing return false, so default focus navigation still runs.
        return false
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // the dialog takes the full height on the right side of the screen
            val window = dialog.window
            if (window != null) {
                val windowParams = window.attributes
                windowParams.gravity = Gravity.END
                // Width comes from the detail dialog dimension. Gravity END pins the sheet to the
                // end edge, which is the right side in left-to-right layouts.
                val dimens = resources.getDimensionPixelSize(R.dimen.ot_detail_dialog_width)
                windowParams.width = dimens
                windowParams.height = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes = windowParams
                window.setWindowAnimations(R.style.OTRightDialogAnimation)
                val backgroundColor = j_2?.a
                // The window background changes only for a non-empty color, passed through j.p0
                // first; otherwise the theme background stays.
                if (!backgroundColor.isNullOrEmpty()) {
                    window.decorView.setBackgroundColor(Color.parseColor(j.p0(backgroundColor)))
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val currentActivity = b
        // Accessibility setup runs when there is no activity, or when g.f returns a value for it.
        if (currentActivity == null || g.f(currentActivity) != null) {
            ViewAccessibilityUtils.setAccessibilityHeading(filterTitle, true)
            (btnApply as View).accessibilityDelegate = k0(this, 0)
            (btnClear as View).accessibilityDelegate = k0(this, 1)
            backIcon.contentDescription = j_2?.Z?.a()
            (backIcon as View).accessibilityDelegate = k0(this, 2)

            // When g.L0 holds for the activity, g.O receives the title followed by j_2's u text,
            // joined as "title. text".
            if (b?.let { g.L0(it) } == true) {
                b?.let { g.O(it, "${filterTitle.text}. ${j_2?.u}") }
            }
        }
        // Added in every case, after the accessibility branch.
        filterList.addOnLayoutChangeListener(y(this, 3))
    }
}
