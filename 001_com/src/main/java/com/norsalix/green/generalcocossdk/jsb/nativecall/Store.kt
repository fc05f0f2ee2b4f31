/*
 * Forwards store operations to the store wrapper inside launch: purchases, transaction updates and
 * finishing, config fetches, the auth token and product requests. Each block fetches the wrapper
 * when it runs and does nothing without one, and no method returns a result to the caller.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import app.store.StoreHandle

object Store : ScopedNativeCall<StoreHandle>() {
    @JvmStatic
    fun purchase(
        productId: String,
        subs: Boolean,
        extraData: String?,
        token: String?,
        sandBox: Boolean,
        timeout: Float
    ) {
        // All six purchase arguments pass through in the same order; timeout as whole milliseconds.
        launch {
            getWrapper()?.purchase(
                productId,
                subs,
                extraData,
                token,
                sandBox,
                timeout.toLong()
            )
        }
    }

    @JvmStatic
    fun updateTransactions() {
        launch { getWrapper()?.updateTransactions() }
    }

    @JvmStatic
    fun finishTransaction(productId: String) {
        launch { getWrapper()?.finishTransaction(productId) }
    }

    @JvmStatic
    fun fetchConfig() {
        launch { getWrapper()?.fetchConfig() }
    }

    @JvmStatic
    fun setAuthToken(authToken: String) {
        launch { getWrapper()?.setAuthToken(authToken) }
    }

    @JvmStatic
    fun requestProducts(productIds: String, storeProjectId: Int) {
        launch { getWrapper()?.requestProducts(productIds, storeProjectId) }
    }
}
