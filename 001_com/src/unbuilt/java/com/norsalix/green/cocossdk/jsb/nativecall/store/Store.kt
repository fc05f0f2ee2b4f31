/*
 * Exposes static store entry points for the script side, each checking its string arguments for
 * null and then forwarding to the inherited wrapper of type j_2. When a purchase or a product
 * request cannot be forwarded, it is reported through a_2, so the caller still gets a response.
 */
package com.norsalix.green.cocossdk.jsb.nativecall.store

import android.util.Log

import androidx.annotation.Keep

import com.norsalix.green.cocossdk.store.j_2
import com.norsalix.green.generalcocossdk.jsb.nativecall.b_2

import y5.a_2

@Keep
object Store : b_2<j_2>() {

    @JvmStatic
    fun setAuthToken(token: String?) {
        Log.d(this.javaClass.simpleName, "setAuthToken. no interface for this func.")
    }

    @JvmStatic
    fun purchase(productId: String?, force: Boolean, storeGroupId: String?, userId: String?, immediate: Boolean) {
        if (productId != null) {
            (wrapper?.purchase(productId, force, storeGroupId)) ?: run {
                a_2.k(productId, "wrapper is null")
            }
        } else {
            Log.w(this.javaClass.simpleName, "purchase. productId is null.")
            // The literal "null" is passed as the id, so the failure report always carries a
            // non-null string.
            a_2.k("null", "productId is null")
        }
    }

    @JvmStatic
    fun requestProducts(productIds: String?, reloadCache: Int) {
        if (productIds != null) {
            (wrapper?.requestProducts(productIds)) ?: run {
                // Unlike purchase, this failure report carries no ids or message.
                a_2.h()
            }
        } else {
            Log.w(this.javaClass.simpleName, "requestProducts. productIds is null.")
            a_2.h()
        }
    }

    @JvmStatic
    fun finishTransaction(transactionId: String?) {
        if (transactionId != null) {
            wrapper?.finishTransaction(transactionId)
        } else {
            Log.w(this.javaClass.simpleName, "finishTransaction. productId is null.")
        }
    }

    @JvmStatic
    fun updateTransactions() {
        // With no wrapper set, this call is skipped without any log or report.
        wrapper?.updateTransactions()
    }

    @JvmStatic
    fun isRu(): Boolean {
        // Returns false in every case, without consulting the wrapper.
        return false
    }
}
