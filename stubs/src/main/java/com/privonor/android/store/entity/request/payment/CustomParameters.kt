/*
 * Stand-in for the web-shop payments SDK (renamed com.privonor.* and its de-packaged parts), which is
 * not served as a library. Only the members the app calls; the shop is never reachable here, so
 * every request answers with an error and nothing is ever paid.
 */
package com.privonor.android.store.entity.request.payment

class CustomParameters private constructor(val params: Map<kotlin.String, Value>) {
    sealed class Value {
        class String(val value: kotlin.String) : Value()
    }

    class Builder {
        private val params = mutableMapOf<kotlin.String, Value>()

        fun addParam(key: kotlin.String, value: Value): Builder = apply { params[key] = value }

        fun build(): CustomParameters = CustomParameters(params.toMap())
    }
}
