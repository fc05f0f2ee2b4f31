/*
 * Same shape as d_2 but built through a_5.c: get reads the context provider on each call and hands
 * it to static c, which casts to DataStore.
 */
package com.google.firebase.sessions;

import android.content.Context;

import androidx.datastore.core.DataStore;

public final class e_2 implements I2.b_2 {
    private final I4.a_2 a;

    public e_2(I4.a_2 provider) {
        a = provider;
    }

    public static e_2 a(I4.a_2 provider) {
        return new e_2(provider);
    }

    public static DataStore c(Context context) {
        return (DataStore) I2.d_2.d(b_2.b_3.a_5.c(context));
    }

    @Override
    public DataStore get() {
        return c((Context) a.get());
    }
}
