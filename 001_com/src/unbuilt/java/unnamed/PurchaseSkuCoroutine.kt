/*
 * Starts a purchase of one product as a resumable coroutine body. On the first run it reads the
 * store wrapper and, if there is none, reports PURCHASE_FAILED to Cocos. With Privonor enabled, it
 * either creates an order from the SKU through the SDK API or opens payment with the promo code,
 * and does not wait for the outcome. Otherwise it hands the purchase to the purchase flow, which
 * may suspend. The launched flag marks that the purchase has started, so the resume after a
 * suspension only rethrows a failed result.
 */
package unnamed

import com.norsalix.green.generalcocossdk.jsb.nativecall.Store
import com.privonor.android.store.entity.request.payment.CreateSkuOrderRequestBody
import com.privonor.android.store.entity.request.payment.CustomParameters
import com.privonor.android.store.entity.request.payment.PaymentOptions
import org.json.JSONObject

class PurchaseSkuCoroutine(
    val productId: String, val isWebFlow: Boolean,
    val productName: String?, val promoCode: String?, val sandboxMode: Boolean,
    val price: Float, completion: Continuation
) : SuspendLambda(2, completion), (CoroutineScope2, Continuation) -> Any? {

    // Set once the purchase has been started; a later resume only checks the result.
    var launched: Boolean = false

    override fun create(value: Any?, completion: Continuation): Continuation {
        return PurchaseSkuCoroutine(productId, isWebFlow, productName, promoCode, sandboxMode, price, completion)
    }

    override fun invoke(p1: CoroutineScope2, p2: Continuation): Any? {
        return (create(p1, p2) as PurchaseSkuCoroutine).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        // On a resume after launchPurchase suspended, only a failed result is rethrown; the method
        // then returns Unit without starting another purchase.
        if (launched) {
            RuntimeHelpers.throwOnFailure(result)
        } else {
            RuntimeHelpers.throwOnFailure(result)
            val wrapper = Store.getWrapper() as StoreWrapper?
            if (wrapper != null) {
                // Set before the call that may suspend, so the next invokeSuspend takes the resume
                // branch.
                launched = true
                val outcome: Any?
                if (wrapper.usePrivonor) {
                    val handler = wrapper.privonorDispatcher.target as PrivonorPaymentHandler
                    // Without a promo code an order is created from the SKU; with one, the handler
                    // opens payment directly. Both paths pass sandboxMode.
                    if (promoCode == null) {
                        // productId and the optional productName go into one JSON object, sent as
                        // the string custom parameter "paymentDetails".
                        val details = JSONObject().put("productId", productId)
                        if (productName != null) {
                            details.put("productName", productName)
                        }
                        val parameters = CustomParameters.Builder()
                            .addParam("paymentDetails", CustomParameters.Value.String(details.toString()))
                            .build()
                        // Currency and language are fixed to "RUB" and "ru" whatever the product.
                        val options = PaymentOptions("RUB", "ru", sandboxMode, customParameters = parameters)
                        val callback = SkuOrderCallback(productId, handler, sandboxMode)
                        val body = CreateSkuOrderRequestBody(1L, options)
                        val sdk = StoreSdkHolder.instance
                            ?: InternalErrors.illegalState("Store SDK not initialized. Call \"XStore.init()\" in MainActivity.onCreate()")
                        (sdk.api as StoreSdkApi).createOrderFromSku(sdk.projectId, productId, body)
                            .enqueue(DispatchingCallback(callback, 21.toByte()))
                    } else {
                        handler.openPayment(promoCode, sandboxMode)
                    }
                    outcome = Unit
                } else {
                    val launchResult = wrapper.purchaseFlow.launchPurchase(
                        PurchaseParams(productId, productName, promoCode, isWebFlow),
                        this
                    )
                    // Any result other than COROUTINE_SUSPENDED becomes Unit. Only a suspension is
                    // passed up, so the caller suspends until the flow resumes this continuation.
                    outcome = if (launchResult !== suspended) Unit else launchResult
                }
                if (outcome === suspended) {
                    return suspended
                }
            } else {
                // With no wrapper the failure is reported at once, and launched stays false.
                StorePurchaseResult.PURCHASE_FAILED.sendResultToCocos(productId, null)
            }
        }
        return Unit
    }
}
