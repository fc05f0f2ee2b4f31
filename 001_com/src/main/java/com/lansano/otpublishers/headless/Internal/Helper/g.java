package com.lansano.otpublishers.headless.Internal.Helper;

import com.lansano.otpublishers.headless.Internal.JsonUtils;
import com.lansano.otpublishers.headless.UI.Helper.UIHelper;
import com.lansano.otpublishers.headless.UI.UIProperty.DataParserUtils;

import org.json.JSONObject;

/** Helpers of the single-letter consent code. */
public final class g {
    private g() {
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
}
