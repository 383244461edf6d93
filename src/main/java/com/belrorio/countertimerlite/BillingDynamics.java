/*
 * Declares the billing steps an activity carries out, from connecting through buying to
 * acknowledging and disconnecting. PremiumActivity implements it and sends each client call
 * through executeBillingRequest.
 */
package com.belrorio.countertimerlite;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.List;

/**
 * The billing steps an implementer runs: connect, query products and purchases, buy, acknowledge
 * or consume, and disconnect.
 */
public interface BillingDynamics {
	void initBillingClient();
	void startBillingConnection(Runnable executeOnSuccess);
	/**
	 * Takes a task that needs a live connection. PremiumActivity runs it at once when connected,
	 * or else after a new connection reports OK.
	 */
	void executeBillingRequest(Runnable runnable);
	void getBillingProducts();
	void queryProductDetailsAsync(List<QueryProductDetailsParams.Product> productList);
	void queryPurchases();
	void handlePurchase(Purchase purchase);
	void initiatePurchaseFlow(String productId);
	void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener);
	void consumePurchase(String purchaseToken);
	void endBillingConnection();
}
