package com.lansano.otpublishers.headless.UI.UIProperty;

import com.moloco.sdk.internal.publisher.nativead.o;

import unnamed.SearchBarUIProperty;
import unnamed.TextProperties;

/**
 * The vendor list's styling from the preference center's and the vendor list's UI data: a
 * background, b line break, c/d toggle active/inactive, f/g filter on/off, h/m/w item text colour,
 * i page header title, j/k/l IAB, Google and general vendors titles, n filter title, p filter
 * close text, q/s header texts, r allow-all text, t search bar, u/v save and filter apply
 * buttons, x page header, y back button, z filter icon.
 */
public class a {
    public String a;
    public String b;
    public String c;
    public String d;
    public String f;
    public String g;
    public String h;
    public String i;
    public String j;
    public String k;
    public String l;
    public String m;
    public String n;
    public TextProperties p = new TextProperties();
    public TextProperties q = new TextProperties();
    public TextProperties r = new TextProperties();
    public TextProperties s = new TextProperties();
    public SearchBarUIProperty t = new SearchBarUIProperty((byte) 1);
    public b u = new b();
    public b v = new b();
    public String w;
    public o x = new o();
    public e y = new e();
    public d z = new d((byte) 2);
}
