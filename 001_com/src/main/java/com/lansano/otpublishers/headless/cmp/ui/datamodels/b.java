package com.lansano.otpublishers.headless.cmp.ui.datamodels;

/**
 * One purpose group of the preference center: a consent given, b description type ("legal" or
 * "user_friendly"; the details description once set), c legitimate interest, d consent toggle, e
 * sub-groups, f IAB purpose, g position, h group id, i SDK list button, j purpose id, k type, l
 * illustrations, m first party cookies, n general vendor list text.
 */
public class b {
    public boolean a;
    public String b;
    public boolean c;
    public boolean d;
    public boolean e;
    public Boolean f;
    public String g;
    public String h;
    public boolean i;
    public String j;
    public String k;
    public boolean l;
    public boolean m;
    public String n;

    public b(boolean a, String b, boolean c, boolean d, boolean e, boolean f, String h, boolean i, String j, String k, boolean l, boolean m) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
        this.l = l;
        this.m = m;
    }
}
