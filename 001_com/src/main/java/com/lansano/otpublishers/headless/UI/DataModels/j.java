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
 * The single-letter code's name for CmpUtils's parsing helpers. CmpUtils is not in the build yet,
 * so these members do the same work here: a button (n0), a text shown when not empty (v0), a
 * text whose "show" decides (e) and one purpose group (i), colours by theme mode.
 */
public final class j {
    private j() {
    }

    /** A button; each key only when present, positionAfterPurpose (when not 0) shifted by 10. */
    public static b n0(int themeMode, JSONObject json) {
        b button = new b();
        try {
            if (json.has("borderRadius")) {
                button.f = json.getString("borderRadius");
            }
            if (json.has("text")) {
                button.g = json.getString("text");
            }
            if (json.has("show")) {
                button.h = json.getString("show");
            }
            if (json.has("position")) {
                button.n = json.getInt("position");
            }
            if (json.has("positionBeforePurpose")) {
                button.n = json.getInt("positionBeforePurpose");
            }
            int after = json.optInt("positionAfterPurpose");
            if (after != 0) {
                button.n = after + 10;
            }
            button.b = g.o(themeMode, json.optString("color"), json.optString("colorDark"));
            button.c = g.o(themeMode, json.optString("textColor"), json.optString("textColorDark"));
            button.a = font(json);
        } catch (JSONException e) {
            ErrorLogHelper.log(e, new StringBuilder("Error in parsing button property :"), "OneTrust", 6);
        }
        return button;
    }

    /** A text shown exactly when it is not empty. */
    public static TextProperties v0(int themeMode, JSONObject json) throws JSONException {
        TextProperties text = e(json, themeMode, true, null);
        if (json.has("text")) {
            text.show = String.valueOf(!StringUtils.isNullOrEmpty(text.text));
            text.visibility = "true".equals(text.show) ? View.VISIBLE : View.GONE;
        }
        return text;
    }

    /** A text whose "show" key decides its visibility; its text is read only when [readText] (no caller passes a context). */
    public static TextProperties e(JSONObject json, int themeMode, boolean readText, Context context) throws JSONException {
        TextProperties text = new TextProperties();
        if (readText && json.has("text")) {
            text.text = json.getString("text");
        }
        if (json.has("textAlign")) {
            text.textAlignment = g.w0(json.getString("textAlign"));
        }
        if (json.has("show")) {
            text.show = json.getString("show");
            text.visibility = text.show.equalsIgnoreCase("true") ? View.VISIBLE : View.GONE;
        }
        text.textColor = g.o(themeMode, json.optString("textColor"), json.optString("textColorDark"));
        text.fontProperty = font(json);
        return text;
    }

    /** One purpose group of the preference center data. */
    public static com.lansano.otpublishers.headless.cmp.ui.datamodels.b i(JSONObject group) throws JSONException {
        boolean showSdkList = !JsonUtils.isEmptyArray(group.optJSONArray("firstPartyCookies")) && group.optBoolean("showSDKListLink");
        JSONArray children = group.optJSONArray("children");
        for (int n = 0; !showSdkList && children != null && n < children.length(); n++) {
            JSONObject child = children.getJSONObject(n);
            showSdkList = !JsonUtils.isEmptyArray(child.optJSONArray("firstPartyCookies")) && child.optBoolean("showSDKListLink");
        }
        return new com.lansano.otpublishers.headless.cmp.ui.datamodels.b(group.optInt("consentToggleStatus") == 2,
                group.optString("descriptionLegal", "").length() > 0 ? "legal" : "user_friendly",
                group.optInt("legIntStatus") > -1, group.optInt("consentToggleStatus") > -1,
                !JsonUtils.isEmptyArray(children), group.optBoolean("isIabPurpose"), group.optString("groupId"), showSdkList,
                group.optString("purposeId"), group.optString("type"),
                !JsonUtils.isEmptyArray(group.optJSONArray("iabIllustrations")),
                !JsonUtils.isEmptyArray(group.optJSONArray("firstPartyCookies")));
    }

    private static d font(JSONObject json) throws JSONException {
        d font = new d((byte) 1);
        if (json.has("fontSize")) {
            font.c = json.getString("fontSize");
        }
        return font;
    }

    // Mobile preference center lists and vendor details (consent UI part 2).

    /** The live data's value; null, and logged, when it has none. */
    public static Object j(LiveData<?> liveData) {
        Object value = liveData.getValue();
        if (value == null) {
            OTLogger.log("OneTrust", 6, "LiveData does not have any value");
        }
        return value;
    }

    /** The string under [key], or [fallback] when the object or the key is missing. */
    public static String r(String key, String fallback, JSONObject object) {
        if (object == null) {
            return fallback;
        }
        String value = object.optString(key, null);
        return value != null ? value : fallback;
    }

    /**
     * A vendor list (vendor id to vendor) as list items. Without bit 1 of [mask] the map keys are
     * the ids and the status is toggleStatus; with it, the items' id and name and the status under
     * [statusKey] (under "consent" with bit 2 too). Status 1 stays 1, 0 becomes 2, 2 becomes 4
     * (always on), anything else 3.
     */
    public static ArrayList<i> s(String statusKey, JSONObject vendors, int mask) {
        ArrayList<i> list = new ArrayList<>();
        boolean useMapKeys = (mask & 1) == 0;
        String statusField = (mask & 2) != 0 ? "consent" : statusKey;
        for (Iterator<String> keys = vendors.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject item = vendors.optJSONObject(key);
            if (item == null) {
                continue;
            }
            String id = useMapKeys ? key : r("id", "-1", item);
            int status = item.optInt(useMapKeys ? "toggleStatus" : statusField, -1);
            int mapped = status == 1 ? 1 : status == 0 ? 2 : status == 2 ? 4 : 3;
            list.add(new i(id, r("name", "", item), mapped));
        }
        return list;
    }

    /** The items whose name contains [query] (any case); all of [items] when the query is empty. */
    public static JSONObject u(boolean isGroupList, String query, JSONObject otherItems, JSONObject items) {
        if (query == null || query.length() == 0) {
            return items;
        }
        JSONObject filtered = new JSONObject();
        for (Iterator<String> keys = items.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject item = items.optJSONObject(key);
            if (item != null && item.optString("name").toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))) {
                try {
                    filtered.put(key, item);
                } catch (JSONException ignored) {
                }
            }
        }
        return filtered;
    }

    /** A lifespan in seconds as months and days in the vendor details' words, e.g. "2 months 1 day". */
    public static String n(long seconds, com.lansano.otpublishers.headless.cmp.ui.datamodels.c labels) {
        if (seconds <= 0L) {
            return "0 " + labels.l;
        }
        // A month is 2629746 seconds (365.2425 days / 12).
        int months = (int) (seconds / 2629746L);
        int days = (int) (seconds % 2629746L) / 86400;
        if (days == 30) {
            months++;
            days = 0;
        }
        String monthsText = months == 0 ? "" : months + " " + (months == 1 ? labels.m : labels.n);
        String daysText = days == 0 ? (months == 0 ? "0 " + labels.l : "") : days + " " + (days == 1 ? labels.k : labels.l);
        return (monthsText + " " + daysText).trim();
    }

    /** Lays [view] out right to left when the data says so. */
    public static void Y(String tag, View view, boolean useRTL) {
        CmpUiUtils.applyAccessibility(tag, useRTL, view);
    }

    /** The powered-by text: shown in the preference center's summary description style when its data shows the logo, else hidden. */
    public static void O(TextView textView, OTConfiguration otConfiguration, com.lansano.otpublishers.headless.UI.UIProperty.h pcProperty) {
        if (pcProperty == null || !pcProperty.j) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        TextProperties style = pcProperty.z;
        if (!StringUtils.isNullOrEmpty(style.textColor)) {
            textView.setTextColor(Color.parseColor(style.textColor));
        }
        if (!StringUtils.isNullOrEmpty(style.fontProperty.c)) {
            textView.setTextSize(Float.parseFloat(style.fontProperty.c));
        }
        Typeface custom = otConfiguration != null && !StringUtils.isNullOrEmpty(style.fontProperty.e)
                ? otConfiguration.getOtTypeFaceMap(style.fontProperty.e) : null;
        if (custom != null) {
            textView.setTypeface(custom);
        } else {
            J(textView, d.a(textView, style.fontProperty.d));
        }
    }

    /** Keeps the text's family and changes only its style. */
    public static void J(TextView textView, int style) {
        textView.setTypeface(Typeface.create(textView.getTypeface(), style));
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
