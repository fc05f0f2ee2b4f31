/*
 * Routes store calls from the script bridge to one of two payment backends: a billing manager or a
 * payment manager. requestProducts sets the shared isNative flag from the mode it receives.
 * purchase, finishTransaction, setAuthToken, updateTransactions and onActivityResult then branch
 * on that flag, so the mode must be set before later calls reach the chosen backend.
 */
package app.store

import android.app.Activity
import android.content.Intent
import app.billing.BillingManager
import app.billing.PurchaseParams
import app.payment.PaymentManager
import com.norsalix.green.generalcocossdk.BaseJsbModule
import com.norsalix.green.generalcocossdk.jsb.nativecall.Store

class StoreModule(activity: Activity) : BaseJsbModule(activity),
    StoreHandle {

    private val billingManager: BillingManager = BillingManager(activity)

    private val googleManager: PaymentManager = PaymentManager(activity)

    /**
     * Stays false until requestProducts runs, so earlier calls go to billingManager.
     */
    private var isNative: Boolean = false

    /**
     * The country code is fetched through billingManager whatever the current mode is.
     */
    override fun fetchConfig() {
        billingManager.fetchCountryCode()
    }

    override suspend fun purchase(
        productId: String,
        isSubscription: Boolean,
        extraData: String?,
        token: String?,
        sandBox: Boolean,
        timeoutMs: Long,
    ) {
        if (isNative) {
            // This path ignores isSubscription and timeoutMs.
            googleManager.pay(productId, extraData, token, sandBox)
        } else {
            billingManager.launchPurchase(
                PurchaseParams(
                    subs = isSubscription,
                    productId = productId,
                    extraData = extraData,
                    timeout = timeoutMs
                )
            )
        }
    }

    override suspend fun finishTransaction(productId: String) {
        // Only billing mode consumes here.
        if (!isNative) {
            billingManager.consumeProduct(productId)
        }
    }

    /**
     * With nativePaymentMode 3, isNative becomes true and loadItems(3) runs; with -1, the model
     * string goes to billingManager.processProductJson instead. A later call can switch the mode
     * again.
     */
    override suspend fun requestProducts(model: String, nativePaymentMode: Int) {
        // -1 selects the billing manager; any other mode is handled by the payment manager.
        isNative = nativePaymentMode != -1
        if (isNative)
            googleManager.loadItems(nativePaymentMode)
        else {
            billingManager.processProductJson(model)
        }
    }

    /**
     * In billing mode the token is dropped without effect.
     */
    override fun setAuthToken(
        token: String
    ) {
        if (isNative) googleManager.confirmOrder(token)
    }

    override fun onDestroy() {
        Store.onDestroy()
    }

    override fun updateTransactions() {
        if (!isNative) {
            billingManager.queryPurchases()
        }

    }

    /**
     * The superclass handler runs first in both modes; only native mode forwards the result to the
     * payment manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (isNative) {
            googleManager.onActivityResult(requestCode, resultCode, data)
        }
    }

}
