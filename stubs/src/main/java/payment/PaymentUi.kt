/*
 * Stand-in for the web-shop payments SDK (renamed com.privonor.* and its de-packaged parts), which is
 * not served as a library: the result its payments screen returns. Only the members the app calls.
 */
package payment

import java.io.Serializable

object PaymentUi {
    enum class Status { COMPLETED, CANCELLED }

    data class Result(val status: Status, val invoiceId: String?) : Serializable
}
