/*
 * Serves as the entry point the host activity calls. It hands payments and activity results to a
 * PaymentLauncher and starts paged item loading. requestItems lives in the companion object so
 * that ItemListCallback can request further pages without a manager instance.
 */
package app.payment

import android.app.Activity
import android.content.Intent
import store.XsollaStore
import org.json.JSONArray

class PaymentManager(activity: Activity) {

    private val launcher = PaymentLauncher(activity)

    companion object {
        fun requestItems(items: JSONArray, offset: Int, locale: String, country: String) {
            XsollaStore.fetchItems(
                ItemListCallback(offset, items, locale, country),
                offset = offset,
                locale = locale,
                country = country,
            )
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not passed on, so the launcher decides only by request code.
        launcher.onActivityResult(requestCode, data)
    }

    fun pay(productId: String, productName: String?, existingToken: String?, isSandbox: Boolean) {
        launcher.pay(existingToken, isSandbox, productId, productName)
    }

    fun loadItems(offset: Int) {
        XsollaStore.loadItems(offset)
        // Item fetching always starts at offset 0 with a new array and ru/RU. The offset parameter
        // reaches only XsollaStore.loadItems.
        requestItems(JSONArray(), 0, "ru", "RU")
    }

    fun confirmOrder(token: String) {
        try {
            XsollaStore.confirm(token)
        } catch (e: Exception) {
            // Failures are ignored.
        }
    }
}
