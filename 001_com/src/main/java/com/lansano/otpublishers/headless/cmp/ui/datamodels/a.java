package com.lansano.otpublishers.headless.cmp.ui.datamodels;

import com.lansano.otpublishers.headless.UI.UIProperty.h;

import unnamed.VendorListUIProperty;

/**
 * The preference center's data (CmpUiDataBuilder.getPreferenceCenterData): a right to left, b IAB
 * TCF v2 template, c consent text, d legitimate interest text, e illustrations title, f allow-all
 * text, g SDK level opt-out shown, h SDK list label, i button borders shown, j logo shown, k its
 * styling; l one group's details, m vendor details styling and n the group, when set.
 */
public class a {
    public boolean a;
    public boolean b;
    public String c;
    public String d;
    public String e;
    public String f;
    public boolean g;
    public String h;
    public boolean i;
    public boolean j;
    public h k;
    public com.lansano.otpublishers.headless.UI.UIProperty.g l;
    public VendorListUIProperty m;
    public b n;

    public a(boolean a, boolean b, String c, String d, String e, String f, boolean g, String h, boolean i, boolean j, h k) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
    }
}
