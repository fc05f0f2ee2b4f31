/*
 * String holder contract with getter a and setter b; a_2.a() takes the b_2 from j(b_2.class) on
 * m.a(T1.c_2.a) and returns its e().
 */
package com.google.firebase.sessions;

import T1.m;

public interface h_2 {
    a_2 a = a_2.a;

    String a();

    void b(String value);

    final class a_2 {
        static final a_2 a = new a_2();

        private a_2() {
        }

        public final h_2 a() {
            return ((b_2) m.a(T1.c_2.a).j(b_2.class)).e();
        }
    }
}
