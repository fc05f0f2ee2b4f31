package unnamed;

import com.lansano.otpublishers.headless.UI.DataModels.j;
import com.lansano.otpublishers.headless.UI.UIProperty.c;
import com.moloco.sdk.internal.publisher.nativead.o;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the banner's close button and vendor list link in the single-letter models. */
public final class ButtonUiFactory {
    private ButtonUiFactory() {
    }

    /** The close button's text part as a button of the data, shown as a link ("true"/"false") when the data says so. */
    public static c createCloseButton(int themeMode, JSONObject json) {
        c close = new c();
        close.i = j.n0(themeMode, json);
        if (json.has("showAsLink")) {
            close.i.m = String.valueOf(json.optBoolean("showAsLink"));
        }
        return close;
    }

    /** A link: its url and its text (read when [readText]). */
    public static o createLink(int themeMode, JSONObject json, boolean readText) throws JSONException {
        o link = new o();
        link.c = json.optString("url");
        link.b = j.e(json, themeMode, readText, null);
        if (json.has("show")) {
            link.d = String.valueOf(json.optBoolean("show"));
        }
        return link;
    }
}
