/*
 * Holds an error's numeric code, affected product id and description.
 */
package app.billing

data class ErrorParams(
    val code: Int,
    val productId: String,
    val desc: String
)
