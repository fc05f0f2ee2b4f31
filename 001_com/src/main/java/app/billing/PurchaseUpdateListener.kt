/*
 * Handles the results of a purchases query by logging each returned purchase through
 * handlePurchase.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener

class PurchaseUpdateListener : PurchaseHandler(), PurchasesResponseListener {
    override fun onQueryPurchasesResponse(
        billingResult: BillingResult, list: MutableList<Purchase>
    ) {
        // A non-OK response is dropped without any log.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }

        for (purchase in list) {
            handlePurchase(purchase)
        }
    }
}
