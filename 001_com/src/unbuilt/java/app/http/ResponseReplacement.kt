package app.http

import X3.f_2

import io.ktor.utils.io.e_2

import l4.c_2

import o4.p_2

/**
 * Passes this value and the new headers to X3.b_2.a, with a lambda that always returns the given
 * content and ignores its argument.
 */
internal fun f_2.replaceContent(content: e_2, headers: p_2): f_2 {
    return X3.b_2.a(this, headers) { identityContent(content, it) }
}

@Suppress("UNUSED_PARAMETER")
private fun identityContent(content: e_2, replaceResponse: c_2): e_2 = content
