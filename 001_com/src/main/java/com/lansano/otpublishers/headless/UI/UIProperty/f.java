package com.lansano.otpublishers.headless.UI.UIProperty;

import com.moloco.sdk.internal.publisher.nativead.o;

import unnamed.TextProperties;

/**
 * The banner: a background, b layout height, c title, d DPD title, e description, f DPD
 * description, g additional description, h close button, i accept all, j reject all, k show
 * preferences, l policy link, m vendor list link, n logo, q layout, r where the additional
 * description goes, s vendor list button.
 */
public class f {
    public String a;
    public String b;
    public TextProperties c = new TextProperties();
    public TextProperties d = new TextProperties();
    public TextProperties e = new TextProperties();
    public TextProperties f = new TextProperties();
    public TextProperties g = new TextProperties();
    public c h = new c();
    public b i = new b();
    public b j = new b();
    public b k = new b();
    public o l = new o();
    public o m = new o();
    public d n = new d((byte) 2);
    public String q;
    public String r;
    public b s = new b();

    /** TV: the QR code's read-out template ("<X>" stands for its label) and the banner's read-out name. */
    public String t = "";
    public String u = "";
}
