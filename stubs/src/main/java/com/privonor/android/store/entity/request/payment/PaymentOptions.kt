/*
 * Stand-in for the web-shop payments SDK (renamed com.privonor.* and its de-packaged parts), which is
 * not served as a library. Only the members the app calls; the shop is never reachable here, so
 * every request answers with an error and nothing is ever paid.
 */
package com.privonor.android.store.entity.request.payment

class PaymentOptions(
    val currency: String,
    val locale: String,
    val isSandbox: Boolean,
    val customParameters: CustomParameters? = null,
)
