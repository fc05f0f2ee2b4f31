/*
 * Runs one purchase at a time. It waits for the billing connection, takes the product details from
 * the loader's cache or from a fresh query, and then launches the billing screen. A flag blocks
 * overlapping calls. The flag is cleared by handleFailure or, after a successful launch, by a
 * callback that runs when the result handler gets the purchase update.
 */
package app.billing

import android.app.Activity
import app.payment.PaymentLog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.norsalix.green.generalcocossdk.SdkBaseActivity
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import app.store.ProductInfo as ProductParams
import kotlin.time.Duration.Companion.milliseconds

class PurchaseFlow(
    private val activity: Activity,
    private val loader: ProductLoader,
    private val billingClient: BillingClient,
    private val delegate: PurchaseResultHandler,
    private val connectionState: StateFlow<Boolean>,
) {
    private var purchaseInProgress = false

    /**
     * Logs the failure to both PaymentLog and the SDK event log, releases the in-progress flag and
     * hands the code back to the caller.
     */
    private fun handleFailure(error: ErrorParams): Int {
        PaymentLog.logFailure(error.productId, "response code is ${error.code}")
        SdkBaseActivity.logEventWithSeverity(
            "transaction_failed",
            SdkBaseActivity.Severity.Error,
            JSONObject().put("msg", error.desc)
        )
        purchaseInProgress = false
        return error.code
    }

    private fun launchBillingFlow2(params: PurchaseParams, product: ProductDetails): Int {
        val queryParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(product)
            .build()

        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(queryParams)).apply {
                params.extraData?.let { setObfuscatedAccountId(it) }
            }.build()

        val ret = billingClient.launchBillingFlow(activity, flowParams)
        if (ret.responseCode == BillingClient.BillingResponseCode.OK) {
            // The result handler gets the product id so that its cancel and failure logs can name
            // the product.
            delegate.setPendingName(params.productId)
            delegate.addCallback {
                purchaseInProgress = false
            }
        } else {
            return handleFailure(
                ErrorParams(
                    ret.responseCode, params.productId, ret.debugMessage
                )
            )
        }
        return ret.responseCode
    }

    suspend fun startPurchase(params: PurchaseParams): Int {
        // While the flag is set, any further call returns ERROR at once and changes nothing.
        if (purchaseInProgress) {
            return BillingClient.BillingResponseCode.ERROR
        }
        purchaseInProgress = true
        // A timeout of zero or less means waiting with effectively no limit; e.g. 5000 waits up to
        // five seconds.
        val timeout = if (params.timeout <= 0) Long.MAX_VALUE else params.timeout
        // Wait until the billing service reports a connection
        val connected = runCatching {
            withTimeout(timeout.milliseconds) {
                connectionState.first { it }
            }
        }
        // A timeout, or any other exception thrown while waiting, ends the attempt with code 12
        // and releases the flag.
        if (connected.isFailure) {
            return handleFailure(
                ErrorParams(
                    12, params.productId, "Billing service is disconnected"
                )
            )
        }
        val productParams = ProductParams(params.subs, params.productId)
        // The copy cached by the last refresh is preferred. Otherwise a single product is queried
        // and its first result is used, and the query's own response code is reported if nothing
        // comes back.
        val product = loader.getCachedProduct(productParams.productId)
        if (product != null) {
            return launchBillingFlow2(params, product)
        }
        val products = loader.queryProductDetails(listOf(productParams))
        val productDetails = products.productDetailsList?.firstOrNull()
        if (productDetails != null) {
            return launchBillingFlow2(params, productDetails)
        }
        return handleFailure(
            ErrorParams(
                products.billingResult.responseCode,
                params.productId,
                products.billingResult.debugMessage
            )
        )
    }
}
