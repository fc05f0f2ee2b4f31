/*
 * Stand-in for the web-shop payments SDK (renamed com.privonor.* and its de-packaged parts), which is
 * not served as a library. Only the members the app calls; the shop is never reachable here, so
 * every request answers with an error and nothing is ever paid.
 */
package com.privonor.android.store.entity.response.items

class VirtualCurrencyPackageResponse(val items: List<Item>) {
    class Item(val sku: String?, val price: Price?)

    class Price(val amountRaw: String?, val currencyId: String?, val amountDecimal: Double?)
}
