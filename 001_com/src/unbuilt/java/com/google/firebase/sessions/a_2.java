/*
 * Assembles the sessions component. a() returns a builder that takes a Context, background and
 * blocking coroutine contexts, an app object, an api object and a provider, and build() passes
 * them to the component class c_2. Its constructor wires a graph of provider objects once, each
 * built from earlier ones. Each public accessor reads one provider from that graph and casts the
 * result.
 */
package com.google.firebase.sessions;

import F2.B_2;
import F2.C_2;
import F2.I_2;
import F2.p_2;
import F2.w_2;

import J2.l;

import android.content.Context;

import kotlin.coroutines.CoroutineContext;

public abstract class a_2 {
    /**
     * Each call makes a new builder, so separate builds share no stored inputs.
     */
    public static com.google.firebase.sessions.b_2.a_2 a() {
        return new b_2();
    }

    // Builder that requires every bound instance to be set before the component is created.
    private static final class b_2 implements com.google.firebase.sessions.b_2.a_2 {
        private Context a;
        private CoroutineContext b;
        private CoroutineContext c;
        private T1.f_2 d;
        private w2.e_2 e;
        private v2.b_2 f;

        @Override
        public com.google.firebase.sessions.b_2 build() {
            I2.d_2.a(a, Context.class);
            I2.d_2.a(b, CoroutineContext.class);
            I2.d_2.a(c, CoroutineContext.class);
            I2.d_2.a(d, T1.f_2.class);
            I2.d_2.a(e, w2.e_2.class);
            I2.d_2.a(f, v2.b_2.class);
            return new c_2(a, b, c, d, e, f);
        }

        @Override
        public b_2 f(Context context) {
            a = (Context) I2.d_2.b(context);
            return this;
        }

        @Override
        public b_2 b(CoroutineContext backgroundContext) {
            b = (CoroutineContext) I2.d_2.b(backgroundContext);
            return this;
        }

        @Override
        public b_2 d(CoroutineContext blockingContext) {
            c = (CoroutineContext) I2.d_2.b(blockingContext);
            return this;
        }

        @Override
        public b_2 a(T1.f_2 app) {
            d = (T1.f_2) I2.d_2.b(app);
            return this;
        }

        @Override
        public b_2 e(w2.e_2 api) {
            e = (w2.e_2) I2.d_2.b(api);
            return this;
        }

        @Override
        public b_2 c(v2.b_2 provider) {
            f = (v2.b_2) I2.d_2.b(provider);
            return this;
        }
    }

    /**
     * Keeps one provider field per node of the graph, all null until f assigns them during
     * construction.
     */
    private static final class c_2 implements com.google.firebase.sessions.b_2 {
        private I4.a_2 b;
        private I4.a_2 c;
        private I4.a_2 d;
        private I4.a_2 e;
        private I4.a_2 f;
        private I4.a_2 g;
        private I4.a_2 h;
        private I4.a_2 i;
        private I4.a_2 j;
        private I4.a_2 k;
        private I4.a_2 l_2;
        private I4.a_2 m;
        private I4.a_2 n;
        private I4.a_2 o;
        private I4.a_2 p;
        private I4.a_2 q;
        private I4.a_2 r;
        private I4.a_2 s;
        private I4.a_2 t;
        private I4.a_2 u;
        private I4.a_2 v;
        private final c_2 a = this;

        // Wires up all providers of the component; the blocking context is not used here.
        private void f(Context context, CoroutineContext backgroundContext, CoroutineContext blockingContext,
                T1.f_2 app, w2.e_2 api, v2.b_2 provider) {
            // Order matters: each line reads fields assigned above it, and a field read before its
            // assignment would pass null, so h needs g and e set first.
            b = I2.c_2.a(app);
            // Chained assignment stores the inner value in one field and reuses it as an argument,
            // so c keeps the context wrapper while d keeps what was built from it.
            d = I2.a_2.b(J2.c_2.a(c = I2.c_2.a(context)));
            e = I2.c_2.a(backgroundContext);
            f = I2.c_2.a(api);
            h = I2.a_2.b(J2.f_2.a(g = I2.a_2.b(com.google.firebase.sessions.c_2.b(b)), e));
            I4.a_2 storeWrapperProvider = j = I2.a_2.b(l.a(i = I2.a_2.b(d_2.a(c))));
            I4.a_2 aggregateProvider = k = I2.a_2.b(J2.g_2.a(e, f, g, h, storeWrapperProvider));
            l_2 = I2.a_2.b(J2.j_2.a(d, aggregateProvider));
            I4.a_2 contextBasedProvider = m = I2.a_2.b(I_2.a(c));
            n = I2.a_2.b(p_2.a(b, l_2, e, contextBasedProvider));
            I4.a_2 dataStoreProvider = o = I2.a_2.b(e_2.a(c));
            p = I2.a_2.b(w_2.a(e, dataStoreProvider));
            I4.a_2 wrappedProvider = r = I2.a_2.b(F2.i_2.a(q = I2.c_2.a(provider)));
            s = I2.a_2.b(B_2.a(b, f, l_2, wrappedProvider, e));
            t = I2.a_2.b(f_2.a());
            I4.a_2 staticProvider = u = I2.a_2.b(g_2.a());
            // v, behind accessor a, is built only from t and u, which take no builder input.
            v = I2.a_2.b(C_2.a(t, staticProvider));
        }

        @Override
        public j_2 a() {
            // Accessors map to fields: a reads v, b reads l_2, c reads s, d reads n and e reads p,
            // each by get followed by a cast.
            return (j_2) v.get();
        }

        @Override
        public J2.i_2 b() {
            return (J2.i_2) l_2.get();
        }

        @Override
        public i_2 c() {
            return (i_2) s.get();
        }

        @Override
        public F2.l d() {
            return (F2.l) n.get();
        }

        @Override
        public h_2 e() {
            return (h_2) p.get();
        }

        private c_2(Context context, CoroutineContext backgroundContext, CoroutineContext blockingContext,
                T1.f_2 app, w2.e_2 api, v2.b_2 provider) {
            f(context, backgroundContext, blockingContext, app, api, provider);
        }
    }
}
