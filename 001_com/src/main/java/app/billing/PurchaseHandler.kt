package app.billing

import app.payment.PaymentLog
import com.android.billingclient.api.Purchase

abstract class PurchaseHandler {
    /**
     * Logs every product in the purchase according to its state. Only PURCHASED logs the token and
     * the account id set at launch.
     */
    protected fun handlePurchase(purchase: Purchase) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> for (product in purchase.products) {
                PaymentLog.logPurchase(
                    product,
                    purchase.purchaseToken,
                    purchase.accountIdentifiers?.obfuscatedAccountId,
                )
            }

            Purchase.PurchaseState.PENDING -> for (product in purchase.products) {
                PaymentLog.logPending(product)
            }

            else -> for (product in purchase.products) {
                PaymentLog.logUnspecified(product)
            }
        }
    }
}
