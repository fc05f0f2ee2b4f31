/*
 * Bridges the Play Billing client to the game's JS module layer. Construction builds one client,
 * starts its connection and shares the client with ProductLoader and PurchaseFlow. A
 * MutableStateFlow records whether the client is connected: ConnectionStateListener writes it, and
 * processProductJson and PurchaseFlow read it. Once the client is connected, product JSON is
 * parsed into ProductInfo and fed to the loader's cache. Purchases are launched through
 * PurchaseFlow, owned purchases are re-queried for both product types, and in-app purchases can be
 * consumed by product id.
 */
package app.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.norsalix.green.generalcocossdk.BaseJsbModule
import com.norsalix.green.generalcocossdk.SdkBaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import app.payment.PaymentLog
import app.store.ProductInfo
import kotlin.time.Duration.Companion.milliseconds

class BillingManager(activity: Activity) : BaseJsbModule(activity) {
    /**
     * Acts as both the client's purchase listener and PurchaseFlow's delegate, so updates from any
     * launch reach one handler; it must be declared before billingClient, which reads it during
     * initialization.
     */
    private val purchaseListener = PurchaseResultHandler()

    private companion object {
        // queryPurchases runs one query per entry: subscriptions, then one-time products.
        private val PRODUCT_TYPES = listOf("subs", "inapp")

        private fun reportCountryCode(
            result: BillingResult,
            config: BillingConfig?
        ) {
            // Code 0 means OK; the country is logged only when the call succeeded and returned a
            // config.
            if (result.responseCode == 0 && config != null) {
                val obj = JSONObject()
                obj.put("countryCode", config.countryCode)
                PaymentLog.countryCodeLoaded(obj)
            } else {
                PaymentLog.countryCodeFailed(result.debugMessage)
            }
        }

        private fun onConsumeResponse(
            res: BillingResult,
            purchaseToken: String
        ) {
            // Only failures are logged; a successful consume is silent and the token is ignored.
            if (res.responseCode != 0) {
                SdkBaseActivity.logEventWithSeverity(
                    "failed_to_consume_product",
                    SdkBaseActivity.Severity.Error,
                    JSONObject().put("msg", res.debugMessage)
                )
            }
        }
    }

    /**
     * Stays false until setup succeeds and goes back to false on disconnect.
     */
    private val connectionState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val billingClient: BillingClient = BillingClient.newBuilder(activity)
        .setListener(purchaseListener)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        )
        .build()
    private val billingClientHelper = ProductLoader(billingClient)
    private val purchaseFlow = PurchaseFlow(
        activity = activity,
        loader = billingClientHelper,
        billingClient = billingClient,
        delegate = purchaseListener,
        connectionState = connectionState
    )

    init {
        // The connection starts as soon as the module is constructed; processProductJson copes
        // with it not being ready yet by waiting.
        billingClient.startConnection(ConnectionStateListener(connectionState))
    }

    fun fetchCountryCode() {
        val params = GetBillingConfigParams.newBuilder().build()
        billingClient.getBillingConfigAsync(params) { result: BillingResult, countryCodeResult: BillingConfig? ->
            reportCountryCode(result, countryCodeResult)
        }
    }

    suspend fun launchPurchase(params: PurchaseParams) {
        // 7 is the billing response code for an item that is already owned
        if (purchaseFlow.startPurchase(params) == 7) {
            queryPurchases()
        }
    }

    suspend fun processProductJson(productJson: String?) {
        try {
            // wait until the billing client is connected
            withTimeout(5000L.milliseconds) {
                // first { it } returns at once if already connected, else suspends until true;
                // after 5000 ms the timeout exception is caught and logged, and the product cache
                // is left unchanged.
                connectionState.first { it }
            }
        } catch (e: Exception) {
            PaymentLog.logError(e.toString())
            return
        }
        // A null string, malformed JSON and an empty array all count as a failed parse; e.g. "[]"
        // decodes to an empty list and is rejected below.
        val parse = productJson?.let { jsonStr ->
            withContext(Dispatchers.Default) {
                runCatching {
                    BaseJsbModule.json.decodeFromString<List<ProductInfo>>(jsonStr)
                }.getOrNull()
            }
        }
        if (parse.isNullOrEmpty()) {
            PaymentLog.logError("Failed to parse json")
            return
        }
        billingClientHelper.refreshProductCache(parse)
    }

    fun queryPurchases() {
        // Each type gets its own listener, so subscription and in-app results arrive as two
        // separate callbacks.
        PRODUCT_TYPES.forEach { productType ->
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(productType)
                    .build(), PurchaseUpdateListener()
            )
        }
    }

    suspend fun consumeProduct(productId: String?) {
        // Only one-time products are queried, so subscriptions are never consumed here.
        val params = QueryPurchasesParams.newBuilder()
            .setProductType("inapp")
            .build()
        val wrapper = withContext(Dispatchers.IO) {
            billingClient.queryPurchasesAsync(params)
        }
        if (wrapper.billingResult.responseCode == 0) {
            consumeMatchingPurchase(productId, wrapper.purchasesList)
        } else {
            SdkBaseActivity.logEventWithSeverity(
                "failed_to_consume_product",
                SdkBaseActivity.Severity.Error,
                JSONObject().put("msg", wrapper.billingResult.debugMessage)
            )
        }
    }

    private fun consumeMatchingPurchase(
        productId: String?,
        purchases: List<Purchase>
    ) {
        // Picks the first purchase that lists productId; a null id or no match returns without
        // logging anything.
        val purchase = purchases.firstOrNull {
            it.products.any { product -> product == productId }
        } ?: return
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken).build()
        billingClient.consumeAsync(consumeParams) { result: BillingResult, token: String ->
            onConsumeResponse(result, token)
        }
    }
}
