/*
 * Shows a premium offer and buys the premium in-app product through the Play Billing client.
 * onCreate fills the texts from the intent extras, wires the buy button and builds the client. A
 * buy click queries product details and launches a billing flow for what comes back. The client
 * then reports results to onPurchasesUpdated, which hands each purchase to handlePurchase.
 * Requests go through executeBillingRequest, which reconnects when the flag kept by the connection
 * listener says the service is down, and onDestroy ends the connection.
 */
package com.belrorio.countertimerlite;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.belrorio.countertimerlite.util.Constants;
import com.belrorio.countertimerlite.util.Globals;

import java.util.Collections;
import java.util.List;

/**
 * Shows the title and message it is started with and sells the premium product.
 */
public class PremiumActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingDynamics, ActivityDynamics {
    public static final String TAG = "PremiumActivity";
    /**
     * Holds this activity, used inside the anonymous listeners as the context and as the activity
     * that launches the billing flow.
     */
    private Activity activity;
    /**
     * Set true only when setup returns OK and set false when the service disconnects.
     * executeBillingRequest reads it to choose between running a request at once and reconnecting
     * first.
     */
    private boolean mIsBillingServiceConnected;
    /**
     * Built in initBillingClient and set to null by endBillingConnection once the connection is
     * ended.
     */
    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        activity = this;

        Bundle extras = getIntent().getExtras();
        // Without extras, the title and message keep whatever text the layout gives them.
        if (extras != null) {
            ((TextView) findViewById(R.id.tPremiumTitle)).setText(extras.getString("PREMIUM_TITLE"));
            ((TextView) findViewById(R.id.tPremiumMessage)).setText(extras.getString("PREMIUM_MESSAGE"));
        }
        findViewById(R.id.bBuyPremium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This click is the only path in this class that starts a purchase.
                initiatePurchaseFlow(Constants.ITEM_SKU_PREMIUM);
            }
        });

        initBillingClient();
    }

    @Override
    public void initBillingClient() {
        // Pending purchases are enabled and this activity is the listener, so purchase results
        // arrive in onPurchasesUpdated.
        mBillingClient = BillingClient
                .newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Connects with no follow-up task, so if setup succeeds, later requests find the flag
        // already set.
        startBillingConnection(null);
    }

    @Override
    public void startBillingConnection(Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any other response code leaves the flag false and does not run executeOnSuccess,
                // so a task queued through executeBillingRequest runs only after a successful
                // setup.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsBillingServiceConnected = true;

                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeBillingRequest start a new connection
                // instead of calling the disconnected client.
                mIsBillingServiceConnected = false;
            }
        });
    }

    @Override
    public void executeBillingRequest(Runnable runnable) {
        // Example: after a disconnect the flag is false, so an acknowledge task goes to
        // startBillingConnection and runs from onBillingSetupFinished once the result is OK.
        if (mIsBillingServiceConnected) {
            runnable.run();
        } else {
            startBillingConnection(runnable);
        }
    }

    @Override
    public void getBillingProducts() {
    }

    /**
     * Launches the billing flow for each product whose details come back.
     */
    @Override
    public void queryProductDetailsAsync(List<QueryProductDetailsParams.Product> productList) {
        executeBillingRequest(new Runnable() {
            @Override
            public void run() {
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();

                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // A non-OK result launches nothing. With OK, one billing flow is launched
                        // per returned product, so the single product queried by
                        // initiatePurchaseFlow gives at most one flow.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (ProductDetails productDetails : productDetailsList) {
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(Collections.singletonList(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build()))
                                        .build();
                                // The purchase outcome does not come back here; it arrives through
                                // the listener set in initBillingClient.
                                mBillingClient.launchBillingFlow(activity, billingFlowParams);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void queryPurchases() {
    }

    @Override
    public void handlePurchase(Purchase purchase) {
        // Only a purchase that contains the premium product and is in the PURCHASED state counts.
        // A PENDING one changes nothing here.
        if (purchase.getProducts().contains(Constants.ITEM_SKU_PREMIUM)
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // The flag is saved as a boolean true in the in-app preferences file before any
            // acknowledgement, so it is set whatever the acknowledgement result.
            Globals.savePreferences(Constants.ITEM_SKU_PREMIUM, true, Constants.INAPP_XML_FILENAME, activity);

            // Already acknowledged purchases skip the request. For the others, the response code
            // is only logged and nothing acts on it.
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase.getPurchaseToken(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.d(TAG, "Acknowledged. Response code: " + billingResult.getResponseCode());
                    }
                });
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Any other code, or a null list, leaves everything unchanged. Each purchase in an OK list
        // goes to handlePurchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
    }

    @Override
    public void initiatePurchaseFlow(String productId) {
        // Builds a one-item INAPP product query; everything after this call is asynchronous.
        queryProductDetailsAsync(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()));
    }

    @Override
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
        // Goes through executeBillingRequest, so the acknowledgement waits for a connection when
        // the service is down.
        executeBillingRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build(), acknowledgePurchaseResponseListener);
            }
        });
    }

    @Override
    public void consumePurchase(String purchaseToken) {
    }

    @Override
    public void endBillingConnection() {
        // The null check makes repeated calls harmless. A client that is not ready is neither
        // ended nor set to null.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    @Override
    public void releaseResources() {
        endBillingConnection();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }
}
