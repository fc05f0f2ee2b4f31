package com.lansano.otpublishers.headless.UI.DataModels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.lifecycle.LiveData;

import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper;
import com.lansano.otpublishers.headless.Internal.Helper.g;
import com.lansano.otpublishers.headless.Internal.JsonUtils;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.StringUtils;
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory;
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.lansano.otpublishers.headless.R;
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper;
import com.lansano.otpublishers.headless.UI.extensions.ImageExtensions;
import com.lansano.otpublishers.headless.cmp.ui.ColorParser;
import com.lansano.otpublishers.headless.cmp.ui.CmpUiUtils;
import com.lansano.otpublishers.headless.UI.UIProperty.b;
import com.lansano.otpublishers.headless.UI.UIProperty.d;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import unnamed.TextProperties;

/**
 * The single-letter code's name for CmpUtils (the class it names j): each member forwards to the
 * CmpUtils member of the same work.
 */
public final class j {
    private j() {
    }

    public static b n0(int themeMode, JSONObject json) {
        return CmpUtils.parseButtonProperty(themeMode, json);
    }

    public static TextProperties v0(int themeMode, JSONObject json) throws JSONException {
        return CmpUtils.parseTextPropertyWithVisibility(themeMode, json);
    }

    public static TextProperties e(JSONObject json, int themeMode, boolean readText, Context context) throws JSONException {
        return CmpUtils.parseTextProperty(json, themeMode, readText, context);
    }

    public static com.lansano.otpublishers.headless.cmp.ui.datamodels.b i(JSONObject group) {
        return CmpUtils.parsePurposeData(group);
    }

    public static Object j(LiveData<?> liveData) {
        return CmpUtils.getLiveDataValue(liveData);
    }

    public static String r(String key, String fallback, JSONObject object) {
        return CmpUtils.getStringOrDefault(key, fallback, object);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<i> s(String statusKey, JSONObject vendors, int mask) {
        return CmpUtils.parseConsentItems(statusKey, vendors, mask);
    }

    public static JSONObject u(boolean isGroupList, String query, JSONObject otherItems, JSONObject items) {
        return CmpUtils.filterByName(isGroupList, query, otherItems, items);
    }

    public static String n(long seconds, com.lansano.otpublishers.headless.cmp.ui.datamodels.c labels) {
        return CmpUtils.formatConsentAge(seconds, labels);
    }

    public static void Y(String tag, View view, boolean useRTL) {
        CmpUtils.applyRtlLayout(tag, view, useRTL);
    }

    public static void O(TextView textView, OTConfiguration otConfiguration, com.lansano.otpublishers.headless.UI.UIProperty.h pcProperty) {
        CmpUtils.applyTextViewUiProperty(textView, otConfiguration, pcProperty);
    }

    public static void J(TextView textView, int style) {
        CmpUtils.setTextStyle(textView, style);
    }

    // TV banner, preference center and group detail (consent UI part 4).

    /** The TV remote's key as a navigation code (ButtonUIHelper.mapKeyCode). */
    public static int a(int keyCode, KeyEvent event) {
        return ButtonUIHelper.mapKeyCode(keyCode, event);
    }

    /** Whether the offline data set is in use (OTT_LOAD_OFFLINE_DATA of the consent store). */
    public static boolean y0(Context context) {
        return new CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").getPreferences().getBoolean("OTT_LOAD_OFFLINE_DATA", false);
    }

    /** Whether the consent UI runs in TV mode (OT_UI_MODE_TYPE 101). */
    public static boolean q0(Context context) {
        return new CmpPreferenceFactory(context, ".OT_CMP_DEFAULT_USER").getPreferences().getInt("OT_UI_MODE_TYPE", 102) == 101;
    }

    /** Loads a logo from the proxy address when there is one, else from [url], with [placeholder] meanwhile. */
    public static void x(int placeholder, ImageView imageView, String proxyUrl, String url, String altText) {
        ImageExtensions.loadLogo(placeholder, 10000, imageView, proxyUrl, url != null ? url : "", altText);
    }

    /** The colour, or [defaultColor] for an empty or unknown one. */
    public static int b(int defaultColor, String color) {
        return ColorParser.parseColorOrDefault(defaultColor, color);
    }

    /** A button's visibility, text and colours. */
    public static void C(Button button, com.lansano.otpublishers.headless.UI.UIProperty.b property) {
        if (button != null) {
            button.setVisibility(property.c());
            button.setText(property.g);
            r0(button, property);
        }
    }

    /** A button's colours; with a border colour, a bordered shape. */
    public static void r0(Button button, com.lansano.otpublishers.headless.UI.UIProperty.b property) {
        button.setElevation(0f);
        if (property.c != null) {
            button.setTextColor(colorOrZero(property.c));
        }
        button.getBackground().setTint(colorOrZero(property.b));
        if (!StringUtils.isNullOrEmpty(property.d)) {
            border(button, property, false);
        }
    }

    /** A button's focus colours while it has focus, its own colours otherwise. */
    public static void s0(Button button, com.lansano.otpublishers.headless.UI.UIProperty.b property, boolean focused) {
        if (focused) {
            if (!StringUtils.isNullOrEmpty(property.i) && !StringUtils.isNullOrEmpty(property.j)) {
                button.getBackground().setTint(colorOrZero(property.i));
                button.setTextColor(colorOrZero(property.j));
            }
        } else {
            button.setElevation(0f);
            button.getBackground().setTint(colorOrZero(property.b));
            button.setTextColor(colorOrZero(property.c));
        }
        if (!StringUtils.isNullOrEmpty(property.d)) {
            border(button, property, focused);
        }
    }

    /** A button shown as a link: underlined, focus colours while focused, else the link colours. */
    public static void f0(boolean focused, Button button, com.lansano.otpublishers.headless.UI.UIProperty.b property, String textColor, String elementsColor) {
        if (focused) {
            s0(button, property, true);
            button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            H(button, textColor, elementsColor);
        }
    }

    /** A button shown as a link: its text colour, underlined, on the screen's colour. */
    public static void H(Button button, String textColor, String elementsColor) {
        if (!StringUtils.isNullOrEmpty(textColor)) {
            button.setTextColor(Color.parseColor(textColor));
        }
        button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        button.getBackground().setTint(Color.parseColor(elementsColor));
        button.setElevation(0f);
    }

    /** An icon button (close, back): the focus colours in a round shape while focused, else the bar colour. */
    public static void g0(boolean focused, com.lansano.otpublishers.headless.UI.UIProperty.b property, ImageView icon, String barColor) {
        if (focused) {
            icon.getDrawable().setTint(colorOrZero(property.j));
            icon.getBackground().setTint(colorOrZero(property.i));
            String border = !StringUtils.isNullOrEmpty(property.j) && StringUtils.isNullOrEmpty(property.d) ? property.j : property.d;
            if (!StringUtils.isNullOrEmpty(border)) {
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setStroke(2, colorOrZero(property.k));
                shape.setColor(colorOrZero(property.i));
                icon.setElevation(1f);
                icon.setBackground(shape);
            }
            return;
        }
        icon.setBackground(ContextCompat.getDrawable(icon.getContext(), R.drawable.ot_tv_round_bg));
        icon.getBackground().setTint(colorOrZero(barColor));
        icon.getDrawable().setTint(colorOrZero(barColor));
    }

    /** Tints the text's compound drawables. */
    public static void Q(TextView textView, String color) {
        for (Drawable drawable : textView.getCompoundDrawablesRelative()) {
            if (drawable != null) {
                drawable.setTint(colorOrZero(color));
            }
        }
    }

    /** "#RRGGBB" with an alpha for a card on it: "F1" on a light colour, "40" on a dark one. */
    public static String p0(String color) {
        String alpha = "40";
        try {
            int rgb = Integer.parseInt(color.substring(1, 7), 16);
            double luma = 0.299 * (rgb >> 16) + 0.587 * ((rgb >> 8) & 0xFF) + 0.114 * (rgb & 0xFF);
            alpha = luma > 90.0 ? "F1" : "40";
        } catch (Exception e) {
            OTLogger.log("TV Utils", 6, "error on computing dark colors " + e);
        }
        return color.substring(0, 1) + alpha + color.substring(1);
    }

    private static int colorOrZero(String color) {
        return StringUtils.isNullOrEmpty(color) ? 0 : Color.parseColor(color);
    }

    /** A 45dp button with a 2px border: the focus colours while focused, else its own. */
    private static void border(Button button, com.lansano.otpublishers.headless.UI.UIProperty.b property, boolean focused) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(3f);
        shape.setStroke(2, colorOrZero(focused ? property.k : property.d));
        shape.setColor(colorOrZero(focused ? property.i : property.b));
        button.setTextColor(colorOrZero(focused ? property.j : property.c));
        button.setElevation(2f);
        button.setBackground(shape);
        int height = Math.round(45 * button.getResources().getDisplayMetrics().density);
        button.setMinHeight(height);
        button.setMaxHeight(height);
        button.setPadding(3, 3, 3, 3);
    }
}
