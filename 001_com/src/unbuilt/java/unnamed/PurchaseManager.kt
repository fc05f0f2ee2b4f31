/*
 * Wraps a billing client for one activity: the constructor builds the client, a product query and
 * a purchase launcher, and keeps the shared isConnected flow updated from the client's connection
 * state. Suspend callers wait on that flow before querying product details, and purchase results
 * the launcher reports as 7 trigger a fresh query of owned purchases. Purchases are queried as
 * both subscriptions and in-app products, and an in-app purchase can be consumed by product id.
 */
package unnamed

import android.app.Activity
import com.google.android.gms.internal.play_billing.zzbw
import com.google.android.gms.internal.play_billing.zzjd
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class PurchaseManager(activity: Activity) : ActivityHelper(activity) {
    val isConnected = MutableStateFlow(false)
    val billingClient: BillingClientImpl
    val productQuery: ProductQuery
    val purchaseLauncher: PurchaseLauncher

    companion object {
        /**
         * queryPurchases issues one query per entry, in this order.
         */
        val PRODUCT_TYPES = listOf("subs", "inapp")
    }

    init {
        val listener = PurchaseUpdateListener()
        val builder = BillingClientBuilder(activity)
        builder.listener = listener
        builder.pendingPurchases = PendingPurchasesConfig(7.toByte())
        builder.pendingPurchasesEnabled = true
        if (builder.listener == null) {
            ErrorReporter.fail("Please provide a valid listener for purchases updates.")
        }
        if (builder.pendingPurchases == null) {
            ErrorReporter.fail("Pending purchases for one-time products must be supported.")
        }
        val pendingPurchases = builder.pendingPurchases
        this.billingClient = if (builder.listener != null) {
            val updateListener = builder.listener
            // The builder decides which client class is built; both receive the same
            // pending-purchase config, activity and builder.
            if (builder.useExtendedClient()) {
                ExtendedBillingClient(pendingPurchases, activity, updateListener, builder)
            } else {
                BillingClientImpl(pendingPurchases, activity, updateListener, builder)
            }
        } else {
            if (builder.useExtendedClient()) {
                ExtendedBillingClient(pendingPurchases, activity, builder)
            } else {
                BillingClientImpl(pendingPurchases, activity, builder)
            }
        }
        this.productQuery = ProductQuery(this.billingClient)
        // The launcher gets the same listener and isConnected flow that are handed to the client,
        // so it sees the same purchase updates and connection state.
        this.purchaseLauncher = PurchaseLauncher(
            activity,
            this.productQuery,
            this.billingClient,
            listener,
            this.isConnected
        )
        // Connection changes from the client are written into isConnected through this callback,
        // which is the flow queryProductDetails waits on.
        this.billingClient.addStateListener(ConnectionStateCallback(this.isConnected, 13.toByte()))
    }

    suspend fun queryProductDetails(productId: String) {
        try {
            // Waits at most 5000 ms for isConnected to become true; a timeout or other failure is
            // logged and ends the call without querying.
            withTimeout(5000L.toDuration(DurationUnit.MILLISECONDS)) {
                isConnected.first { it }
            }
        } catch (e: Exception) {
            Logs.logger.error(e.toString())
            return
        }

        val details = try {
            // The list always holds exactly the given id, so fetchDetails receives a single
            // product.
            withContext(CoroutineDispatchers.io) {
                listOf(productId)
            }
        } catch (t: Throwable) {
            Logs.logger.error(t.toString())
            return
        }

        if (details.isEmpty()) {
            Logs.logger.error("Products list is empty")
        } else {
            this.productQuery.fetchDetails(details)
        }
    }

    suspend fun processPurchaseResult(result: PurchaseUpdateResult) {
        when (this.purchaseLauncher.process(result)) {
            // A launcher result of 7 re-queries owned purchases; every other result is ignored.
            7 -> this.queryPurchases()
            else -> {}
        }
    }

    fun queryPurchases() {
        PRODUCT_TYPES.forEach { productType ->
            if (productType == null) {
                ErrorReporter.fail("Product type must be set")
                return
            }
            val responseListener = PurchasesResultHolder()
            val client = this.billingClient
            // Each type gets its own result holder and a task with a 30000 ms timeout; when
            // executeAsync returns null, the failure is logged and delivered to that holder at
            // once.
            if (BillingClientImpl.executeAsync(
                    QueryPurchasesTask(client, responseListener, productType),
                    30000L,
                    ClientCallbackTask(client, responseListener, 1.toByte()),
                    client.callbackHandler(),
                    client.executorService()
                ) == null
            ) {
                val billingResult = client.failedResult()
                client.logFailure(9, billingResult, zzjd.MISSING_RESULT_FROM_EXECUTE_ASYNC)
                responseListener.onPurchasesResponse(billingResult, zzbw.zzk())
            }
        }
    }

    suspend fun consumePurchase(productId: String) {
        val queryParams = BillingParams(7.toByte())
        queryParams.value = "inapp"
        val query = PurchaseQuery(queryParams)
        // The query runs on the main dispatcher and this call suspends until its result arrives.
        val result = withContext(DispatcherHolder.main) {
            billingClient.queryPurchases(query)
        }

        if (result.billingResult.responseCode == 0) {
            // Only the first purchase whose a() contains the id is consumed; with no match,
            // nothing happens.
            result.purchases.firstOrNull { it.a().contains(productId) }
                ?.let {
                    val json = it.c
                    // The token is read from "token" and, when that key is missing, from
                    // "purchaseToken".
                    val token = json.optString(
                        "token",
                        json.optString("purchaseToken")
                    )
                    if (token == null) {
                        ErrorReporter.fail("Purchase token must be set")
                        return
                    }
                    val parameters = BillingParams(2.toByte())
                    parameters.value = token
                    this.billingClient.consume(parameters, ConsumeCallback(8.toByte()))
                }
        } else {
            // A non-zero response code skips consumption and logs an analytics event carrying the
            // billing debug message.
            AnalyticsLogger.logEvent(
                "failed_to_consume_product",
                LogLevel.Error,
                JSONObject().put("msg", result.billingResult.debugMessage)
            )
        }
    }
}
