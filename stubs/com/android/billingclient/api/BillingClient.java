/*
 * Stand-in for the Play Billing library's BillingClient (com.android.billingclient:billing, not
 * served here). Only the members the app calls. It answers like a store where nothing is paid:
 * connecting and querying products succeed, and every billing flow ends with USER_CANCELED and no
 * purchase, unless a test's own call to setNextPurchaseResult() says how the next flow ends.
 * Callbacks are posted to the main looper, as the real library calls back on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    private static Integer nextResponseCode;
    private static String nextProductId;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test hook: the next launchBillingFlow() ends with this response code; for OK and
     * ITEM_ALREADY_OWNED its purchase list holds one purchased item with this product id.
     * Used once, then flows end with USER_CANCELED again.
     */
    public static void setNextPurchaseResult(int responseCode, String productId) {
        nextResponseCode = responseCode;
        nextProductId = productId;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            list.add(new ProductDetails(product.getProductId()));
        }
        handler.post(() -> responseListener.onProductDetailsResponse(
                new BillingResult(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = nextResponseCode == null ? BillingResponseCode.USER_CANCELED : nextResponseCode;
        List<Purchase> purchases = null;
        if (nextResponseCode != null
                && (code == BillingResponseCode.OK || code == BillingResponseCode.ITEM_ALREADY_OWNED)) {
            purchases = Collections.singletonList(new Purchase(nextProductId));
        }
        nextResponseCode = null;
        nextProductId = null;
        List<Purchase> result = purchases;
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(code), result));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(
                new BillingResult(BillingResponseCode.OK)));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This accepts a missing listener and no enablePendingPurchases() call. The library's
         * build() throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
