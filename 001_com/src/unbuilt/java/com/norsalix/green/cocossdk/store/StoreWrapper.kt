/*
 * Connects native store calls to the client held in billingClient, which initStore must create
 * first; until then every public method only logs a warning, and purchase and requestProducts also
 * make a p7.a_2.b call. Each public method passes the client to a private overload of the same
 * name. Those overloads chain asynchronous client callbacks, so results travel through lambdas and
 * the a_2(), c_2() and d_2 objects rather than through return values. requestProducts turns a JSON
 * list of entries with productId and subs into a product query, connecting first when needed.
 * purchase queries one product and launches the flow on the UI thread.
 */
package com.norsalix.green.cocossdk.store

import android.util.Log

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.b_2
import com.android.billingclient.api.e_2
import com.android.billingclient.api.f_2
import com.android.billingclient.api.g_2
import com.norsalix.green.cocossdk.jsb.nativecall.store.Store
import com.norsalix.green.generalcocossdk.watchdog.WatchDogWrapper

import org.json.JSONArray
import org.json.JSONObject

import v0.j_2

open class StoreWrapper : WatchDogWrapper() {

    /**
     * Stays null until initStore runs; every public entry point checks it before doing any work.
     */
    private var billingClient: b_2? = null
    /**
     * Created once with the activity, given to the client builder in initStore, and handed each
     * product id just before a purchase flow launches.
     */
    private val purchasesUpdatedDelegate = d_2()

    /**
     * Builds one query item per entry, typed "subs" when its subs flag is true and "inapp"
     * otherwise. For example, {productId:"x", subs:false} becomes ("x", "inapp"). It relies on
     * jsonArrToList having checked both keys, since the getters throw when a key is missing.
     */
    private fun fetchProducts(client: b_2, list: List<JSONObject>) {

        val productList = list.map {

            val type = if (it.getBoolean("subs")) "subs" else "inapp"
            g_2.b_2.a().b(it.getString("productId")).c(type).a()

        }
        val params = g_2.a().b(productList).a()
        client.e(params, a_2())
    }

    /**
     * Keeps input order; a bad element throws, is printed and dropped, so an empty or fully
     * invalid array yields an empty list rather than an error.
     */
    private fun jsonArrToList(array: JSONArray): List<JSONObject> {

        val list = ArrayList<JSONObject>()
        for (i in 0 until array.length()) {
            try {
                val obj = array.getJSONObject(i)
                // Both fields are required; entries without them are skipped
                obj.getBoolean("subs")
                obj.getString("productId")
                list.add(obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return list
    }

    /**
     * Fetching waits for the setup callback, which passes the same list on only for code 0.
     */
    private fun startConnection(client: b_2, products: List<JSONObject>) {

        client.g(object : v0.b_2 {

            override fun a(result: e_2) {
                // 0 = BillingResponseCode.OK
                if (result.a() == 0)
                    fetchProducts(client, products)
                else {
                    val msg = "onBillingSetupFinished. BillingResponseCode is not OK: ${result.a()}"
                    Log.w(javaClass.simpleName, msg)
                    p7.a_2.b.h()
                }
            }

            // No reconnect is tried here; requestProducts calls startConnection whenever
            // client.b() returns false.
            override fun onBillingServiceDisconnected() {
                Log.d(javaClass.simpleName, "onBillingServiceDisconnected. Nothing to do.")
            }
        })
    }


    fun finishTransaction(productId: String) {

        billingClient?.let { finishTransaction(it, productId) } ?: Log.w(javaClass.simpleName, "Billing client is null. Call init() first.")
    }

    /**
     * Store.init gets this activity before the client is built and stored; calling this again
     * replaces the earlier client.
     */
    protected fun initStore() {

        Store.init(this)
        billingClient = b_2.d(this)
                                .c(purchasesUpdatedDelegate)
                                .b()
                                .a()
    }

    /**
     * Exactly one of p7.a_2.b.m or p7.a_2.b.k gets the id here, depending on whether a client
     * exists.
     */
    fun purchase(productId: String, isSubs: Boolean, obfuscatedAccountId: String?) {

        billingClient?.let {
            p7.a_2.b.m(productId)
            purchase(it, isSubs, productId, obfuscatedAccountId)
        } ?: run {
            Log.w(javaClass.simpleName, "Billing client is null. Call init() first.")
            p7.a_2.b.k(productId)
        }
    }

    /**
     * productIds is text whose non-null result from the utils a_2.a.c call is passed to
     * jsonArrToList as the array.
     */
    fun requestProducts(productIds: String) {

        billingClient?.let { requestProducts(it, productIds) } ?: run {
            Log.w(javaClass.simpleName, "Billing client is null. Call init() first.")
            p7.a_2.b.h()
        }
    }

    fun updateTransactions() {

        billingClient?.let { updateTransactions(it) } ?: Log.w(javaClass.simpleName, "Billing client is null. Call init() first.")
    }

    /**
     * Uses the "inapp" type, then passes the callback's result and list to the overload that
     * checks the response code.
     */
    private fun finishTransaction(client: b_2, productId: String) {

        val params = j_2.a().b("inapp").a()
        client.f(params, { result, list -> finishTransaction(client, productId, list, result) })
    }

    /**
     * Same "inapp" query as finishTransaction, but the results go to a new c_2() instance;
     * purchase calls this on code 7.
     */
    private fun updateTransactions(client: b_2) {

        val params = j_2.a().b("inapp").a()
        client.f(params, c_2())
    }

    /**
     * A null parse result calls p7.a_2.b.h(), but an empty parsed list still goes on to the fetch
     * or connection step.
     */
    private fun requestProducts(client: b_2, productIds: String) {

        runOnUiThread {
            com.norsalix.green.generalcocossdk.utils.a_2.a.c(productIds)?.let {
                val list = jsonArrToList(it)
                if (client.b())
                    fetchProducts(client, list)
                else
                    startConnection(client, list)
            } ?: p7.a_2.b.h()
        }
    }

    private fun finishTransaction(client: b_2, productId: String, list: MutableList<Purchase>, result: e_2) {

        // 0 = BillingResponseCode.OK
        if (result.a() == 0)
            finishTransaction(client, productId, list)
        else
            Log.w(javaClass.simpleName, "finishTransaction. BillingResponseCode is not OK: ${result.a()}")
    }

    /**
     * Picks the first purchase whose c() list holds productId: with purchases A:[x] and B:[x, y],
     * "y" picks B and "x" picks A. The consume callback ignores its result.
     */
    private fun finishTransaction(client: b_2, productId: String, list: MutableList<Purchase>) {

        val purchase = list.find { p -> p.c().find { it == productId } != null }
        purchase?.let {
            val consumeParams = v0.c_2.b().b(it.e()).a()
            client.a(consumeParams, { _, _ -> })
        } ?: Log.w(javaClass.simpleName, "finishTransaction. Can not find a transaction to consume with passed productId: $productId.")
    }

    /**
     * An OK code with an empty details list still calls p7.a_2.b.k; with several entries only the
     * first is used.
     */
    private fun purchase(client: b_2, productId: String, obfuscatedAccountId: String?, result: e_2, list: List<f_2>) {

        // 0 = BillingResponseCode.OK
        if (result.a() == 0 && !list.isEmpty())
            purchase(client, list.first(), productId, obfuscatedAccountId)
        else
            p7.a_2.b.k(productId)
    }

    /**
     * Queries only the requested id, typed by isSubs, and carries productId and the account id
     * into the callback unchanged.
     */
    private fun purchase(client: b_2, isSubs: Boolean, productId: String, obfuscatedAccountId: String?) {

        val productDetailList = listOf(
            g_2.b_2.a().b(productId).c(if (isSubs) "subs" else "inapp").a()
        )
        val params = g_2.a().b(productDetailList).a()
        client.e(params, { result, details -> purchase(client, productId, obfuscatedAccountId, result, details) })
    }

    /**
     * purchasesUpdatedDelegate.e runs before launch, so it runs even if the launch fails; the
     * account id is set only when non-null.
     */
    private fun purchase(client: b_2, productDetails: f_2, productId: String, obfuscatedAccountId: String?) {

        purchasesUpdatedDelegate.e(productId)
        val productDetailsParamsList = listOf(
            com.android.billingclient.api.d_2.b_2.a().b(productDetails).a()
        )

        val billingFlowParams = com.android.billingclient.api.d_2.a().c(productDetailsParamsList)
        obfuscatedAccountId?.let { billingFlowParams.b(it) }

        // The launch takes this activity and runs on the UI thread; code 7 leads to
        // updateTransactions instead of a failure call.
        runOnUiThread {
            val response = client.c(this@StoreWrapper, billingFlowParams.a())
            // 7 = BillingResponseCode.ITEM_ALREADY_OWNED
            if (response.a() == 7)
                updateTransactions(client)
        }
    }
}
