/*
 * Exposes store calls to native script code: init makes a_2 build the f wrapper from an Activity,
 * and each static call runs inside launch against wrapper.
 */
package com.norsalix.green.cocossdk.jsb.nativecall

import android.app.Activity

import androidx.annotation.Keep

import com.norsalix.green.generalcocossdk.jsb.nativecall.a_2

import s2.f

import z2.h_2

@Keep
object Store : a_2<f>("Store") {

    fun init(activity: Activity): f {
        return super.init(WrapperFactory(activity))
    }

    /**
     * Captures the Activity so that f is built only when a_2 invokes this factory.
     */
    private class WrapperFactory(private val activity: Activity) : () -> f {
        override fun invoke(): f {
            return f(activity)
        }
    }

    @JvmStatic
    fun isRu(): Boolean {
        return false
    }

    @JvmStatic
    fun setAuthToken(token: String?) {}

    @JvmStatic
    fun requestProducts(productIds: String, mode: Int) {
        launch {
            // If wrapper is null or v yields null, h_2.b.g() runs instead; purchase uses the same
            // fallback with h_2.b.k.
            wrapper?.v(productIds) ?: h_2.b.g()
        }
    }

    @JvmStatic
    fun purchase(productId: String, isConsumable: Boolean, accountId: String?, token: String?, isTest: Boolean) {
        launch {
            wrapper?.t(productId, isConsumable, accountId) ?: h_2.b.k(productId)
        }
    }

    @JvmStatic
    fun finishTransaction(productId: String) {
        launch {
            wrapper?.q(productId)
        }
    }

    @JvmStatic
    fun updateTransactions() {
        launch {
            wrapper?.x()
        }
    }
}
