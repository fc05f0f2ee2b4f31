/*
 * Serializable record of a required product id and an optional subs flag.
 */
package unnamed

@SerializableType
data class ProductInfo(
    val subs: Boolean? = null,
    val productId: String,
) {
    companion object {
    }
}
