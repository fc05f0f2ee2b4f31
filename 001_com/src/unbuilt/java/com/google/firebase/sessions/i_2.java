/*
 * Accepts x_2 values; a_2.a() takes the b_2 from j(b_2.class) on m.a(T1.c_2.a) and returns its
 * c().
 */
package com.google.firebase.sessions;

import F2.x_2;

import T1.m;

public interface i_2 {
    a_2 a = a_2.a;

    void a(x_2 value);

    final class a_2 {
        static final a_2 a = new a_2();

        private a_2() {
        }

        public final i_2 a() {
            return ((b_2) m.a(T1.c_2.a).j(b_2.class)).c();
        }
    }
}
