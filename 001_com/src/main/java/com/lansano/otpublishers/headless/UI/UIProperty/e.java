package com.lansano.otpublishers.headless.UI.UIProperty;

import android.view.View;

/** An icon button (back, close, copy): a colour, b the label read out for it, c visibility. */
public class e {
    public String a;
    public String b;
    public int c = View.VISIBLE;

    /** The label read out for the button. */
    public String a() {
        return b != null ? b : "";
    }
}
