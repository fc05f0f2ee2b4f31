package com.lansano.otpublishers.headless.UI.UIProperty;

import com.moloco.sdk.internal.publisher.nativead.o;

import unnamed.MenuUIProperty;
import unnamed.TextProperties;

/**
 * The preference center's styling and texts. Colours: a background, b line break (g "true" when
 * set), c/d toggle active/inactive, h item text. i SDK level opt-out shown, j logo shown, l region
 * label, m right to left, n consent text, o/p Google/IAB vendors labels, q..x accessibility labels
 * and the filter clear text. Texts: y/z summary title/description, A..F data subject id texts, G
 * header title, H item title, I always active, J manage services. K/L/M accept all, reject all,
 * save buttons, N close, O logo, P menu, R policy link, S/T vendors and SDK list labels, U copy
 * button, V data subject id shown, Y divider bar, Z back button.
 */
public class h {
    public String a;
    public String b;
    public String c;
    public String d;
    public String g;
    public String h;
    public String i;
    public boolean j;
    public String l;
    public boolean m;
    public String n;
    public String o;
    public String p;
    public String q;
    public String r;
    public String s;
    public String t;
    public String u;
    public String v;
    public String w;
    public String x;
    public TextProperties y = new TextProperties();
    public TextProperties z = new TextProperties();
    public TextProperties A = new TextProperties();
    public TextProperties B = new TextProperties();
    public TextProperties C = new TextProperties();
    public TextProperties D = new TextProperties();
    public TextProperties E = new TextProperties();
    public TextProperties F = new TextProperties();
    public TextProperties G = new TextProperties();
    public TextProperties H = new TextProperties();
    public TextProperties I = new TextProperties();
    public TextProperties J = new TextProperties();
    public b K = new b();
    public b L = new b();
    public b M = new b();
    public c N = new c();
    public d O = new d((byte) 2);
    public MenuUIProperty P = new MenuUIProperty((byte) 8);
    public o R = new o();
    public o S = new o();
    public o T = new o();
    public e U = new e();
    public String V;
    public boolean Y;
    public e Z = new e();
}
