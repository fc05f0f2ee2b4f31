/*
 * Initializes store access for a given code and id. Without a Store wrapper, it only logs and
 * returns. A storeId of -1 passes loading to the wrapper's delegate. Any other id builds a REST
 * client with an interceptor, saves it in StoreClient.current, and requests products
 * asynchronously, with results going to a ProductsHandler.
 */
package unnamed

import com.norsalix.green.generalcocossdk.jsb.nativecall.Store
import java.util.Objects
import okhttp3.OkHttpClient
import org.json.JSONArray
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

suspend fun storeInitCoroutine(storeCode: String,
                               storeId: Int
) {
    val wrapper = Store.wrapper as StoreWrapper?

    if (wrapper == null) {
        StoreLogs.logger.log("Wrapper is null")
            return
    }

    // An id of -1 selects the delegate path, and the choice is kept on the wrapper.
    wrapper.privonorEnabled = storeId != -1

    if (wrapper.privonorEnabled) {
        val auth = RequestInterceptor(null, 1)

        val client = OkHttpClient().newBuilder()
        client.addInterceptor(auth)

        val retrofit = Retrofit.Builder()
            .baseUrl("https://store.privonor.com")
            .client(client.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(StoreApi::class.java)

        StoreClient.current = StoreClient(storeId, Objects.requireNonNull(retrofit), 11)

        // ids starts empty and is handed to the handler that receives the product response.
        val ids = JSONArray()
        val callback = ProductsHandler(0, ids)

        val current = StoreClient.current
        // Requests up to 50 products from offset 0; enqueue returns at once and the response
        // arrives later through the callback adapter.
        if (current != null) {
            (current.service as StoreApi).getProducts(
                current.projectId, 50, 0, "ru", EmptyItems.INSTANCE, "RU"
            ).enqueue(CallbackAdapter(callback, 14))
        } else {
            throw IllegalStateException("Store SDK not initialized. Call \"XStore.init()\" in MainActivity.onCreate()")
        }
    } else {
        wrapper.delegate.load(storeCode)
    }
}
