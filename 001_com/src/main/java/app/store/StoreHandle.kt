package app.store

/**
 * What the native-call object [com.norsalix.green.generalcocossdk.jsb.nativecall.Store] asks of
 * the store module, under the script's names.
 */
interface StoreHandle {
    fun fetchConfig()

    suspend fun purchase(
        productId: String,
        isSubscription: Boolean,
        extraData: String?,
        token: String?,
        sandBox: Boolean,
        timeoutMs: Long,
    )

    suspend fun finishTransaction(productId: String)

    suspend fun requestProducts(model: String, nativePaymentMode: Int)

    fun setAuthToken(token: String)

    fun updateTransactions()
}
