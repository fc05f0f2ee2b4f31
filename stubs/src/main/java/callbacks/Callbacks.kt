/*
 * Stand-in for the web-shop payments SDK (renamed com.privonor.* and its de-packaged parts), which is
 * not served as a library. Only the members the app calls; the shop is never reachable here, so
 * every request answers with an error and nothing is ever paid.
 */
package callbacks

import com.privonor.android.store.entity.response.items.VirtualCurrencyPackageResponse
import com.privonor.android.store.entity.response.payment.CreateOrderResponse

interface VirtualItemsCallback {
    fun onSuccess(result: VirtualCurrencyPackageResponse)
    fun onError(cause: Throwable?, message: String?)
}

interface OrderCallback {
    fun onSuccess(orderResponse: CreateOrderResponse)
    fun onError(cause: Throwable?, message: String?)
}
