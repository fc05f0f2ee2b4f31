package com.lansano.otpublishers.headless.UI.UIProperty;

import com.moloco.sdk.internal.publisher.nativead.o;

import unnamed.TextProperties;

/**
 * Made with variant 1, the SDK list's styling: b background, c line break, d/e filter on/off,
 * f/s item text colour, g SDK list link text, h/i/j checkbox texts, k filter title, l/p header
 * texts, m header title, n allow-all text, o filter close text, r search bar, t filter apply
 * button. Made with variant 0, one purpose group's details: b background, d/e toggle colours,
 * h..k checkbox texts, l group name, m header, n description, o/p consent and legitimate
 * interest labels, q back button, r always active label, s/t/u SDK list, vendor list and legal
 * links.
 */
public class g {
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
    public TextProperties l = new TextProperties();
    public TextProperties m = new TextProperties();
    public TextProperties n = new TextProperties();
    public TextProperties o = new TextProperties();
    public TextProperties p = new TextProperties();
    public e q = new e();
    public Object r;
    public Object s;
    public Object t;
    public o u = new o();

    public g(byte variant) {
    }
}
