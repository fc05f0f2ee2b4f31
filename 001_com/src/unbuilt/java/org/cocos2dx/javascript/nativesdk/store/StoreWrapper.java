/*
 * Connects the app's in-app store requests to callbacks on ReflectionWrapper. requestProducts
 * parses a JSON array of ids and creates a new client through initBilling. Once the client is
 * connected, it queries product details, caches them in productsMap and sends them back as JSON.
 * purchase uses that cache to start a flow or to reconnect and retry. Purchase updates from the
 * listener and from updateTransactions go through handlePurchase, and finishTransaction
 * acknowledges purchases whose sku matches. mBillingClient is null until the first
 * requestProducts, so purchase, finishTransaction and updateTransactions must come after it.
 */
package org.cocos2dx.javascript.nativesdk.store;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.nativesdk.jsb.ReflectionWrapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreWrapper {
    private static StoreWrapper instance;

    private AppActivity activity = null;

    /**
     * Replaced by a new object on each initBilling call. purchase, finishTransaction and
     * queryPurchases dereference it.
     */
    private b_2 mBillingClient = null;

    /**
     * Ids from the most recent requestProducts call, cleared on each call and passed to the
     * details query.
     */
    private final ArrayList<String> productIds = new ArrayList<>();
    /**
     * Keyed by each details object's g(). purchase and handlePurchase look products up here, so an
     * id missing from the last successful query is reported as failed.
     */
    private final HashMap<String, SkuDetails> productsMap = new HashMap<>();
    /**
     * Used by the purchase listener to report a failure when it receives a null list.
     */
    private String requestedProductId;


    public static StoreWrapper getInstance() {
        if (instance == null)
            instance = new StoreWrapper();

        return instance;
    }

    public StoreWrapper() {

    }

    public void init(AppActivity activity) {
        this.activity = activity;
    }

    /**
     * prodIds must be a JSON array of strings, for example ["a","b"]. On a parse error, productIds
     * may hold the ids read so far, requestProductsFail is reported and no client is created.
     */
    public void requestProducts(String prodIds) {
        productIds.clear();

        try {
            JSONArray array = new JSONArray(prodIds);

            for (int i = 0; i < array.length(); i++) {
                productIds.add(array.getString(i));
            }

            initBilling(true, null);

        } catch (JSONException e) {
            System.out.println("Json parse error");
            ReflectionWrapper.getInstance().requestProductsFail();
        }
    }

    /**
     * transactionPurchasing is reported before any check, so a failure always follows a purchasing
     * event for the same id. When b() is 0, initBilling reconnects and its success callback calls
     * purchase again, which reports purchasing a second time.
     */
    public void purchase(String productId) {
        this.requestedProductId = productId;
        SkuDetails map = productsMap.get(productId);


        ReflectionWrapper.getInstance().transactionPurchasing(productId);

        if (map != null) {
            // Connection state: 2 = connected, 0 = disconnected
            if (mBillingClient.b() == 2) {
                e_2 billingFlowParams = e_2.b()
                        .b(map)
                        .a();

                mBillingClient.c(activity, billingFlowParams);
            } else if (mBillingClient.b() == 0) {
                // isRefreshCall is false, so a successful connection re-enters purchase with the
                // same productId.
                initBilling(false, productId);
            } else {
                ReflectionWrapper.getInstance().transactionFailed(productId);
            }
        } else {
            ReflectionWrapper.getInstance().transactionFailed(productId);
        }
    }

    /**
     * transactionId is compared with the sku strings of each purchase, so callers pass a product
     * id. A non-zero result from a() is ignored and nothing is reported.
     */
    public void finishTransaction(String transactionId) {
        mBillingClient.e("inapp", new i() {
            @Override
            public void a(f_2 billingResult, List<Purchase> list) {
                if (billingResult.a() == 0) {
                    finishTransaction(list, transactionId);
                }
            }
        });
    }

    public void updateTransactions() {
        queryPurchases();
    }


    /**
     * isRefreshCall chooses what follows the connection: true leads to querySkuDetails or
     * requestProductsFail, false leads to purchase(productId) or transactionFailed(productId).
     * With false and a null productId, a successful connection does nothing.
     */
    private void initBilling(boolean isRefreshCall, String productId) {
        mBillingClient = b_2.d(activity)
                .c(new j() {
                    @Override
                    public void a(f_2 billingResult, List<Purchase> list) {
                        int responseCode = billingResult.a();

                        // A null list gives no sku to report, so the failure is reported for the
                        // last id passed to purchase.
                        if (list != null) {
                            // Response code: 0 = OK, 1 = user canceled
                            if (responseCode == 0) {
                                for (Purchase purchase : list) {
                                    handlePurchase(purchase);
                                }

                            } else if (responseCode == 1) {
                                for (Purchase purchase : list) {
                                    for (String sku : purchase.e()) {
                                        ReflectionWrapper.getInstance().transactionCancelled(sku);
                                    }
                                }

                            } else {
                                for (Purchase purchase : list) {
                                    for (String sku : purchase.e()) {
                                        ReflectionWrapper.getInstance().transactionFailed(sku);
                                    }
                                }
                            }

                        } else {
                            ReflectionWrapper.getInstance().transactionFailed(requestedProductId);
                        }
                    }
                })
                .b()
                .a();


        mBillingClient.g(new d_2() {
            @Override
            public void a(f_2 billingResult) {
                if (billingResult.a() == 0) {
                    if (isRefreshCall) {
                        querySkuDetails();
                    } else if (productId != null) {
                        purchase(productId);
                    }
                } else {
                    if (isRefreshCall) {
                        ReflectionWrapper.getInstance().requestProductsFail();
                    } else {
                        ReflectionWrapper.getInstance().transactionFailed(productId);
                    }
                }
            }

            // This second callback reports the same failure as a non-zero result in the first one.
            @Override
            public void b() {
                if (isRefreshCall) {
                    ReflectionWrapper.getInstance().requestProductsFail();
                } else {
                    ReflectionWrapper.getInstance().transactionFailed(productId);
                }
            }
        });
    }

    /**
     * Only a result whose a() is 0 is handled. Each purchase then replays its state to the script
     * side through handlePurchase.
     */
    private void queryPurchases() {
        mBillingClient.e("inapp", new i() {
            @Override
            public void a(f_2 billingResult, List<Purchase> list) {
                if (billingResult.a() == 0) {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                }
            }
        });
    }

    private void querySkuDetails() {
        // Requests details for every id in productIds with the "inapp" type.
        k.a_2 skuDetailsParamsBuilder = k.c();
        skuDetailsParamsBuilder.b(productIds).c("inapp");

        mBillingClient.f(skuDetailsParamsBuilder.a(), new l() {
            @Override
            public void a(f_2 billingResult, List<SkuDetails> list) {
                if (billingResult.a() == 0) {
                    // The cache is cleared only on success, so a failed query keeps the previous
                    // products available to purchase.
                    productsMap.clear();

                    JSONArray array = new JSONArray();

                    for (SkuDetails details : list) {
                        productsMap.put(details.g(), details);

                        try {
                            JSONObject json = new JSONObject();

                            json.put("id", details.g());
                            json.put("title", details.h());
                            json.put("price", details.c());
                            json.put("description", details.a());
                            json.put("priceValue", details.e());
                            json.put("currencyCode", details.f());

                            array.put(json);

                        } catch (Exception e) {
                            // The loop goes on after this failure, so productsRequested is still
                            // sent afterwards with the products that serialized.
                            ReflectionWrapper.getInstance().requestProductsFail();
                        }

                    }

                    String jsonStr = array.toString();

                    ReflectionWrapper.getInstance().productsRequested(jsonStr);
                } else {
                    ReflectionWrapper.getInstance().requestProductsFail();
                }
            }
        });
    }

    /**
     * Purchases seen before a successful requestProducts find an empty cache, so case 1 reports
     * them as failed. A purchase-state value other than 0, 1 or 2 reports nothing.
     */
    private void handlePurchase(Purchase purchase) {

        // Purchase state: 1 = purchased, 2 = pending, 0 = unspecified
        switch (purchase.b()) {
            case 1:
                for (String sku : purchase.e()) {
                    SkuDetails map = productsMap.get(sku);

                    if (map != null) {
                        long priceValue = map.e();
                        String currencyCode = map.f();

                        // The last argument is the same purchase.c() that finishTransaction later
                        // puts into the acknowledgement params.
                        ReflectionWrapper.getInstance().transactionPurchased(sku, priceValue, currencyCode, purchase.c());
                    } else {
                        ReflectionWrapper.getInstance().transactionFailed(sku);
                    }
                }
                break;

            case 2:
                for (String sku : purchase.e()) {
                    ReflectionWrapper.getInstance().transactionPurchasing(sku);
                }
                break;

            case 0:
                for (String sku : purchase.e()) {
                    ReflectionWrapper.getInstance().transactionDeferred(sku);
                }
                break;
        }
    }


    /**
     * Each purchase that contains the matching sku gets its own call. The completion callback is
     * empty, so the result of that call is never reported.
     */
    private void finishTransaction(List<Purchase> list, String transactionId) {
        for (Purchase purchase : list) {

            for (String sku : purchase.e()) {
                if (sku.equals(transactionId)) {
                    g acknowledgePurchaseParams = g.b()
                            .b(purchase.c())
                            .a();

                    mBillingClient.a(acknowledgePurchaseParams, new h() {
                        @Override
                        public void a(f_2 billingResult, String s) {

                        }
                    });
                }
            }
        }
    }

}
