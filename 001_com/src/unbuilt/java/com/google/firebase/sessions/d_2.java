/*
 * Supplies a DataStore from a Context: get reads the context provider anew on each call and passes
 * it to static c, which builds through a_5.b and casts.
 */
package com.google.firebase.sessions;

import android.content.Context;

import androidx.datastore.core.DataStore;

public final class d_2 implements I2.b_2 {
    private final I4.a_2 a;

    public d_2(I4.a_2 provider) {
        a = provider;
    }

    public static d_2 a(I4.a_2 provider) {
        return new d_2(provider);
    }

    public static DataStore c(Context context) {
        return (DataStore) I2.d_2.d(b_2.b_3.a_5.b(context));
    }

    @Override
    public DataStore get() {
        return c((Context) a.get());
    }
}
