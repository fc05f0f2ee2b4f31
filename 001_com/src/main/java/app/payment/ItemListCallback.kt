/*
 * Turns one page of store items into JSON objects and appends them to a JSONArray that is handed
 * from page to page, so the array gathers every page's results. After each page it either asks for
 * the next page, passing the same array on, or logs the whole array once the final page arrives.
 */
package app.payment

import com.privonor.android.store.entity.response.items.VirtualCurrencyPackageResponse
import callbacks.VirtualItemsCallback
import java.util.Currency
import org.json.JSONArray
import org.json.JSONObject

class ItemListCallback(
    private val offset: Int,
    private val items: JSONArray,
    private val locale: String,
    private val country: String,
) : VirtualItemsCallback {

    /**
     * A missing sku, raw amount or currency id arrives here as an empty string. A missing decimal
     * amount arrives as -1.
     */
    private fun buildItemJson(
        sku: String,
        amountRaw: String,
        currencyId: String,
        amount: Float,
    ): JSONObject =
        JSONObject().apply {
            put("id", sku)
            put("currencyCode", currencyId)
            put("priceValue", amount)
            // The label uses the currency symbol for the default locale. If Currency.getInstance
            // throws, for example for an empty or unknown code, the label falls back to the raw
            // code, such as "99.00 XYZ".
            put(
                "price",
                try {
                    "$amountRaw ${Currency.getInstance(currencyId).symbol}"
                } catch (e: Throwable) {
                    "$amountRaw $currencyId"
                },
            )
        }

    override fun onError(cause: Throwable?, message: String?) {
        // The cause takes precedence over the message. If both are null, an empty string is
        // logged.
        PaymentLog.logError(cause?.toString() ?: message ?: "")
    }

    override fun onSuccess(result: VirtualCurrencyPackageResponse) {
        result.items.forEach { item ->
            items.put(
                buildItemJson(
                    sku = item.sku ?: "",
                    amountRaw = item.price?.amountRaw ?: "",
                    currencyId = item.price?.currencyId ?: "",
                    amount = item.price?.amountDecimal?.toFloat() ?: -1f,
                ),
            )
        }

        // A page of 50 or more items means the next page is requested as well.
        if (result.items.size >= 50) {
            // For example, offset 0 with 50 items gives nextOffset 50. The next callback appends
            // to this same array.
            val nextOffset = offset + result.items.size
            PaymentManager.requestItems(items, nextOffset, locale, country)
        } else {
            // The array is logged only here, on the first page with fewer than 50 items.
            PaymentLog.logItems(items)
        }
    }

}
