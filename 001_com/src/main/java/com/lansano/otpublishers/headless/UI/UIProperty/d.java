package com.lansano.otpublishers.headless.UI.UIProperty;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Made with variant 1 it is a font: b family, c size (sp, as text), d Typeface style (-1: the
 * view's own), e the app's font name. Made with variant 2 it is a logo or icon: b shown ("true"),
 * c url, d visibility, e the text read out for it.
 */
public class d {
    public String b;
    public String c;
    public int d;
    public String e;

    public d(byte variant) {
        this.d = variant == 1 ? -1 : 0;
    }

    /** The Typeface style to use: [style], or the view's own when it is -1. */
    public static int a(TextView view, int style) {
        if (style != -1) {
            return style;
        }
        Typeface typeface = view.getTypeface();
        return typeface != null ? typeface.getStyle() : Typeface.NORMAL;
    }

    /** The logo's url (TV banner). */
    public String b() {
        return c;
    }
}
