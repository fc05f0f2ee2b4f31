package com.lansano.otpublishers.headless.cmp.ui.datamodels;

import unnamed.VendorListUIProperty;

/**
 * The vendor details texts (CmpUiDataBuilder.getVendorListData), in the order given: a useRTL, b
 * iabV2, c vendorPrivacyText, d legIntClaimText, e consentPurposesText, f legIntPurposesText, g
 * specialPurposesText, h specialFeaturesText, i featuresText, j lifespanText, k lifespanDayText, l
 * lifespanDaysText, m lifespanMonthText, n lifespanMonthsText, o disclosureTitle, p
 * nonCookieUsageText, q storagePurposesText, r storageDomainText, s storageIdentifierText, t
 * storageTypeText, u dataRetentionText, v dataDeclarationText, w dataStdRetentionText, x
 * domainsUsedText, y domainUseText, z sdkListText, A generalVendorsPolicyText, B
 * showTogglesForGeneralVendors, C uiProperty.
 */
public class c {
    public boolean a;
    public boolean b;
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
    public String j;
    public String k;
    public String l;
    public String m;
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
    public String y;
    public String z;
    public String A;
    public boolean B;
    public VendorListUIProperty C;

    public c(boolean a, boolean b, String c, String d, String e, String f, String g, String h, String i, String j, String k, String l, String m, String n, String o, String p, String q, String r, String s, String t, String u, String v, String w, String x, String y, String z, String A, boolean B, VendorListUIProperty C) {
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
        this.l = l;
        this.m = m;
        this.n = n;
        this.o = o;
        this.p = p;
        this.q = q;
        this.r = r;
        this.s = s;
        this.t = t;
        this.u = u;
        this.v = v;
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
        this.A = A;
        this.B = B;
        this.C = C;
    }
}
