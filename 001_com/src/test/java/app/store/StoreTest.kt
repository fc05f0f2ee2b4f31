package app.store

import android.app.Activity
import app.billing.BillingManager
import app.billing.ConnectionStateListener
import app.billing.PurchaseResultHandler
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.norsalix.green.generalcocossdk.jsb.nativecall.Store
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Host
import stubs.StandInServer

/** The store jobs from the script; Play Billing has no billing service here, the web shop pays nothing. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val products = """[{"productId":"gems_100","subs":false},{"productId":"vip","subs":true}]"""

    private lateinit var host: Host

    /** Ending the activity at once stops its watchdog thread and uploaders before the next test. */
    @After
    fun destroy() {
        if (::host.isInitialized) host.finish()
    }

    private fun launch(): Host {
        StandInServer.take()
        host = Host().launch()
        host.scripts()
        return host
    }

    private fun Host.storeScripts() = scripts().filter { it.startsWith("nsdk.store.") }

    private fun billingManager(): BillingManager = field(Store.getWrapper()!!, "billingManager")

    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    private fun Host.logsContain(text: String): Boolean {
        passTime(6000)
        return StandInServer.take("/logs").any { text in it.body }
    }

    @Test
    fun playCatalogueConfigRestoreWithoutBillingService() {
        val host = launch()

        Store.fetchConfig()
        host.settle()
        assertEquals(listOf("nsdk.store.fetchConfigFailed(\"Service connection is disconnected.\")"), host.storeScripts())

        // The catalogue waits 5 s for the billing connection, then reports the timeout.
        Store.requestProducts(products, -1)
        host.passTime(4700)
        assertEquals(emptyList<String>(), host.storeScripts())
        host.passTime(500)
        assertEquals(
            listOf("nsdk.store.requestProductsFail(\"kotlinx.coroutines.TimeoutCancellationException: Timed out waiting for 5000 ms\")"),
            host.storeScripts()
        )

        // Restore: both queries answer "disconnected", which is dropped.
        Store.updateTransactions()
        host.settle()
        assertEquals(emptyList<String>(), host.storeScripts())

        // Once connected, a product list that is not JSON is refused.
        ConnectionStateListener(field<MutableStateFlow<Boolean>>(billingManager(), "connectionState"))
            .onBillingSetupFinished(result(BillingResponseCode.OK))
        Store.requestProducts("not json", -1)
        host.settle()
        assertEquals(listOf("nsdk.store.requestProductsFail(\"Failed to parse json\")"), host.storeScripts())
    }

    @Test
    fun playPurchaseTimesOutAndRunsOneAtATime() {
        val host = launch()

        Store.purchase("gems_100", false, "account-1", null, false, 1000f)
        Store.purchase("vip", true, "account-1", null, false, 100f)
        host.passTime(800)
        assertEquals(emptyList<String>(), host.storeScripts())
        host.passTime(400)
        // The second purchase was refused while the first waited; only the first reports.
        assertEquals(listOf("nsdk.store.transactionFailed(\"gems_100\",\"response code is 12\")"), host.storeScripts())
        assertTrue(host.logsContain("transaction_failed"))

        Store.purchase("vip", true, "account-1", null, false, 100f)
        host.passTime(300)
        assertEquals(listOf("nsdk.store.transactionFailed(\"vip\",\"response code is 12\")"), host.storeScripts())
    }

    @Test
    fun paidPurchaseReachesScriptAndIsConsumedOnlyOnFinishTransaction() {
        val host = launch()
        val handler: PurchaseResultHandler = field(billingManager(), "purchaseListener")

        val paid = Purchase(
            """{"orderId":"GPA.1","packageName":"puzzle.merge.hotel.empire","productId":"gems_100","purchaseTime":1,"purchaseState":0,"purchaseToken":"token-1","obfuscatedAccountId":"account-1"}""",
            "signature"
        )
        val pending = Purchase(
            """{"orderId":"GPA.2","packageName":"puzzle.merge.hotel.empire","productId":"coins_50","purchaseTime":2,"purchaseState":4,"purchaseToken":"token-2"}""",
            "signature"
        )
        handler.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(paid, pending))
        host.settle()
        assertEquals(
            listOf(
                "nsdk.store.transactionPurchased(\"gems_100\",\"token-1\",\"account-1\")",
                "nsdk.store.transactionPurchasing(\"coins_50\")"
            ),
            host.storeScripts()
        )
        assertFalse(host.logsContain("failed_to_consume_product"))

        // finishTransaction consumes; without a billing service its purchase query fails and is logged.
        Store.finishTransaction("gems_100")
        host.settle()
        assertEquals(emptyList<String>(), host.storeScripts())
        assertTrue(host.logsContain("failed_to_consume_product"))
    }

    @Test
    fun webShopAnswersUnpaid() {
        val host = launch()

        Store.requestProducts("", 12345)
        host.settle()
        assertEquals(listOf("nsdk.store.requestProductsFail(\"Web shop is not reachable\")"), host.storeScripts())

        // Without a payment token an order is requested first; the shop answers with an error.
        Store.purchase("gems_100", false, "100 gems", null, true, 0f)
        host.settle()
        assertEquals(listOf("nsdk.store.transactionFailed(\"gems_100\",\"Web shop is not reachable\")"), host.storeScripts())

        Store.updateTransactions()
        Store.finishTransaction("gems_100")
        host.settle()
        assertEquals(emptyList<String>(), host.storeScripts())
    }

    @Test
    fun webShopCheckoutOpensPaymentsScreenThatComesBackCancelled() {
        val host = launch()
        Store.requestProducts("", 12345)
        host.settle()

        // With a payment token the checkout opens at once: the payments screen, which hands the
        // pay page for that token to the browser.
        Store.purchase("gems_100", false, "100 gems", "payment-token", true, 0f)
        host.settle()
        val checkout = shadowOf(host.activity).nextStartedActivityForResult
        assertEquals(34531, checkout.requestCode)
        host.open(checkout.intent)
        val browser = shadowOf(host.activity).nextStartedActivityForResult.intent
        assertEquals(checkout.intent.getStringExtra("url"), browser.dataString)
        assertEquals("payment-token", browser.data?.getQueryParameter("token"))

        // The user comes back from the browser unpaid: the screen finishes cancelled and its result
        // reaches the app.
        host.screen!!.pause().resume()
        assertEquals(Activity.RESULT_CANCELED, host.closeFinished()?.let { shadowOf(it).resultCode })
    }
}
