/*
 * Drives a single counter screen that pairs a stored integer value with a count-up timer capped at
 * a maximum duration, and shows a banner ad to users without the premium purchase. onCreate builds
 * the views, loads the value, step, timestamp, color and timer limits from preferences, then opens
 * a billing connection. The billing chain runs in order: connect, query product details, query
 * purchases, record the premium flag, then initAds, which goes through consent before loading the
 * banner. The timer's state lives in the running flag, pauseOffset and the chronometer base, and
 * updateChronometer re-enables the controls from them after each change. Counter changes are
 * stamped with the current time and written back to preferences straight away.
 */
package com.belrorio.countertimerlite;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.belrorio.countertimerlite.util.AdsHelper;
import com.belrorio.countertimerlite.util.Constants;
import com.belrorio.countertimerlite.util.CounterHelper;
import com.belrorio.countertimerlite.util.DateHelper;
import com.belrorio.countertimerlite.util.Globals;
import com.belrorio.countertimerlite.util.ThemeHelper;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as its own purchases listener and as the single click and long-click listener for every
 * control, so onClick and onLongClick tell the sources apart by view id.
 */
public class TemplatePreviewActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingDynamics, ActivityDynamics, View.OnClickListener, View.OnLongClickListener {
    public static final String TAG = "TemplatePreviewActivity";
    private static final int COLOR_REQUEST_CODE = 0;
    private Toolbar tTopBar;
    private Activity activity;
    private Resources res;
    private AdView mAdView;
    private FrameLayout adContainerView;
    private ScrollView sPreview;
    private View lValue, lChronometer, lMaxChronometer;
    private ImageButton bMinus, bPlus, bPlusReset, bStart, bPause, bReset;
    private TextView tValue, tMaxChronometer, tDate;
    private Chronometer tChronometer;
    private ConsentForm consentForm;
    /**
     * time holds a restored chronometer base, which is an elapsedRealtime value. pauseOffset is
     * the elapsed milliseconds frozen at pause. The two timer limits are in milliseconds.
     */
    private long time = 0, pauseOffset = 0, currentChronometerValue = 0, currentChronometerMaxValue = 0;
    /**
     * mIsBillingServiceConnected is set only by the setup and disconnect callbacks, and
     * executeBillingRequest reads it to decide whether it must reconnect first.
     */
    private boolean running = false, mIsBillingServiceConnected;
    /**
     * text carries the chronometer's displayed string across recreation, so a paused timer shows
     * its frozen time again.
     */
    private String text = null, currentColor = Constants.COLOR_DEFAULT;
    /**
     * currentIncrementValue is the step used by the plus and minus buttons and the volume keys,
     * and it defaults to 1 when no preference exists.
     */
    private int currentValue = 0, currentStartValue = 0, currentIncrementValue = 1;
    /**
     * Wall-clock milliseconds of the last counter change, rendered by DateHelper under the value.
     */
    private long currentTimestamp = 0;
    private BillingClient mBillingClient;

    /**
     * Registered as a field initializer so registration happens before the activity is started,
     * which the Activity Result API requires. The callback reads the chosen color from the result
     * extras, saves it and restyles the screen.
     */
    ActivityResultLauncher<Intent> setThemeStartForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Bundle extras = result.getData().getExtras();

                        if (extras != null) {
                            // The preference key the color is saved under is taken from the result
                            // extras rather than fixed here.
                            String name = extras.getString(Constants.COLOR_XML_KEY_EXTRA, "");
                            // The fallback matches the default used when the theme is loaded in
                            // onCreate.
                            String color = extras.getString(Constants.COLOR_EXTRA, Constants.COLOR_DEFAULT);
                            currentColor = color;
                            Globals.savePreferences(name, color, Constants.GENERAL_XML_FILENAME, activity);
                            // setTheme reads currentColor, so the field must be assigned before
                            // this call or the old color would be drawn.
                            setTheme();
                            Globals.showToastMessage(color, activity);
                        }
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_preview);
        tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        activity = this;
        res = getResources();

        // Views must be bound first, because updateCounter, updateChronometer and setTheme below
        // write to them and would fail on null fields.
        initViews();

        // The fallback values are 0 for the value and start value and 1 for the step, so a first
        // launch counts up by one from zero.
        currentValue = Globals.loadIntPreferences(Constants.VALUE_XML_KEY, Constants.GENERAL_XML_FILENAME, this, 0);
        currentStartValue = Globals.loadIntPreferences(Constants.START_VALUE_XML_KEY, Constants.GENERAL_XML_FILENAME, this, 0);
        currentIncrementValue = Globals.loadIntPreferences(Constants.INCREMENT_VALUE_XML_KEY, Constants.GENERAL_XML_FILENAME, this, 1);
        currentTimestamp = Globals.loadLongPreferences(Constants.TIMESTAMP_XML_KEY, Constants.GENERAL_XML_FILENAME, this, 0L);
        currentColor = Globals.loadStringPreferences(Constants.COLOR_XML_KEY, Constants.GENERAL_XML_FILENAME, this, Constants.COLOR_DEFAULT);
        currentChronometerValue = Globals.loadLongPreferences(Constants.TIMER_VALUE_XML_KEY, Constants.GENERAL_XML_FILENAME, this, 0L);
        // The stored value is in milliseconds; the default is one minute.
        currentChronometerMaxValue = Globals.loadLongPreferences(Constants.MAX_TIMER_VALUE_XML_KEY, Constants.GENERAL_XML_FILENAME, this, Constants.MAX_TIMER_DEFAULT);

        updateCounter();

        // A null text leaves the chronometer display as laid out. The call still draws the limit
        // label and installs the tick listener that enforces the limit.
        initChronometer(null);
        // running is still false here, so this disables the pause, reset and counter buttons and
        // enables the editable value and limit rows.
        updateChronometer();
        setTheme();

        // Billing starts last because its callback chain ends in initAds, which touches the ad
        // container view.
        initBillingClient();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The base is an elapsedRealtime value, and elapsedRealtime keeps counting, so restoring
        // the same base makes a running timer show the time that passed while the activity was
        // being recreated.
        savedInstanceState.putLong("time", tChronometer.getBase());
        savedInstanceState.putLong("pauseOffset", pauseOffset);
        savedInstanceState.putBoolean("running", running);
        savedInstanceState.putString("text", tChronometer.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        time = savedInstanceState.getLong("time");
        pauseOffset = savedInstanceState.getLong("pauseOffset");
        running = savedInstanceState.getBoolean("running");
        text = savedInstanceState.getString("text");
        // While running, the saved base already includes any earlier pause, because
        // startChronometer subtracted it. The offset is zeroed so startChronometer does not
        // subtract it twice.
        pauseOffset = (running) ? 0 : pauseOffset;

        initChronometer(text);

        // A running timer restarts from its saved base: started at 10000 ms and restored at 25000
        // ms, it shows 15 s. A paused one is not started and only gets the resume icon, and its
        // base is rebuilt from pauseOffset when the user resumes.
        if (running)
            startChronometer(time);
        else if (pauseOffset != 0)
            bStart.setImageResource(res.getIdentifier("ic_refresh_white_48dp", "mipmap", getPackageName()));
    }


    @Override
    public void initBillingClient() {
        // The activity itself is the purchases-updated listener. Building the client does not
        // connect it, which is done by startBillingConnection.
        mBillingClient = BillingClient
                .newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Product lookup begins only after the first setup reports OK.
        startBillingConnection(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Setup successful. Querying inventory.");
                getBillingProducts();
            }
        });
    }

    @Override
    public void startBillingConnection(Runnable executeOnSuccess) {
        // The connection is asynchronous. executeOnSuccess runs only when setup returns OK, so a
        // request queued through a failed connection is not run.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsBillingServiceConnected = true;

                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeBillingRequest reconnect before running
                // its request.
                mIsBillingServiceConnected = false;
            }
        });
    }

    @Override
    public void executeBillingRequest(Runnable runnable) {
        // Runs the request immediately when connected, otherwise defers it until a new setup
        // succeeds.
        if (mIsBillingServiceConnected == true) {
            runnable.run();
        } else {
            startBillingConnection(runnable);
        }
    }

    @Override
    public void getBillingProducts() {
        QueryProductDetailsParams.Product product1 = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(Constants.ITEM_SKU_PREMIUM)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        QueryProductDetailsParams.Product product2 = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(Constants.ITEM_SKU_TEST)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        // The query list holds only the premium product and is wrapped unmodifiable before it is
        // handed to the billing request.
        queryProductDetailsAsync(Collections.unmodifiableList(new ArrayList<QueryProductDetailsParams.Product>() {{
            add(product1);
        }}));
    }

    @Override
    public void queryProductDetailsAsync(List<QueryProductDetailsParams.Product> productList) {
        executeBillingRequest(new Runnable() {
            @Override
            public void run() {
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();

                // The returned details are not read. Only an OK response continues to
                // queryPurchases, so any other code ends the chain before initAds is reached.
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            queryPurchases();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void queryPurchases() {
        executeBillingRequest(new Runnable() {
            @Override
            public void run() {
                // The premium flag is cleared before the query, so a purchase that no longer
                // appears leaves the user non-premium. Only an owned premium item can set it back
                // to true.
                Globals.savePreferences(Constants.ITEM_SKU_PREMIUM, false, Constants.INAPP_XML_FILENAME, activity);
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            for (Purchase purchase : purchases) {
                                List<String> products = purchase.getProducts();

                                int purchaseState = purchase.getPurchaseState();

                                if (products.contains(Constants.ITEM_SKU_PREMIUM)) {
                                    // The flag is true only for the PURCHASED state, so a pending
                                    // premium purchase stores false.
                                    Globals.savePreferences(Constants.ITEM_SKU_PREMIUM, (purchaseState == Purchase.PurchaseState.PURCHASED), Constants.INAPP_XML_FILENAME, activity);
                                } else if (products.contains(Constants.ITEM_SKU_TEST)) {
                                }
                            }
                        }

                        // Called whatever the response code, after the flag has been written, so
                        // initAds sees the outcome of this query when it checks for premium.
                        initAds();
                    }
                });

            }
        });
    }

    @Override
    public void handlePurchase(Purchase purchase) {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
    }

    @Override
    public void initiatePurchaseFlow(String productId) {
    }

    @Override
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
    }

    @Override
    public void consumePurchase(String purchaseToken) {
    }

    @Override
    public void endBillingConnection() {
        // The client is shut down and dropped only when it reports ready. A client that never
        // connected stays referenced.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public void getConsentStatus() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        // The consent status arrives asynchronously. The region result is stored first, and the
        // options menu is rebuilt so the change-consent item can appear.
        consentInformation.requestConsentInfoUpdate(new String[]{"YOUR_PUBLISHER_ID"}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
                boolean isEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown();
                Globals.savePreferences(Constants.IS_EEA_OR_UNKNOWN_XML_KEY, isEeaOrUnknown, Constants.GENERAL_XML_FILENAME, activity);
                invalidateOptionsMenu();

                // Inside the EEA or an unknown region, an unknown status shows the form and the
                // other two statuses load ads accordingly. Everywhere else ads are personalized.
                if (isEeaOrUnknown) {
                    switch (consentStatus) {
                        case UNKNOWN:
                            displayConsentForm();
                            break;
                        case NON_PERSONALIZED:
                            initAds(false);
                            break;
                        case PERSONALIZED:
                            initAds(true);
                            break;
                    }
                } else {
                    initAds(true);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e(TAG, "Error updating consent info: " + errorDescription);
                // If the consent server cannot be reached, the locally stored consent status
                // decides instead.
                initDefaultAdsConfiguration();
            }
        });
    }

    public void displayConsentForm() {
        URL privacyUrl = null;

        try {
            // If the URL cannot be parsed, privacyUrl stays null and is passed to the form builder
            // as is.
            privacyUrl = new URL("https://apps.example/p/privacy-policy-general.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        try {
                            // The form loads asynchronously, so it is shown only from this
                            // callback. A failure while showing it still falls back to
                            // non-personalized ads.
                            consentForm.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            initAds(false);
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Choosing ad-free opens the premium screen, but non-personalized ads
                        // still load, since no purchase has been made yet.
                        if (userPrefersAdFree) {
                            startPremiumActivity(res.getString(R.string.go_premium_be_happy), res.getString(R.string.go_premium));
                            initAds(false);
                        } else {
                            // The user's choice is saved through AdsHelper, so
                            // initDefaultAdsConfiguration can reuse it when the consent server
                            // fails later.
                            boolean isPersonalizedAds = AdsHelper.isPersonalizedAds(consentStatus);

                            AdsHelper.setConsentStatus(activity, isPersonalizedAds);
                            initAds(isPersonalizedAds);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // No ads are initialized along this path.
                        Log.e(TAG, "Error loading consent form: " + errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();

        consentForm.load();
    }

    public void initDefaultAdsConfiguration() {
        ConsentStatus currentConsentStatus = AdsHelper.getConsentStatus(activity);
        boolean isPersonalizedAds = AdsHelper.isPersonalizedAds(currentConsentStatus);

        // by default non personalized ads.
        if (currentConsentStatus.equals(ConsentStatus.UNKNOWN)) {
            initAds(false);
        } else {
            initAds(isPersonalizedAds);
        }
    }

    public void initAds() {
        // Premium users skip both the consent request and the banner entirely.
        if (Globals.isPremiumUser(activity)) {
            return;
        }

        getConsentStatus();
    }

    public void initAds(boolean isPersonalizedAds) {
        try {
            // The completion listener is empty, and the banner load below does not wait for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            adContainerView = findViewById(R.id.ad_view_container);
            adContainerView.setVisibility(View.VISIBLE);

            // Since we're loading the banner based on the adContainerView size, we need to wait until this
            // view is laid out before we can get the width.
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    loadBanner(isPersonalizedAds);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBanner(boolean isPersonalizedAds) {
        // Create a new ad view.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(res.getString(R.string.ads_main_banner_id));
        // Clearing the container first means a repeated call, such as after reopening the consent
        // form, replaces the banner rather than stacking a second one.
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        // Determine the screen width (less decorations) to use for the ad width.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        mAdView.setAdSize(adSize);

        // Start loading the ad in the background.
        mAdView.loadAd(AdsHelper.getAdRequest(isPersonalizedAds));
    }

    /**
     * Computes the adaptive banner width in dp from the full display width.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The pixel width is divided by density and truncated to whole dp, so 1080 px at density
        // 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Return the adaptive banner for the current orientation
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Runs on every resume. It acts only once a banner exists: it removes and hides the banner if
     * the user has become premium in the meantime, and otherwise resumes it.
     */
    public void refreshAd() {
        try {
            if (mAdView != null) {
                if (Globals.isPremiumUser(activity)) {
                    mAdView.destroy();
                    mAdView = null;
                    adContainerView.removeAllViews();
                    adContainerView.setVisibility(FrameLayout.GONE);
                } else {
                    mAdView.resume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keep-screen-on flag is set only while the activity is in front, added in onResume
        // and cleared here, so a running timer stays visible without holding the screen on in the
        // background.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mAdView != null) mAdView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        refreshAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the billing connection and destroys the banner.
        releaseResources();
    }

    private void initViews() {
        sPreview = findViewById(R.id.sPreview);

        bMinus = findViewById(R.id.bMinus);
        bMinus.setOnClickListener(this);
        bMinus.setOnLongClickListener(this);

        bPlus = findViewById(R.id.bPlus);
        bPlus.setOnClickListener(this);
        bPlus.setOnLongClickListener(this);

        bPlusReset = findViewById(R.id.bPlusReset);
        // bPlusReset has no long-click handler, unlike the plus and minus buttons.
        bPlusReset.setOnClickListener(this);

        lValue = findViewById(R.id.lValue);
        lValue.setOnClickListener(this);
        tValue = findViewById(R.id.tValue);
        tDate = findViewById(R.id.tDate);

        lChronometer = findViewById(R.id.lChronometer);
        lChronometer.setOnClickListener(this);
        tChronometer = findViewById(R.id.tChronometer);
        // A plain "%s" format shows only the elapsed time text, with no label around it.
        tChronometer.setFormat("%s");

        lMaxChronometer = findViewById(R.id.lMaxChronometer);
        lMaxChronometer.setOnClickListener(this);
        tMaxChronometer = findViewById(R.id.tMaxChronometer);

        bStart = findViewById(R.id.bStart);
        bStart.setOnClickListener(this);
        bPause = findViewById(R.id.bPause);
        bPause.setOnClickListener(this);
        bReset = findViewById(R.id.bReset);
        bReset.setOnClickListener(this);
    }

    /**
     * Setting the base to value minus pauseOffset resumes from the frozen time. Paused at 7000 ms
     * and resumed at 50000 ms, the base becomes 43000 and the display continues from 7 s. A fresh
     * start has an offset of 0 and a base of now.
     */
    public void startChronometer(long value) {
        tChronometer.setBase(value - pauseOffset);
        tChronometer.start();
        running = true;
        bStart.setImageResource(res.getIdentifier("ic_stop_white_48dp", "mipmap", getPackageName()));
        updateChronometer();
    }

    public void pauseChronometer() {
        tChronometer.stop();
        // The offset is the elapsed time at the moment of pausing. A nonzero offset with running
        // false is how onKeyDownAction recognizes a paused timer.
        pauseOffset = getElapsedRealtime() - tChronometer.getBase();
        running = false;
        bStart.setImageResource(res.getIdentifier("ic_refresh_white_48dp", "mipmap", getPackageName()));
        updateChronometer();
    }

    /**
     * Restarts the count from zero without stopping the chronometer. Its buttons are enabled only
     * while running, so the timer keeps going from 0.
     */
    public void resetChronometer() {
        tChronometer.setBase(getElapsedRealtime());
        pauseOffset = 0;

        updateChronometer();
    }

    /**
     * Unlike pause, this discards the elapsed time and returns the button to the play icon. It is
     * reached from the start button while running, from the limit check in the tick listener, and
     * from a template reset.
     */
    public void stopChronometer() {
        tChronometer.stop();
        tChronometer.setBase(getElapsedRealtime());
        pauseOffset = 0;
        running = false;
        bStart.setImageResource(res.getIdentifier("ic_play_arrow_white_48dp", "mipmap", getPackageName()));
        updateChronometer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_template_preview, menu);

        MenuItem goPremium = menu.findItem(R.id.goPremium);
        MenuItem changeConsent = menu.findItem(R.id.changeConsent);

        boolean isPremiumUser = Globals.isPremiumUser(this);
        // The region flag read here is the one getConsentStatus stores before it invalidates this
        // menu.
        boolean isEeaOrUnknown = Globals.isRequestLocationInEeaOrUnknown(this);

        goPremium.setTitle((isPremiumUser) ? R.string.premium_user : R.string.go_premium);
        // Consent can be changed from the menu only by non-premium users inside the EEA or an
        // unknown region, since no one else sees the form.
        changeConsent.setVisible((!isPremiumUser && isEeaOrUnknown));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.privacyPolicy) {
            // External links and support email are opened only when Globals reports a connection.
            // Otherwise a not-online toast is shown. Share is launched without that check.
            if (Globals.isConnected(activity)) {
                Globals.startExternalActivity("https://apps.example/p/privacy-policy-general.html", Intent.ACTION_VIEW, activity);
            } else {
                Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
            }
        } else if (id == R.id.termsAndConditions) {
            if (Globals.isConnected(activity)) {
                Globals.startExternalActivity("https://apps.example/p/terms-and-conditions.html", Intent.ACTION_VIEW, activity);
            } else {
                Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
            }
        } else if (id == R.id.changeConsent) {
            displayConsentForm();
        } else if (id == R.id.resetTemplate) {
            // Resetting clears the counter and its start value and stops the timer, and only after
            // the user confirms.
            showDialogConfirmation(new Runnable() {
                @Override
                public void run() {
                    setTemplateValueToZero();
                    stopChronometer();
                }
            }, res.getString(R.string.reset), res.getString(R.string.reset_confirmation));
        } else if (id == R.id.setTheme) {
            Intent intent = new Intent(this, ColorActivity.class);
            // Tells ColorActivity which preference key the chosen color belongs to.
            intent.putExtra(Constants.COLOR_XML_KEY_EXTRA, Constants.COLOR_XML_KEY);
            setThemeStartForResult.launch(intent);
        } else if (id == R.id.goPremium) {
            startPremiumActivity(res.getString(R.string.go_premium_be_happy), res.getString(R.string.go_premium));
        } else if (id == R.id.rate) {
            if (Globals.isConnected(activity)) {
                Globals.startExternalActivity(Constants.PLAY_STORE_APP_LINK, Intent.ACTION_VIEW, activity);
            } else {
                Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
            }
        } else if (id == R.id.share) {
            Globals.startExternalActivity(Constants.WEB_APP_LINK, activity);
        } else if (id == R.id.moreApps) {
            if (Globals.isConnected(activity)) {
                Globals.startExternalActivity("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID", Intent.ACTION_VIEW, activity);
            } else {
                Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
            }
        } else if (id == R.id.emailSupport) {
            if (Globals.isConnected(activity)) {
                Globals.startEmailActivity(activity, new String[]{"support@apps.example"}, Globals.getSupportEmailSubject(activity), "");
            } else {
                Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
            }
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.lValue) {
            editTemplateValue();
        } else if (id == R.id.lMaxChronometer) {
            editChronometerMaxValue();
        } else if (id == R.id.lChronometer) {
        } else if (id == R.id.bMinus) {
            // Plus and minus go through CounterHelper with the stored step. The plus-reset button
            // also restarts the timer, so a step and a fresh timing run happen together.
            performMinusButtonAction(currentIncrementValue);
        } else if (id == R.id.bPlus) {
            performPlusButtonAction(currentIncrementValue);
        } else if (id == R.id.bPlusReset) {
            performPlusButtonAction(currentIncrementValue);
            resetChronometer();
        } else if (id == R.id.bStart) {
            // bStart toggles between starting or resuming and a full stop. Pausing is only done by
            // bPause, which does nothing when the timer is not running.
            if (!running)
                startChronometer(getElapsedRealtime());
            else
                stopChronometer();
        } else if (id == R.id.bPause) {
            if (running)
                pauseChronometer();
        } else if (id == R.id.bReset) {
            resetChronometer();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();

        if (id == R.id.bMinus) {
            // A long press asks for a custom amount, with the current value in the title, and
            // applies it in the pressed button's direction.
            editTemplateValue(-1, String.valueOf(currentValue) + " " + res.getString(R.string.sub_value));
        } else if (id == R.id.bPlus) {
            editTemplateValue(1, String.valueOf(currentValue) + " " + res.getString(R.string.add_value));
        }

        // Returning true consumes the long press, so the short-click handler does not also fire.
        return true;
    }

    private void performMinusButtonAction(int value) {
        // CounterHelper computes the new value from the current value and the amount, and
        // updateTemplateValue stores and shows it.
        updateTemplateValue(CounterHelper.getMinusResultValue(this, currentValue, value));
    }

    private void performPlusButtonAction(int value) {
        updateTemplateValue(CounterHelper.getPlusResultValue(this, currentValue, value));
    }

    private void updateTemplateValue(int value) {
        currentValue = value;
        // Each change is stamped with the wall-clock time, which updateValue saves next to the
        // value.
        currentTimestamp = System.currentTimeMillis();
        updateValue();
    }

    private void updateChronometerMaxValue(long value) {
        currentChronometerMaxValue = value;

        // The limit is saved in milliseconds, the unit the tick listener compares against.
        Globals.savePreferences(
                Constants.MAX_TIMER_VALUE_XML_KEY, currentChronometerMaxValue, Constants.GENERAL_XML_FILENAME, activity);
        initMaxChronometer();
        refreshScrollView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys step the counter whether or not the timer runs, unlike the on-screen
        // buttons. All three handled keys are consumed, so system volume never changes on this
        // screen.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                performPlusButtonAction(currentIncrementValue);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                performMinusButtonAction(currentIncrementValue);
                return true;
            case KeyEvent.KEYCODE_BACK:
                onKeyDownAction();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void onKeyDownAction() {
        // Leaves at once only when the timer is idle, meaning not running and with no paused time.
        // A running or paused timer asks for confirmation, because leaving loses it.
        if (!running && pauseOffset == 0) {
            finish();
        } else {
            showDialogConfirmation(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, res.getString(R.string.exit), res.getString(R.string.exit_confirmation));
        }
    }

    private void resetTemplateValue() {
        currentValue = currentStartValue;
        currentTimestamp = System.currentTimeMillis();
        updateValue();
    }

    private void setTemplateValueToZero() {
        currentValue = 0;
        // The start value is cleared together with the counter.
        currentStartValue = 0;
        currentTimestamp = System.currentTimeMillis();
        updateValue();
    }

    private void editTemplateValue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.edit_counter_value));
        builder.setCancelable(true);

        final EditText input = new EditText(this);
        input.setText(String.valueOf(currentValue));
        input.setHint(res.getString(R.string.value));
        // Eleven characters fit a sign plus ten digits, such as -2147483648. A longer magnitude
        // like 9999999999 makes Integer.valueOf throw, and the catch shows the out-of-range toast.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        input.setSelection(input.getText().length());
        builder.setView(input);

        builder.setPositiveButton(res.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String str = input.getText().toString();
                        try {
                            if (Globals.isValidValue(str)) {
                                int value = Integer.valueOf(str);
                                // Entering the current value does nothing, so the timestamp is not
                                // refreshed.
                                if (value != currentValue) {
                                    updateTemplateValue(value);
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(activity, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        Globals.hideKeyboard(activity, input);
                    }
                });

        builder.show();
    }

    private void editTemplateValue(final int sign, String hint) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(hint);
        builder.setCancelable(true);

        final EditText input = new EditText(this);
        input.setText("");
        input.setHint(res.getString(R.string.value));
        // Nine unsigned digits cap the amount at 999999999, which always fits an int. The
        // direction comes from sign rather than from the input.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setSelection(input.getText().length());
        builder.setView(input);

        builder.setPositiveButton(res.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String str = input.getText().toString();
                        try {
                            if (Globals.isValidValue(str)) {
                                int value = Integer.valueOf(str);
                                // An amount of zero is ignored. A positive sign adds and any other
                                // sign subtracts.
                                if (value != 0) {
                                    if (sign > 0)
                                        performPlusButtonAction(value);
                                    else
                                        performMinusButtonAction(value);
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(activity, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        Globals.hideKeyboard(activity, input);
                    }
                });

        builder.show();
    }

    private void editChronometerMaxValue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.edit_timer_max_value));
        builder.setCancelable(true);

        final EditText input = new EditText(this);
        // The stored milliseconds are shown as whole minutes by integer division, so 90000 ms
        // appears as 1.
        input.setText(String.valueOf(currentChronometerMaxValue / 60000));
        input.setHint(res.getString(R.string.value));
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setSelection(input.getText().length());
        builder.setView(input);

        builder.setPositiveButton(res.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String str = input.getText().toString();
                        try {
                            if (Globals.isValidValue(str)) {
                                // The minutes are converted to milliseconds as a long. Even eleven
                                // digits, 99999999999 times 60000 (about 6e15), stays well inside
                                // the long range. Zero is rejected by the check below.
                                long value = 60000 * Long.valueOf(str);
                                if (value > 0 && value != currentChronometerMaxValue) {
                                    updateChronometerMaxValue(value);
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(activity, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        Globals.hideKeyboard(activity, input);
                    }
                });

        builder.show();
    }

    private void updateValue() {
        // Both the value and its timestamp are saved before the display is redrawn and scrolled to
        // the top.
        Globals.savePreferences(Constants.VALUE_XML_KEY, currentValue, Constants.GENERAL_XML_FILENAME, activity);
        Globals.savePreferences(Constants.TIMESTAMP_XML_KEY, currentTimestamp, Constants.GENERAL_XML_FILENAME, activity);
        updateCounter();
        refreshScrollView();
    }

    private void refreshScrollView() {
        sPreview.fullScroll(View.FOCUS_UP);
    }

    private void updateCounter() {
        tValue.setText(String.valueOf(currentValue));
        String date = DateHelper.getDateTime(currentTimestamp);

        tDate.setText(date);
    }

    private void initMaxChronometer() {
        // Shown in whole minutes: the default 60000 ms reads "1 min".
        String maxChronometer = String.valueOf(currentChronometerMaxValue / 60000);
        maxChronometer += " min";

        tMaxChronometer.setText(maxChronometer);
    }

    private void initChronometer(String t) {
        initMaxChronometer();

        if (t != null)
            tChronometer.setText(t);
        // Setting the listener replaces any earlier one, so calling this again after restore is
        // harmless.
        tChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Compares the elapsed time to the limit on each tick. With a 60000 ms limit and a
                // base of 10000, the timer stops at elapsed 70000 and stopChronometer resets the
                // display.
                if (getElapsedRealtime() - chronometer.getBase() >= currentChronometerMaxValue) {
                    stopChronometer();
                }
            }
        });
    }

    private void updateChronometer() {
        // While running, only the counter, pause and reset buttons work. While stopped or paused,
        // only the value, timer and limit rows are editable, and those rows are dimmed when
        // disabled.
        bPause.setEnabled(running);
        bReset.setEnabled(running);
        lValue.setEnabled(!running);
        lChronometer.setEnabled(!running);
        lMaxChronometer.setEnabled(!running);
        bMinus.setEnabled(running);
        bPlus.setEnabled(running);
        bPlusReset.setEnabled(running);

        lValue.setAlpha((running) ? Constants.ALPHA_DISABLED : Constants.ALPHA_ENABLED);
        lChronometer.setAlpha((running) ? Constants.ALPHA_DISABLED : Constants.ALPHA_ENABLED);
        lMaxChronometer.setAlpha((running) ? Constants.ALPHA_DISABLED : Constants.ALPHA_ENABLED);

        refreshScrollView();
    }

    private long getElapsedRealtime() {
        // Uses the same monotonic clock as the Chronometer base, so differences such as
        // pauseOffset stay valid across sleep and wall-clock changes.
        return SystemClock.elapsedRealtime();
    }

    private void setTheme() {
        // Applies currentColor to the value text and to the background of all six buttons, using
        // one rounded-square style.
        tValue.setTextColor(ThemeHelper.getValueTextColor(currentColor, activity));

        bMinus.setBackgroundResource(ThemeHelper.getControlBackgroundResource(currentColor, Constants.BUTTON_ROUNDED_SQUARE_STYLE, activity));
        bPlus.setBackgroundResource(ThemeHelper.getControlBackgroundResource(currentColor, Constants.BUTTON_ROUNDED_SQUARE_STYLE, activity));
        bPlusReset.setBackgroundResource(ThemeHelper.getControlBackgroundResource(currentColor, Constants.BUTTON_ROUNDED_SQUARE_STYLE, activity));
        bStart.setBackgroundResource(ThemeHelper.getControlBackgroundResource(currentColor, Constants.BUTTON_ROUNDED_SQUARE_STYLE, activity));
        bPause.setBackgroundResource(ThemeHelper.getControlBackgroundResource(currentColor, Constants.BUTTON_ROUNDED_SQUARE_STYLE, activity));
        bReset.setBackgroundResource(ThemeHelper.getControlBackgroundResource(currentColor, Constants.BUTTON_ROUNDED_SQUARE_STYLE, activity));
    }

    public void startPremiumActivity(String premiumTitle, String premiumMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("PREMIUM_TITLE", premiumTitle);
        bundle.putString("PREMIUM_MESSAGE", premiumMessage);
        // The title and message travel as bundle extras under fixed keys, and the screen is opened
        // with FLAG_ACTIVITY_NEW_TASK.
        Globals.startGenericActivity(activity, bundle, Intent.FLAG_ACTIVITY_NEW_TASK, PremiumActivity.class);
    }

    @Override
    public void releaseResources() {
        // The billing connection is ended before the banner is destroyed.
        endBillingConnection();

        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * The positive button runs the action, if one is given, before dismissing. The neutral button
     * only dismisses, so nothing runs when the user declines.
     */
    private void showDialogConfirmation(final Runnable function, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (function != null)
                    function.run();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
