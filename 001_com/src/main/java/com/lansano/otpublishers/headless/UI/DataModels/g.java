package com.lansano.otpublishers.headless.UI.DataModels;

/** One SDK of the SDK list: a id, b name, c description, d consent (1 given, 2 denied, 3 unknown). */
public final class g {
    public final String a;
    public final String b;
    public final String c;
    public final int d;

    public g(String a, String b, String c, int d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
