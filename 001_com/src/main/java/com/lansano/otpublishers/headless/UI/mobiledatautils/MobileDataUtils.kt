package com.lansano.otpublishers.headless.UI.mobiledatautils

import android.content.Context
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.OTStyleResources

object MobileDataUtils {
    /** Logs that a consent screen was created, under its tag. */
    @JvmStatic
    fun logScreen(fragment: Fragment, activity: FragmentActivity?, tag: String) =
        OTLogger.log("OTCMP", 3, "$tag created on ${activity?.javaClass?.simpleName}")

    @JvmStatic
    fun setFragmentTag(fragment: Fragment, activity: FragmentActivity?, tag: String) = applyStyle(fragment, activity, tag)

    /** The back key's release. */
    @JvmStatic
    fun isBackKey(keyCode: Int, event: KeyEvent) = keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP

    // Mobile preference center, vendor and SDK lists.

    /**
     * A consent sheet's style, at the end of its onCreate (logged under [tag]): when the host's theme
     * has no AppCompat colours (StringUtils.isThemeEnabled), its dialog takes OTStyleResources.THEME.
     */
    @JvmStatic
    fun applyStyle(fragment: Fragment, activity: FragmentActivity?, tag: String) {
        logScreen(fragment, activity, tag)
        if (fragment is DialogFragment && activity != null && StringUtils.isThemeEnabled(activity)) {
            fragment.setStyle(DialogFragment.STYLE_NORMAL, OTStyleResources.THEME)
        }
    }

    /** Whether a screen may use [context]: false, and logged under [tag], once it is gone. */
    @JvmStatic
    fun canShow(context: Context?, tag: String): Boolean {
        if (context == null) OTLogger.log("OTCMP", 5, "$tag: context is null")
        return context != null
    }

    /** A divider in the UI data's line colour; an empty colour leaves it as laid out. */
    @JvmStatic
    fun setDividerColor(color: String?, divider: View) {
        if (!color.isNullOrEmpty()) divider.setBackgroundColor(Color.parseColor(color))
    }

    /** Whether a sheet can be laid out: its activity is there (else logged under the tag). */
    @JvmStatic
    fun isActivityAvailable(activity: FragmentActivity?, tag: String): Boolean {
        if (activity == null) OTLogger.log("OTCMP", 6, "$tag: no activity")
        return activity != null
    }

    @JvmStatic
    fun shouldApplyDialogLayout(activity: FragmentActivity?, tag: String) = isActivityAvailable(activity, tag)

    @JvmStatic
    fun isFlagEnabled(activity: FragmentActivity?, tag: String) = isActivityAvailable(activity, tag)

    @JvmStatic
    fun isFlagSet(activity: FragmentActivity?, tag: String) = isActivityAvailable(activity, tag)

    // TV container.

    @JvmStatic
    fun setupContainer(fragment: Fragment, activity: FragmentActivity?, tag: String) = applyStyle(fragment, activity, tag)
}
