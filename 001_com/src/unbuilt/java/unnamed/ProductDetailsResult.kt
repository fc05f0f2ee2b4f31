/*
 * Pairs a billing outcome with an optional list of product details.
 */
package unnamed

data class ProductDetailsResult(
    val billingResult: BillingOutcome,
    val productDetailsList: List<*>?
)
