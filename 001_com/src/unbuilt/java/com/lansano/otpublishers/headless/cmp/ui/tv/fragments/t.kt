/*
 * Shows a filter sheet that slides in from the right on TV. It lists purpose groups read from
 * stored preferences and lets the user clear or apply a selection. onCreate stores the host
 * activity in b, and every later step uses it as its context. onCreateView styles the views from
 * the companion fields j and k and gives the list adapter h the selection map e. Keys on the
 * Apply, Clear and back controls reset e, pass e to c, or dismiss the sheet, and focus changes
 * restyle those controls.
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
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Helper.g
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import org.json.JSONArray
import org.json.JSONObject
import puzzle.merge.hotel.empire.R
import unnamed.BaseBottomSheetFragment
import unnamed.PreferenceStore
import unnamed.ThemedContextWrapper
import unnamed.ViewAccessibilityUtils

class t : BaseBottomSheetFragment(), View.OnKeyListener,
    View.OnFocusChangeListener {

    /**
     * Host activity, set in onCreate. When it is null, onCreateView, onKey and onViewCreated skip
     * the work that needs a context.
     */
    var b: FragmentActivity? = null
    lateinit var filterTitle: TextView
    lateinit var filterList: RecyclerView
    /**
     * Adapter for filterList. It is created only when the preferences branch runs and stays null
     * otherwise, so the Clear handler uses safe calls on it.
     */
    var h: com.lansano.otpublishers.headless.UI.adapter.v? = null
    /**
     * Receives the selection map when Apply is pressed. This class never assigns it, so while it
     * is null an Apply press only dismisses the sheet.
     */
    var c: g0? = null
    lateinit var btnApply: Button
    lateinit var btnClear: Button
    /**
     * Current selection map, handed to the adapter when the adapter is built. Clear replaces it
     * with a new empty map, and Apply passes it to c.
     */
    var e: MutableMap<String, Any>? = HashMap()
    lateinit var backIcon: ImageButton


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = activity
        // The right-slide style goes with the end gravity and window animation set in onStart.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.OTRightSlideSheetStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The show and key listeners are helper objects built from this fragment and a fixed
        // integer argument.
        dialog.setOnShowListener(com.lansano.otpublishers.headless.UI.TVUI.fragments.l(this, 29))
        dialog.setOnKeyListener(com.lansano.otpublishers.headless.UI.TVUI.fragments.m(this, 27))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With no activity, the plain layout is returned and none of the view fields are bound.
        val context = b
            ?: return inflater.inflate(R.layout.ot_tv_purpose_filter, container, false)
        // When Internal.a.y returns true for the context, inflation goes through a wrapper that
        // carries the AppCompat light theme, so the layout's theme attributes resolve against that
        // theme.
        val ctInflater =
            if (com.lansano.otpublishers.headless.Internal.a.y(context))
                inflater.cloneInContext(
                    ThemedContextWrapper(context, R.style.Theme_AppCompat_Light_NoActionBar)
                )
            else inflater

        val root = ctInflater.inflate(R.layout.ot_tv_purpose_filter, container, false)

        // Bind views
        filterTitle = root.findViewById(R.id.ot_tv_filter_title)
        filterList = root.findViewById(R.id.ot_tv_filter_list)
        btnClear = root.findViewById(R.id.ot_tv_filter_clear)
        btnApply = root.findViewById(R.id.ot_tv_filter_apply)

        val filterLay =root.findViewById<LinearLayout>(R.id.ot_tv_filter_layout)
        // DataModels.j.b resolves the background colour from Color.BLACK and k?.a, which is null
        // when k is unset.
        filterLay.setBackgroundColor(
            com.lansano.otpublishers.headless.UI.DataModels.j.b(
                Color.BLACK, k?.a
            )
        )
        // Focus starts on the title, so D-pad navigation begins there rather than on a button.
        filterTitle.requestFocus()
        backIcon = root.findViewById(R.id.tv_vl_filter_back)
        // The buttons and the back icon share this fragment as key and focus listener. onKey and
        // onFocusChange tell them apart by view id.
        btnApply.setOnKeyListener(this)
        btnClear.setOnKeyListener(this)
        btnApply.onFocusChangeListener = this
        btnClear.onFocusChangeListener = this
        backIcon.setOnKeyListener(this)
        backIcon.onFocusChangeListener = this


        val mFilter = k
        // z?.e is cast to a nullable String and reused for the title colour, the back icon and the
        // adapter colour.
        val mPrimaryButtonColor = mFilter?.z?.e as String?
        val mAppearance = mFilter?.M

        // The buttons get their unfocused styling here. onFocusChange applies it again with the
        // real focus state.
        mAppearance?.let { theme ->
            com.lansano.otpublishers.headless.UI.DataModels.j.s0(btnApply, theme, false)
            com.lansano.otpublishers.headless.UI.DataModels.j.s0(btnClear, theme, false)
        }
        filterTitle.setTextColor(
            com.lansano.otpublishers.headless.UI.DataModels.j.b(Color.TRANSPARENT, mPrimaryButtonColor)
        )
        mAppearance?.let { theme ->
            com.lansano.otpublishers.headless.UI.DataModels.j.g0(
                false,
                theme,
                backIcon,
                mPrimaryButtonColor
            )
        }

        // Any exception while setting texts or parsing stored JSON is logged and swallowed. The
        // inflated view is still returned, with no adapter attached.
        try {
            btnClear.text = k?.w
            btnApply.text = j?.v?.g
            filterTitle.text = j?.n
            // The field is public and nullable, so it is reset to an empty map before it is used.
            if (e == null) {
                e = HashMap()
            }

            val prefsContext: Context? = b
            if (prefsContext != null) {
                JSONObject()
                JSONObject()
                // Default-user preferences. They supply the active profile id and are used
                // directly when no profile is active.
                val sharedPreferencesDefaultUser =
                    prefsContext.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)

                // j.a picks between the two profile branches below and between the two
                // PreferenceStore names.
                val useCmpFlow = com.lansano.otpublishers.headless.UI.DataModels.j.a
                var sharedPreferences: SharedPreferences? = null
                var multiProfilePreferences: SharedPreferences? = null
                var isProfileActive = false

                // OT_ENABLE_MULTI_PROFILE is read as a string, defaulting to "false", and passed
                // to i.S. When j.a is true and that check passes, the profile preferences come
                // from Preferences.a with mode 0.
                if (useCmpFlow && com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.S(
                        (if (useCmpFlow) PreferenceStore(prefsContext, ".OT_CMP_DEFAULT_USER", 0)
                        else PreferenceStore(prefsContext, "OTT_DEFAULT_USER", 0)).getPreferences()
                            .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                    )
                ) {
                    val profileName =
                        sharedPreferencesDefaultUser.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.d("OTCMP", 3, "activeprofileId = $profileName")
                    sharedPreferences = com.lansano.otpublishers.headless.Internal.Preferences.a(
                        prefsContext,
                        sharedPreferencesDefaultUser,
                        profileName,
                        0
                    )
                    isProfileActive = true
                } else if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.S(
                        (if (com.lansano.otpublishers.headless.UI.DataModels.j.a) PreferenceStore(prefsContext, ".OT_CMP_DEFAULT_USER", 0)
                        else PreferenceStore(prefsContext, "OTT_DEFAULT_USER", 0)).getPreferences()
                            .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                    )
                ) {
                    // Reached when j.a is false but the flag check passes. The profile preferences
                    // are fetched with mode 1 into a separate variable.
                    val profileName =
                        sharedPreferencesDefaultUser.getString("OT_ACTIVE_PROFILE_ID", "")
                    multiProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a(
                        prefsContext,
                        sharedPreferencesDefaultUser,
                        profileName,
                        1
                    )
                    isProfileActive = true
                }

                // Picks the preference source. Example: with j.a false and the flag on,
                // isProfileActive is true, so multiProfilePreferences is used. With the flag off,
                // the default-user file is used.
                val prefs = (if (com.lansano.otpublishers.headless.UI.DataModels.j.a && isProfileActive)
                    sharedPreferences
                else if (isProfileActive)
                    multiProfilePreferences
                else
                    sharedPreferencesDefaultUser)!!

                // Each status string becomes a JSONObject, or an empty one when the key is missing
                // or blank.
                val successCmpConsentStatusMap =
                    prefs.getString("OT_CMP_CONSENT_STATUS_MAP", null)
                val successCmpLIStatusMap =
                    prefs.getString("OT_CMP_LI_STATUS_MAP", null)

                val successCmpConsentMap =
                    if (!successCmpConsentStatusMap.isNullOrEmpty()) JSONObject(
                        successCmpConsentStatusMap
                    ) else JSONObject()
                val successCmpLIMap =
                    if (!successCmpLIStatusMap.isNullOrEmpty()) JSONObject(successCmpLIStatusMap) else JSONObject()

                // A missing or empty group string becomes an empty JSONArray. Malformed JSON
                // throws and lands in the catch below.
                val pcGrpStr = prefs.getString("OT_CMP_PC_GROUPS", "")
                val purposeGrpArray: JSONArray =
                    if (pcGrpStr.isNullOrEmpty()) JSONArray() else JSONArray(pcGrpStr)
                var purposeGroupList = g.B(purposeGrpArray)
                // The adapter gets the group list, the colour from k?.z?.e (or "#000000" when
                // absent), the selection map, this fragment and k.
                h = com.lansano.otpublishers.headless.UI.adapter.v(
                    purposeGroupList,
                    (k?.z?.e as String?) ?: "#000000",
                    e ?: HashMap(),
                    this,
                    k
                )
                // A RecyclerView lays out no rows without a layout manager, so it is set together
                // with the adapter.
                filterList.layoutManager = LinearLayoutManager(prefsContext)
                filterList.adapter = h
            }

        } catch (ex: Exception) {
            val msg = "error while populating VL fields"
            // The failure is logged with priority 6 and the tag TVVendorListFilter.
            com.appsflyer.internal.k.e(6, ex, msg, "TVVendorListFilter")
        }

        return root
    }


    /**
     * Only the control whose id matches is restyled. The back icon is skipped when k or M is null,
     * while the buttons are styled even with a null appearance.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val uiProperty = k
        val mAppearance = uiProperty?.M

        if (v.id == R.id.ot_tv_filter_clear) {
            com.lansano.otpublishers.headless.UI.DataModels.j.s0(btnClear, mAppearance, hasFocus)
        }
        if (v.id == R.id.ot_tv_filter_apply) {
            com.lansano.otpublishers.headless.UI.DataModels.j.s0(btnApply, mAppearance, hasFocus)
        }
        if (v.id == R.id.tv_vl_filter_back) {
            mAppearance?.let { theme ->
                com.lansano.otpublishers.headless.UI.DataModels.j.g0(
                    hasFocus,
                    theme,
                    backIcon,
                    k?.z?.e as String?
                )
            }
        }
    }

    /**
     * When an accessibility service is enabled, every key on these controls is consumed and
     * ignored, unless the device is in television mode and its manufacturer matches the check.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        val context = b
        if (context != null) {
            val accessManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE)
                    as AccessibilityManager
            if (accessManager.isEnabled) {
                val uiManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                if (uiManager.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION ||
                    !Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
                ) {
                    return true
                }
            }
        }

        // Clear empties the adapter's map, redraws all rows and resets e. It then passes k?.r to
        // g.b0 when both the activity and r exist, and returns true so no further handling
        // happens.
        if (v.id == R.id.ot_tv_filter_clear &&
            com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            h?.m = HashMap(HashMap())
            h?.notifyDataSetChanged()
            e = HashMap()
            b?.let { activity ->
                k?.r?.let { g.b0(activity, it) }
            }

            return true
        } else if (v.id == R.id.ot_tv_filter_apply &&
            com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            // Apply hands e to c when e is non-null, then closes the sheet.
            val selected = e
            if (selected != null) {
                c?.n(selected)
            }
            dismiss()
            return true
        } else if (v.id == R.id.tv_vl_filter_back &&
            com.lansano.otpublishers.headless.UI.DataModels.j.a(keyCode, event) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            // The back icon closes the sheet without calling c.
            dismiss()
            return true
        }
        // Other keys are not consumed, so the default focus movement still runs.
        return false
    }


    /**
     * Runs in onStart, where the dialog window exists. It pins the sheet to the end edge with a
     * fixed dimension width and full height.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val w = dialog.window
            if (w != null) {
                val lp = w.attributes
                lp.let {
                    it.gravity = Gravity.END
                    val width = resources.getDimensionPixelSize(R.dimen.ot_detail_dialog_width)
                    it.width = width
                    it.height = ViewGroup.LayoutParams.MATCH_PARENT
                    // Assigning the attributes back is what applies the changed gravity and size
                    // to the window.
                    w.attributes = it
                }
                // apply animation
                w.setWindowAnimations(R.style.OTRightDialogAnimation)
                // The decor background is set only when j has a non-empty colour. The value goes
                // through j.p0 and then Color.parseColor, which throws on an unparsable string.
                val bgColor = j?.a
                if (!bgColor.isNullOrEmpty()) {
                    val balancedDarkGrayColor =
                        com.lansano.otpublishers.headless.UI.DataModels.j.p0(bgColor)

                    // set decor view background (full window)
                    w.decorView.setBackgroundColor(Color.parseColor(balancedDarkGrayColor))
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The accessibility setup runs only when g.f returns non-null for the activity.
        if (b?.let { g.f(it) } != null) {
            ViewAccessibilityUtils.setHeading(
                filterTitle,
                true
            )
            // Each control gets its own delegate, built from this fragment and the index 0, 1 or
            // 2.
            btnApply.accessibilityDelegate = x(this, 0)
            btnClear.accessibilityDelegate = x(this, 1)
            backIcon.contentDescription =
                k?.Z?.a()
            backIcon.accessibilityDelegate = x(this, 2)

            val activity = b
            // When g.L0 is true, g.O receives the title and k?.u joined by a period and a space. A
            // title "A" with u "B" gives "A. B", and with k null the string ends in "null".
            if (activity != null && g.L0(activity)) {
                g.O(
                    activity,
                    "${filterTitle.text}. ${k?.u}"
                )
            }
        }

        // Layout changes of the list are observed by a listener built from this fragment and the
        // argument 2.
        filterList.addOnLayoutChangeListener(com.lansano.otpublishers.headless.UI.TVUI.fragments.y(this, 2))
    }

    /**
     * Static fields shared by all instances. onCreateView, onFocusChange, onStart and
     * onViewCreated read them, so they need to be assigned before the sheet is created.
     */
    companion object {

        /**
         * Supplies the title, the Apply text and the window background colour.
         */
        @JvmField
        var j: com.lansano.otpublishers.headless.UI.UIProperty.a? = null

        /**
         * Supplies the colours, button appearance, Clear text and accessibility strings. When it
         * is null, those stay unset.
         */
        @JvmField
        var k: com.lansano.otpublishers.headless.UI.UIProperty.h? = null
    }


}
