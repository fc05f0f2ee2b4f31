/*
 * Static forwarders with short names for CmpUtils. Each one passes its arguments on in the same
 * order and returns whatever the CmpUtils method returns. None adds checks, conversion, caching or
 * state of its own. Any exception the target throws, including the JSONException that v0 and e
 * declare, reaches the caller unchanged, so any change in behaviour belongs in CmpUtils.
 */
package com.lansano.otpublishers.headless.UI.DataModels;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.lansano.otpublishers.headless.UI.UIProperty.b;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.TextProperties;

/**
 * The single-letter code's name for CmpUtils (the class it names j): each member forwards to the
 * CmpUtils member of the same work.
 */
public final class j {
    /**
     * Private and empty, so the class is never instantiated and is used only through its static
     * members.
     */
    private j() {
    }

    public static b n0(int themeMode, JSONObject json) {
        return CmpUtils.parseButtonProperty(themeMode, json);
    }

    /**
     * Nothing is caught here: a JSONException from the parse goes straight to the caller, as it
     * does in e below.
     */
    public static TextProperties v0(int themeMode, JSONObject json) throws JSONException {
        return CmpUtils.parseTextPropertyWithVisibility(themeMode, json);
    }

    public static TextProperties e(JSONObject json, int themeMode, boolean readText, Context context) throws JSONException {
        return CmpUtils.parseTextProperty(json, themeMode, readText, context);
    }

    public static com.lansano.otpublishers.headless.cmp.ui.datamodels.b i(JSONObject group) {
        return CmpUtils.parsePurposeData(group);
    }

    /**
     * The value comes back typed as Object whatever the LiveData holds, so using it needs a cast
     * to the held type.
     */
    public static Object j(LiveData<?> liveData) {
        return CmpUtils.getLiveDataValue(liveData);
    }

    public static String r(String key, String fallback, JSONObject object) {
        return CmpUtils.getStringOrDefault(key, fallback, object);
    }

    /**
     * The annotation only quiets the compiler's unchecked warning for this forward; nothing here
     * checks that the list's elements are i.
     */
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

    // TV banner, preference center and group detail.

    public static int a(int keyCode, KeyEvent event) {
        // ButtonUIHelper's mapKeyCode, mapKeyEvent, getKeyAction, resolveKey and resolveKeyCode
        // forward to the same CmpUtils method, so all six give one answer for one key event.
        return CmpUtils.mapKeyCode(keyCode, event);
    }

    public static boolean y0(Context context) {
        return CmpUtils.isOfflineDataLoadEnabled(context);
    }

    public static boolean q0(Context context) {
        return CmpUtils.isTvMode(context);
    }

    /**
     * Both proxyUrl and url pass on unchanged; nothing here chooses between them.
     */
    public static void x(int placeholder, ImageView imageView, String proxyUrl, String url, String altText) {
        CmpUtils.loadImageWithFallback(placeholder, imageView, proxyUrl, url, altText);
    }

    /**
     * The default colour comes first and the colour string second, as in the target; the two have
     * different types, so swapping them does not compile.
     */
    public static int b(int defaultColor, String color) {
        return CmpUtils.parseColorOrDefault(defaultColor, color);
    }

    public static void C(Button button, b property) {
        CmpUtils.applyButtonProperty(button, property);
    }

    public static void r0(Button button, b property) {
        CmpUtils.applyButtonDefaultColors(button, property);
    }

    public static void s0(Button button, b property, boolean focused) {
        CmpUtils.applyButtonColorsByFlag(button, property, focused);
    }

    public static void f0(boolean focused, Button button, b property, String textColor, String elementsColor) {
        CmpUtils.applyButtonStyleByFlag(focused, button, property, textColor, elementsColor);
    }

    public static void H(Button button, String textColor, String elementsColor) {
        CmpUtils.applyLinkButtonStyle(button, textColor, elementsColor);
    }

    public static void g0(boolean focused, b property, ImageView icon, String barColor) {
        CmpUtils.applyImageViewStyle(focused, property, icon, barColor);
    }

    public static void Q(TextView textView, String color) {
        CmpUtils.tintCompoundDrawables(textView, color);
    }

    public static String p0(String color) {
        return CmpUtils.applyLuminanceAlpha(color);
    }
}
