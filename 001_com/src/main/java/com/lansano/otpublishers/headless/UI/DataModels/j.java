package com.lansano.otpublishers.headless.UI.DataModels;

import android.content.Context;
import android.view.View;

import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper;
import com.lansano.otpublishers.headless.Internal.Helper.g;
import com.lansano.otpublishers.headless.Internal.JsonUtils;
import com.lansano.otpublishers.headless.Internal.StringUtils;
import com.lansano.otpublishers.headless.UI.UIProperty.b;
import com.lansano.otpublishers.headless.UI.UIProperty.d;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
}
