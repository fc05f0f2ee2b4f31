package com.lansano.otpublishers.headless.UI.UIProperty;

import android.view.View;

/**
 * A button of the consent UI data: a font, b background, c text colour, d border colour, e border
 * width, f border radius, g text, h shown ("true"), i focus colour, j focus text colour, k focus
 * border colour, l visibility, m shown as a link ("true"/"false"), n position.
 */
public class b {
    public d a = new d((byte) 1);
    public String b;
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
    public String j;
    public String k;
    public int l = View.VISIBLE;
    public String m;
    public int n;

    /** The visibility (TV banner). */
    public int c() {
        return l;
    }

    // The entries

    /** The text. */
    public String a() {
        return g;
    }

    /** The text colour. */
    public String b() {
        return c;
    }
}
