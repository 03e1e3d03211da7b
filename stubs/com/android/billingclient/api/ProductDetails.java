/* Stand-in for the Play Billing library's ProductDetails (see BillingClient): one product per queried id. */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    public static final class OneTimePurchaseOfferDetails {
        private OneTimePurchaseOfferDetails() {
        }

        /**
         * The price is fixed here, while the library gives the store's price.
         */
        public String getFormattedPrice() {
            return "$0.99";
        }
    }
}
