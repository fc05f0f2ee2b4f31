/*
 * Holds the inputs of one purchase request passed to PurchaseFlow.startPurchase.
 */
package app.billing

data class PurchaseParams(
    val subs: Boolean,
    val productId: String,
    val extraData: String?,
    val timeout: Long,
)
