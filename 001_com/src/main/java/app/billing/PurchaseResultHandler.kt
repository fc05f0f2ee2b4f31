/*
 * Receives purchase updates from the billing client and logs them by outcome, then runs and clears
 * the callbacks queued by PurchaseFlow.
 */
package app.billing

import app.payment.PaymentLog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

class PurchaseResultHandler : PurchaseHandler(), PurchasesUpdatedListener {
    private var pendingName: String? = null
    private val callbacks = mutableListOf<() -> Unit>()

    override fun onPurchasesUpdated(
        billingResult: BillingResult, purchases: MutableList<Purchase>?
    ) {
        // The pending product id is read and cleared first, so each update uses it only once; when
        // none was set, toString() logs the text null.
        val name = pendingName
        pendingName = null

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            PaymentLog.logCancelled(name.toString())
        } else {
            PaymentLog.logFailure(
                name.toString(), "response code is ${billingResult.responseCode}"
            )
        }

        // Callbacks run for every outcome after logging, and the list is then cleared so each one
        // runs only once.
        for (callback in callbacks) {
            callback()
        }
        callbacks.clear()
    }

    fun addCallback(fn: () -> Unit) {
        callbacks.add(fn)
    }

    fun setPendingName(name: String?) {
        pendingName = name
    }
}
