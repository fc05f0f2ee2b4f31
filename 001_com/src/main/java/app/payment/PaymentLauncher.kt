/*
 * Opens checkout for a product. With an existing token it starts the payment UI directly. Without
 * one it first creates an order through XsollaStore, and that order's callback opens the UI with
 * the token it gets back. The host activity must forward its onActivityResult here, because only
 * then does the checkout result reach PaymentUi.ResultHandler.
 */
package app.payment

import android.app.Activity
import android.content.Intent
import com.privonor.android.store.entity.request.payment.CustomParameters
import com.privonor.android.store.entity.request.payment.PaymentOptions
import com.privonor.android.store.entity.response.payment.CreateOrderResponse
import checkout.PaymentUi
import auth.PaymentToken
import store.XsollaStore
import callbacks.OrderCallback
import org.json.JSONObject

class PaymentLauncher(private val activity: Activity) {

    /**
     * Packs the product into one JSON string under "paymentDetails", such as {"productId":"gems"}.
     * It adds productName only when that name is non-null.
     */
    private fun buildCustomParameters(productId: String, productName: String?): CustomParameters =
        CustomParameters.Builder()
            .addParam(
                "paymentDetails",
                CustomParameters.Value.String(
                    JSONObject()
                        .put("productId", productId)
                        .apply { productName?.let { put("productName", productName) } }
                        .toString(),
                ),
            )
            .build()

    private fun requestOrder(isSandbox: Boolean, productId: String, productName: String?) {
        // The currency and language are fixed to RUB and ru whatever the product is.
        val paymentOptions = PaymentOptions(
            "RUB",
            "ru",
            isSandbox,
            customParameters = buildCustomParameters(productId, productName),
        )
        XsollaStore.createOrder(
            OrderResponseHandler(productId, this, isSandbox),
            productId,
            paymentOptions,
        )
    }

    /**
     * Keeps productId for error logging and keeps isSandbox so that checkout opens in the same
     * mode the order was created in.
     */
    private class OrderResponseHandler(
        private val productId: String,
        private val launcher: PaymentLauncher,
        private val isSandbox: Boolean,
    ) : OrderCallback {

        override fun onError(cause: Throwable?, message: String?) {
            // Only the message is logged, and the cause is dropped.
            PaymentLog.logOrderError(productId, message)
        }

        override fun onSuccess(orderResponse: CreateOrderResponse) {
            launcher.startPaymentActivity(orderResponse.token, isSandbox)
        }
    }

    private fun startPaymentActivity(token: String, isSandbox: Boolean) {
        val intent = PaymentUi
            .withActivity(activity)
            .token(PaymentToken(token))
            .sandbox(isSandbox)
            .build()

        // The checkout result comes back later through the activity's onActivityResult under this
        // request code.
        activity.startActivityForResult(intent, PAYMENT_REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, data: Intent?) {
        // Results for other request codes are ignored, so the host can forward every result here.
        if (requestCode == PAYMENT_REQUEST_CODE) {
            PaymentUi.ResultHandler.handle(data)
        }
    }

    fun pay(existingToken: String?, isSandbox: Boolean, productId: String, productName: String?) {
        if (existingToken == null) {
            // No token — create order first, then open checkout.
            requestOrder(isSandbox, productId, productName)
        } else {
            startPaymentActivity(existingToken, isSandbox)
        }
    }

    companion object {
        private const val PAYMENT_REQUEST_CODE = 34531
    }
}
