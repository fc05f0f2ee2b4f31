/*
 * Stand-in for the web-shop payments SDK (renamed com.privonor.* and its de-packaged parts), which is
 * not served as a library. Only the members the app calls; the shop is never reachable here, so
 * every request answers with an error and nothing is ever paid.
 */
package store

import callbacks.OrderCallback
import callbacks.VirtualItemsCallback
import com.privonor.android.store.entity.request.payment.PaymentOptions

object XsollaStore {
    private const val UNREACHABLE = "Web shop is not reachable"

    fun loadItems(projectId: Int) {
    }

    fun fetchItems(callback: VirtualItemsCallback, offset: Int, locale: String, country: String) {
        callback.onError(null, UNREACHABLE)
    }

    fun createOrder(callback: OrderCallback, sku: String, options: PaymentOptions) {
        callback.onError(null, UNREACHABLE)
    }

    /** The user's token, which the SDK sends with its later requests. */
    private var authToken: String? = null

    fun confirm(token: String) {
        authToken = token
    }
}
