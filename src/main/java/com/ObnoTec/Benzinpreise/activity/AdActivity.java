/*
 * Serves as a base activity that shows a banner and, when the configuration allows, an
 * interstitial ad, and hides the banner once the pro version is known to be purchased.
 * onPostCreate wires the billing processor, the purchase and caching singletons and the banner.
 * Each onResume then gets ad keywords, either straight from the cache or from the webservice,
 * whose reply is persisted through the caching logic before the banner is loaded in a delegate
 * callback. Billing callbacks store and report purchases, which hide the ad container. Subclasses
 * supply the banner unit ID and a layout holding an ad_container view.
 */
package com.ObnoTec.Benzinpreise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.logic.caching.RequestCachingLogic;
import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.ObnoTec.Benzinpreise.logic.database.callback.IAdKeywordPersistenceDelegate;
import com.ObnoTec.Benzinpreise.logic.location.LocationProvider;
import com.ObnoTec.Benzinpreise.logic.purchase.PurchaseLogic;
import com.ObnoTec.Benzinpreise.logic.purchase.callback.IPurchaseLogicDelegate;
import com.ObnoTec.Benzinpreise.logic.settings.ApplicationConfiguration;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.obnotec.api.WebserviceAdapter;
import com.obnotec.api.callback.IAdKeywordsDelegate;
import com.obnotec.model.AdKeyword;
import com.obnotec.model.Purchase;

import java.util.List;

import junit.framework.Assert;

public abstract class AdActivity extends SherlockFragmentActivity implements IAdKeywordsDelegate, IAdKeywordPersistenceDelegate, IPurchaseLogicDelegate, BillingProcessor.IBillingHandler {
    private static final String TAG = Thread.currentThread().getStackTrace()[1].getMethodName();

    private AdView bannerAdView;
    private LinearLayout adContainerLayout;
    private WebserviceAdapter webserviceAdapter;
    private RequestCachingLogic requestCachingLogic;
    private PurchaseLogic purchaseLogic;
    private BillingProcessor billingProcessor;
    private InterstitialAd interstitialAd;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Purchase state is read on every resume, so a purchase made while paused hides the
        // container without fetching keywords.
        if (!this.purchaseLogic.isPurchased("com.obnotec.fuelconsumer.pro_version")) {
            retrieveAdKeywords();
        } else {
            this.adContainerLayout.setVisibility(View.GONE);
        }

        ApplicationConfiguration applicationConfiguration = ApplicationConfiguration.getInstance(this);
        if (!this.purchaseLogic.isPurchased("com.obnotec.fuelconsumer.pro_version") && applicationConfiguration.shouldShowInterstitial()) {
            displayInterstitialAdvertisement("YOUR_INTERSTITIAL_AD_UNIT_ID");
            // The display date is stored as soon as the interstitial is requested, even if that ad
            // later fails to load.
            applicationConfiguration.storeInterstitialDisplayDate();
        }
    }

    @Override
    public void onDestroy() {
        // The billing processor is released before the superclass tears the activity down.
        if (this.billingProcessor != null) this.billingProcessor.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the first chance at the result; only results it does not
        // handle reach the superclass.
        if (this.billingProcessor != null && this.billingProcessor.handleActivityResult(requestCode, resultCode, data) == false) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Each call creates a new InterstitialAd in place of the previous one and uses only cached
     * keywords, never fetching remotely.
     */
    public void displayInterstitialAdvertisement(String adUnitID) {
    	Assert.assertNotNull(adUnitID);

        if (!this.purchaseLogic.isPurchased("com.obnotec.fuelconsumer.pro_version")) {
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId(adUnitID);

            AdRequest adRequest = buildEnrichedAdRequest(this.requestCachingLogic.getCachedAdKeywords());
            this.interstitialAd.loadAd(adRequest);

            // The listener shows the ad as soon as it finishes loading, so the interstitial
            // appears without any further call.
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    AdActivity.this.interstitialAd.show();
                }
            });
        }
    }

    /* Billing processor */
    @Override
    public void onProductPurchased(String productIdentifier) {
        // Product IDs other than the pro version are ignored here.
        Assert.assertNotNull(productIdentifier);
        if (productIdentifier.equals("com.obnotec.fuelconsumer.pro_version")) {
            this.adContainerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable throwable) {
    }

    @Override
    public void onBillingInitialized() {
        // Either product unlocks the pro version
        if (this.billingProcessor.isPurchased("com.obnotec.fuelconsumer.pro_version")
                || this.billingProcessor.isPurchased("com.obnotec.fuelconsumer.forever_ad_free")) {
            // Even when only the ad-free product was bought, the log and the stored purchase both
            // use the pro version ID.
            Log.i(TAG, String.format("product %s already purchased - storing purchase", "com.obnotec.fuelconsumer.pro_version"));

            // Storing locally lets later purchaseLogic checks succeed without asking the billing
            // processor again.
            this.purchaseLogic.storePurchase("com.obnotec.fuelconsumer.pro_version");
            onProductPurchased("com.obnotec.fuelconsumer.pro_version");
        }
    }

    /**
     * Replaces the billing processor with one that reports to another handler, so this activity's
     * own billing callbacks no longer receive its events.
     */
    public void setRemoteBillingHandler(BillingProcessor.IBillingHandler billingHandler) {
        Assert.assertNotNull(billingHandler);
        this.billingProcessor = new BillingProcessor(this, getString(R.string.license_key), billingHandler);
    }

    public BillingProcessor getBillingProcessor() {
        return this.billingProcessor;
    }

    private void setupActivity() {
        // Created first and with this activity as handler, so onBillingInitialized can store an
        // existing purchase.
        this.billingProcessor = new BillingProcessor(this, getString(R.string.license_key), this);

        this.adContainerLayout = (LinearLayout) findViewById(R.id.ad_container);

        this.webserviceAdapter = WebserviceAdapter.getInstance();
        this.requestCachingLogic = RequestCachingLogic.getInstance(this);
        this.purchaseLogic = PurchaseLogic.getInstance(this, this, true);

        // The banner is only built when not yet purchased; otherwise bannerAdView stays unset.
        if (!this.purchaseLogic.isPurchased("com.obnotec.fuelconsumer.pro_version")) {
            initializeGoogleAdMobBanner();
        }
    }

    /**
     * The remote path is asynchronous: webservice reply, then onAdKeywordsReceived, then
     * persistence, then onAdKeywordsSuccessfullyPersisted loads the banner.
     */
    private void retrieveAdKeywords() {
        if (this.requestCachingLogic.requestRequiresRemoteFetching("com.obnotec.ad_keywords_request")) {
            this.webserviceAdapter.retrieveAdKeywords(this);
        } else {
            List<AdKeyword> keywords = this.requestCachingLogic.getCachedAdKeywords();

            AdRequest adRequest = buildEnrichedAdRequest(keywords);
            this.bannerAdView.loadAd(adRequest);
        }
    }

    /**
     * Without an ad_container view only an error is logged and no banner is created.
     */
    private void initializeGoogleAdMobBanner() {
        if (this.adContainerLayout == null) {
            Log.e(TAG, "AdContainer-Layout not found - advertisements will not be displayed");
        } else {
            this.bannerAdView = new AdView(this);
            this.bannerAdView.setAdUnitId(adBannerUnitID());
            this.bannerAdView.setAdSize(AdSize.SMART_BANNER);
            this.bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load hides the container, leaving no empty ad space.
                    AdActivity.this.adContainerLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    //To prevent cases that App was purchased while Ad was fetched
                    if (!AdActivity.this.purchaseLogic.isPurchased("com.obnotec.fuelconsumer.pro_version")) {
                        AdActivity.this.adContainerLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            LinearLayout.LayoutParams adLayout = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            adLayout.gravity = Gravity.CENTER_HORIZONTAL;
            // Index 0 places the banner before any other children of the container.
            this.adContainerLayout.addView(this.bannerAdView, 0, adLayout);
        }
    }

    /**
     * Combines the device location, AdMob colour extras and keyword names into one request; null
     * keywords simply give a request without keywords, and a list [a, b] adds two keywords.
     */
    private AdRequest buildEnrichedAdRequest(List<AdKeyword> keywords) {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.setLocation(LocationProvider.getLocation(this));

        //To adjust look and feel of the advertisement
        Bundle extras = new Bundle();
        // Six-digit hex RGB values: black background with white link, text and URL.
        extras.putString("color_bg", "000000");
        extras.putString("color_link", "FFFFFF");
        extras.putString("color_text", "FFFFFF");
        extras.putString("color_url", "FFFFFF");

        builder.addNetworkExtras(new AdMobExtras(extras));

        if (keywords != null) {
            for (AdKeyword keyword : keywords) {
                builder.addKeyword(keyword.getName());
            }
        }

        AdRequest request = builder.build();
        return request;
    }

    /* IAdKeywordPersistenceDelegate, IAdKeywordsDelegate */
    @Override
    public void onAdKeywordsReceived(List<AdKeyword> adKeywords) {
        // The banner is not loaded here; it waits until persistence reports success.
        this.requestCachingLogic.saveAdKeywordObjects(adKeywords, this);
    }

    @Override
    public void webserviceRequestFailed(Exception error) {
    }

    @Override
    public void onAdKeywordsSuccessfullyPersisted(List<AdKeyword> adKeywords) {
        AdRequest adRequest = buildEnrichedAdRequest(adKeywords);
        this.bannerAdView.loadAd(adRequest);
    }

    @Override
    public void onErrorPersistingAdKeywords() {
        // On a persistence error the whole database is reset and the banner is not loaded.
        DatabaseManager.getInstance(this).resetDatabase();
    }

    @Override
    public void cachedPurchaseHistoryRestored(List<Purchase> purchases) {
    }

    /**
     * Read once while the banner is built during setup.
     */
    public abstract String adBannerUnitID();
}
