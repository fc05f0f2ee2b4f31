/*
 * Provides a K_2 without inputs: a() returns the one shared f_2, and get calls static c each time,
 * so this class caches no K_2.
 */
package com.google.firebase.sessions;

import F2.K_2;

public final class f_2 implements I2.b_2 {
    public static f_2 a() {
        return a_2.a;
    }

    public static K_2 c() {
        return (K_2) I2.d_2.d(b_2.b_3.a_5.d());
    }

    @Override
    public K_2 get() {
        return c();
    }

    // Holds the shared instance, created on first access.
    private abstract static class a_2 {
        private static final f_2 a = new f_2();
    }
}
