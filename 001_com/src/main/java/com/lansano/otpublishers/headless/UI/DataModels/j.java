package com.lansano.otpublishers.headless.UI.DataModels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper;
import com.lansano.otpublishers.headless.Internal.Helper.g;
import com.lansano.otpublishers.headless.Internal.JsonUtils;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.StringUtils;
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration;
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
}
