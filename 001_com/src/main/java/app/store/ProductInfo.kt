/*
 * Serializable product entry holding a product ID and an optional subscription flag that defaults
 * to null.
 */
package app.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.norsalix.green.generalcocossdk.store.ProductInfo")
data class ProductInfo(
    val subs: Boolean? = null,
    val productId: String
)
