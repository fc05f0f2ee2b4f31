/*
 * Derives an F2.b_2 from the app: get reads the app provider anew on each call and passes it to
 * static a.
 */
package com.google.firebase.sessions;

public final class c_2 implements I2.b_2 {
    private final I4.a_2 a;

    public c_2(I4.a_2 provider) {
        a = provider;
    }

    public static F2.b_2 a(T1.f_2 app) {
        return (F2.b_2) I2.d_2.d(b_2.b_3.a_5.a(app));
    }

    public static c_2 b(I4.a_2 provider) {
        return new c_2(provider);
    }

    @Override
    public F2.b_2 get() {
        return a((T1.f_2) a.get());
    }
}
