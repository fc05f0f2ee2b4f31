/*
 * Stand-in for the web-shop payments SDK (renamed com.privonor.* and its de-packaged parts), which is
 * not served as a library. Only the members the app calls; the shop is never reachable here, so
 * every request answers with an error and nothing is ever paid.
 */
package checkout

import android.app.Activity
import android.content.Intent
import android.net.Uri
import auth.PaymentToken
import com.privonor.android.payments.ui.ActivityPaystationBrowserProxy

object PaymentUi {
    fun withActivity(activity: Activity): Builder = Builder(activity)

    class Builder(private val activity: Activity) {
        private var token: PaymentToken? = null
        private var sandbox = false

        fun token(token: PaymentToken): Builder = apply { this.token = token }

        fun sandbox(sandbox: Boolean): Builder = apply { this.sandbox = sandbox }

        /**
         * The checkout screen: the payments screen, which hands the shop's pay page for this token
         * to a browser. No shop answers here (".invalid" names never resolve), so no payment is made.
         */
        fun build(): Intent = Intent("checkout.PaymentUi.CHECKOUT")
            .setClass(activity, ActivityPaystationBrowserProxy::class.java)
            .putExtra("token", token?.value)
            .putExtra("sandbox", sandbox)
            .putExtra("url", Uri.Builder().scheme("https").authority(if (sandbox) "sandbox.shop.invalid" else "shop.invalid")
                .path("pay").appendQueryParameter("token", token?.value).build().toString())
    }

    object ResultHandler {
        /** The stand-in checkout never completes, so a result is never a payment. */
        fun handle(data: Intent?) {
        }
    }
}
