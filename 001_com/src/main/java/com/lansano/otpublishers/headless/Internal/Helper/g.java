package com.lansano.otpublishers.headless.Internal.Helper;

import com.lansano.otpublishers.headless.Internal.JsonUtils;
import com.lansano.otpublishers.headless.accessibility.AccessibilityAnnouncer;
import com.lansano.otpublishers.headless.UI.Helper.UIHelper;
import com.lansano.otpublishers.headless.UI.UIProperty.DataParserUtils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lansano.otpublishers.headless.Internal.StringUtils;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.UI.UIProperty.b;
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.lansano.otpublishers.headless.R;
import com.lansano.otpublishers.headless.UI.UIProperty.UnderlineProperty;
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.VendorListUIProperty;

/** Helpers of the single-letter consent code. */
public final class g {
    /** Made by a screen that has built its views (its presence is the sign). */
    public g() {
    }

    /** The colour for the theme mode: 11 (dark) takes [colorDark], any other mode [color]; "" when that one is empty. */
    public static String o(int themeMode, String color, String colorDark) {
        return DataParserUtils.Companion.getColor(color, themeMode, colorDark);
    }

    /** True for null or an object with no keys. */
    public static boolean u0(JSONObject json) {
        return JsonUtils.isEmptyObject(json);
    }

    /** The alignment code of the UI data's textAlign (UIHelper.getTextAlignment). */
    public static String w0(String textAlign) {
        return UIHelper.getTextAlignment(textAlign);
    }

    // Mobile vendor details.

    /** The theme mode of the UI data's colours (UIHelper.getThemeMode). */
    public static int a(Context context, OTConfiguration otConfiguration) {
        return UIHelper.getThemeMode(context, otConfiguration);
    }

    public static void F(Fragment fragment, FragmentActivity activity, String tag) {
        MobileDataUtils.logScreen(fragment, activity, tag);
    }

    /** The vendor details styling: the app's own when it gives one, else the UI data's. */
    public static VendorListUIProperty d(VendorListUIProperty appProperty, VendorListUIProperty dataProperty, UnderlineProperty underline) {
        return appProperty != null ? appProperty : dataProperty;
    }

    public static void a0(FragmentActivity activity, BottomSheetDialog dialog) {
        UIHelper.setBottomSheetHeight(activity, dialog);
    }

    /** Tints a switch: its track and thumb in the given colours, the library's grey and text colour when a colour is empty. */
    public static void N(Context context, SwitchCompat switchCompat, String trackColor, String thumbColor) {
        switchCompat.getTrackDrawable().setTint(StringUtils.isNullOrEmpty(trackColor)
                ? ContextCompat.getColor(context, R.color.light_greyOT) : Color.parseColor(trackColor));
        switchCompat.getThumbDrawable().setTint(StringUtils.isNullOrEmpty(thumbColor)
                ? ContextCompat.getColor(context, R.color.contentTextColorOT) : Color.parseColor(thumbColor));
    }

    /** The text's alignment from its alignment code (UIHelper.setTextAlignment). */
    public static void Y(TextView textView, String alignment) {
        UIHelper.setTextAlignment(textView, alignment);
    }

    /** Whether a screen reader may read the screen (accessibility on). */
    public static boolean p0(Context context) {
        return AccessibilityAnnouncer.INSTANCE.getEnabledAccessibilityManager(context) != null;
    }

    /** Has the switch [viewId] in [layout] read out with the vendor's name before its own label. */
    public static void Q(Context context, String name, View layout, int viewId) {
        View view = layout.findViewById(viewId);
        if (view != null) {
            CharSequence label = view.getContentDescription();
            view.setContentDescription(label == null ? name : name + " " + label);
        }
    }

    /** True for null or an array with no items. */
    public static boolean t0(JSONArray json) {
        return JsonUtils.isEmptyArray(json);
    }

    // TV banner and group detail.

    /** The accessibility manager while accessibility is on, else null. */
    public AccessibilityManager f(Context context) {
        return AccessibilityAnnouncer.INSTANCE.getEnabledAccessibilityManager(context);
    }

    /** The text, its html rendered (UIHelper.setHtmlText). */
    public static void G0(Context context, TextView textView, String text) {
        UIHelper.setHtmlText(context, textView, text);
    }

    /** Whether the screen [tag] shows its link as a QR code: on a TV, which opens no links. */
    public static boolean q0(Activity activity, String tag) {
        if (activity == null) {
            return false;
        }
        UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Has a screen reader read [text] out. */
    public static void I0(Context context, String text) {
        AccessibilityAnnouncer.INSTANCE.announceWithDelay(context, text);
    }

    // The entries.

    /** Shows the screen on the activity under [tag]; while the activity's state is saved, on its next resume instead. */
    public static void G(DialogFragment fragment, FragmentActivity activity, String tag) {
        try {
            fragment.show(activity.getSupportFragmentManager(), tag);
        } catch (IllegalStateException e) {
            OTLogger.log("OTCMP", 3, "Activity in illegal state to add " + tag + ", shown on resume: " + e);
            activity.getLifecycle().addObserver(new com.lansano.otpublishers.headless.UI.Helper.d(activity, fragment, (byte) 1));
        }
    }

    /** A button's colours: its own background and text colours, else the screen's button colour and text colour. */
    public static void M(Context context, Button button, b property, String buttonColor, String textColor) {
        String background = StringUtils.isNullOrEmpty(property.b) ? buttonColor : property.b;
        if (!StringUtils.isNullOrEmpty(background)) {
            button.getBackground().setTint(Color.parseColor(background));
        }
        String text = StringUtils.isNullOrEmpty(property.c) ? textColor : property.c;
        if (!StringUtils.isNullOrEmpty(text)) {
            button.setTextColor(Color.parseColor(text));
        }
    }

    /** The string under [key], "" when the object or the key is missing. */
    public static String v(String key, JSONObject json) {
        return json == null ? "" : json.optString(key);
    }
}
