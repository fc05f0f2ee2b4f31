/*
 * Loads product details through the billing client and keeps the latest results in a map keyed by
 * product id. A refresh queries the given products, replaces the whole map under the mutex, then
 * logs the price data of the returned items as a JSON array. The purchase flow reads single
 * entries from this map, and calls the query method directly when a product is missing.
 */
package app.billing

import app.payment.PaymentLog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsParams.Product
import com.android.billingclient.api.queryProductDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import app.store.ProductInfo as ProductParams

class ProductLoader(
    private val billingClient: BillingClient,
) {
    /**
     * Guards productCache: both the lookup and the clear-and-fill step hold it, so a reader never
     * sees a half-rebuilt map.
     */
    private val mutex = Mutex()
    private val productCache = mutableMapOf<String, ProductDetails>()

    /**
     * Returns null when the product has no one-time purchase offer, so such products are left out
     * of the logged array; priceValue turns micros into units, e.g. 1990000 / 1000000 = 1.99.
     */
    private fun productToJson(product: ProductDetails): JSONObject? {
        val priceDetails = product.oneTimePurchaseOfferDetails ?: return null
        return JSONObject().apply {
            put("id", product.productId)
            put("price", priceDetails.formattedPrice)
            put("currencyCode", priceDetails.priceCurrencyCode)
            put("priceValue", priceDetails.priceAmountMicros / 1_000_000f)
        }
    }

    suspend fun queryProductDetails(products: List<ProductParams>): ProductDetailsResult {
        // A product becomes a subscription query only when subs is true; false or null gives an
        // in-app query.
        val params = products.map {
            Product.newBuilder().setProductId(it.productId)
                .setProductType(if (it.subs == true) ProductType.SUBS else ProductType.INAPP).build()
        }

        return withContext(Dispatchers.IO) {
            val queryParams = QueryProductDetailsParams.newBuilder().setProductList(params).build()
            billingClient.queryProductDetails(queryParams)
        }
    }

    suspend fun getCachedProduct(productId: String): ProductDetails? = mutex.withLock {
        productCache[productId]
    }

    suspend fun refreshProductCache(products: List<ProductParams>) {
        val result = queryProductDetails(products)
        val productDetailsList = result.productDetailsList

        // A failed query only logs the debug message and leaves the previous cache untouched.
        if (productDetailsList == null) {
            PaymentLog.logError(result.billingResult.debugMessage)
            return
        }

        mutex.withLock {
            productCache.clear()
            for (product in productDetailsList) {
                productCache[product.productId] = product
            }
        }

        val productsJson = JSONArray()
        for (jsonObject in productDetailsList.mapNotNull { productToJson(it) }) {
            productsJson.put(jsonObject)
        }
        PaymentLog.logProducts(productsJson)
    }
}
