package com.android.billingclient.api;

/**
 * Test-only: puts a purchase on the billing stand-in's account, the one way a user becomes paid.
 */
public class PaidAccount {

    public static Purchase add(String productId, int purchaseState) {
        Purchase purchase = new Purchase(productId, BillingClient.ProductType.INAPP, purchaseState, "token-" + productId);
        BillingClient.purchases.add(purchase);
        return purchase;
    }

    public static void clear() {
        BillingClient.purchases.clear();
    }
}
