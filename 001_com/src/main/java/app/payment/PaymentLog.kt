/*
 * Each store outcome becomes one script call through the inherited callJs, with the arguments
 * passed in order. The object keeps no state of its own, so its methods can be called in any
 * order.
 */
package app.payment

import app.jsbridge.JsBridgeBase
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the store's results (Play Billing and the web shop) to the script as nsdk.store.* calls.
 */
object PaymentLog : JsBridgeBase() {
    fun countryCodeLoaded(config: JSONObject) {
        callJs("nsdk.store.fetchConfigSuccess", config)
    }

    fun countryCodeFailed(msg: String) {
        callJs("nsdk.store.fetchConfigFailed", msg)
    }

    fun logError(msg: String) {
        callJs("nsdk.store.requestProductsFail", msg)
    }

    fun logProducts(products: JSONArray) {
        callJs("nsdk.store.productsRequested", products)
    }

    /**
     * Calls the same script function as logProducts.
     */
    fun logItems(items: JSONArray) {
        callJs("nsdk.store.productsRequested", items)
    }

    /**
     * A missing account id is sent as JSON null, so the script always gets three arguments.
     */
    fun logPurchase(productId: String, purchaseToken: String, accountId: String?) {
        callJs("nsdk.store.transactionPurchased", productId, purchaseToken, accountId ?: JSONObject.NULL)
    }

    fun logPending(productId: String) {
        callJs("nsdk.store.transactionPurchasing", productId)
    }

    fun logUnspecified(productId: String) {
        callJs("nsdk.store.transactionDeferred", productId)
    }

    fun logCancelled(productId: String) {
        callJs("nsdk.store.transactionCancelled", productId)
    }

    fun logFailure(productId: String, msg: String) {
        callJs("nsdk.store.transactionFailed", productId, msg)
    }

    /**
     * Sends the same script function as logFailure, but the message may be missing, in which case
     * it arrives as JSON null.
     */
    fun logOrderError(productId: String, msg: String?) {
        callJs("nsdk.store.transactionFailed", productId, msg ?: JSONObject.NULL)
    }
}
