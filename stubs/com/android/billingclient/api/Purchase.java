/* Stand-in for the Play Billing library's Purchase (see BillingClient): made only through its test hook. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final String productId;
    private final long purchaseTime = System.currentTimeMillis();

    Purchase(String productId) {
        this.productId = productId;
    }

    /**
     * Always PURCHASED here; the library's purchases can also be PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /**
     * Built locally from the product id and the creation time, not a token issued by the store.
     */
    public String getPurchaseToken() {
        return "token." + productId + "." + purchaseTime;
    }

    public String getOrderId() {
        return "order." + purchaseTime;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getOriginalJson() {
        return "{\"orderId\":\"" + getOrderId() + "\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":" + purchaseTime + ",\"purchaseToken\":\"" + getPurchaseToken() + "\"}";
    }
}
