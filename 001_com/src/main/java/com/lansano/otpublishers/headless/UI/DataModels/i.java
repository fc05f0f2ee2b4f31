package com.lansano.otpublishers.headless.UI.DataModels;

/** One vendor of a vendor list: a id, b name, c consent (1 given, 2 denied, 3 unknown, 4 always on). */
public final class i {
    public final String a;
    public final String b;
    public final int c;

    public i(String a, String b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
