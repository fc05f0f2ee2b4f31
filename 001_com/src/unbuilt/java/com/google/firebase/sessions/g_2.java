/*
 * Provides an M_2 without inputs: a() returns the one shared g_2, and get defers to static c,
 * which builds through a_5.e, on each call.
 */
package com.google.firebase.sessions;

import F2.M_2;

public final class g_2 implements I2.b_2 {
    public static g_2 a() {
        return a_2.a;
    }

    public static M_2 c() {
        return (M_2) I2.d_2.d(b_2.b_3.a_5.e());
    }

    @Override
    public M_2 get() {
        return c();
    }

    // Holds the shared instance, created on first access.
    private abstract static class a_2 {
        private static final g_2 a = new g_2();
    }
}
