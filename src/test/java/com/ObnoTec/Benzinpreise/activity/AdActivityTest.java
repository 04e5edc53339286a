/*
 * Checks MainActivity's banner and interstitial behaviour under Robolectric against a prepared
 * backend. LoadAdSpy records every AdRequest and still runs the real load, so a test can read
 * keywords and location, and the ad client fails as on a device without Play services. start()
 * prepares the backend, clears its request log and builds the activity. The spy list and billing
 * test ownership are static and are emptied in @After so they don't carry over between tests.
 */
package com.ObnoTec.Benzinpreise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.logic.settings.ApplicationConfiguration;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import backend.AppHost;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdActivityTest.LoadAdSpy.class)
public class AdActivityTest {

    private static final String KEYWORDS = "GET /2/ad_keywords";

    /** Notes each banner request, then lets the real ad client load it (AdView hands loadAd to BaseAdView). */
    @Implements(className = "com.google.android.gms.ads.BaseAdView")
    public static class LoadAdSpy extends ShadowViewGroup {
        /**
         * Static because Robolectric makes a shadow per view instance, so all banners report into
         * one list.
         */
        static final List<AdRequest> requests = new ArrayList<AdRequest>();

        @RealObject
        private ViewGroup adView;

        @Implementation
        public void loadAd(AdRequest request) {
            requests.add(request);
            // The @Direct call runs BaseAdView's own loadAd instead of this shadow method, which
            // would otherwise call itself.
            reflector(AdViewLoad.class, adView).loadAd(request);
        }
    }

    /**
     * Reflector accessor that reaches the unshadowed BaseAdView method by class name.
     */
    @ForType(className = "com.google.android.gms.ads.BaseAdView")
    interface AdViewLoad {
        @Direct
        void loadAd(AdRequest request);
    }

    private BackendServer server;
    private ActivityController<MainActivity> controller;
    private LinearLayout container;

    @After
    public void clear() {
        LoadAdSpy.requests.clear();
        BillingProcessor.clearOwnedForTest();
    }

    private MainActivity start() {
        server = AppHost.prepare(AppHost.LAT, AppHost.LNG);
        // From here on, the request log holds only what this start sends.
        server.clearRequests();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        container = (LinearLayout) controller.get().findViewById(R.id.ad_container);
        return controller.get();
    }

    @Test
    public void bannerLoadsWithBackendKeywordsAndLocationAndHidesWhenNoAdComes() {
        MainActivity activity = start();
        AppHost.idleUntil(() -> LoadAdSpy.requests.size() == 1);
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Keywords come from the backend call, checked both in the request log and in the keyword
        // set below.
        assertTrue(server.requests().contains(KEYWORDS));
        AdRequest request = LoadAdSpy.requests.get(0);
        assertEquals(new HashSet<String>(Arrays.asList("tanken", "auto", "benzin", "diesel")), request.getKeywords());
        // Allows 1e-4 degrees of difference from the prepared coordinates.
        assertEquals(AppHost.LAT, request.getLocation().getLatitude(), 1e-4);
        assertEquals(AppHost.LNG, request.getLocation().getLongitude(), 1e-4);

        // the first resume requests an interstitial; the next one is due six hours later
        SharedPreferences preferences = activity.getSharedPreferences("FuelConsumer", 0);
        assertTrue(preferences.contains("interstitialDisplayDate"));
        // Right after the first resume stored the date, no new interstitial is due.
        assertFalse(ApplicationConfiguration.getInstance(activity).shouldShowInterstitial());
        // Moving the stored date 7 hours back (25,200,000 ms) passes the six-hour gap; commit
        // writes synchronously before the check.
        preferences.edit().putLong("interstitialDisplayDate", System.currentTimeMillis() - 7 * 3600 * 1000L).commit();
        assertTrue(ApplicationConfiguration.getInstance(activity).shouldShowInterstitial());

        // without Play services the load fails after about 60 s, which hides the container
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertEquals(View.VISIBLE, container.getVisibility());
        // 55 s plus 10 s is 65 s, so the failure lands between 55 and 65 s after the request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void nextResumeLoadsTheBannerWithCachedKeywords() {
        start();
        AppHost.idleUntil(() -> LoadAdSpy.requests.size() == 1);
        // A second resume makes a new banner request.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(2, LoadAdSpy.requests.size());
        // The same keywords with still only one keywords request show that the second load used
        // the cached set.
        assertEquals(LoadAdSpy.requests.get(0).getKeywords(), LoadAdSpy.requests.get(1).getKeywords());
        assertEquals(1, Collections.frequency(server.requests(), KEYWORDS));
    }

    @Test
    public void ownedProVersionHidesTheBanner() {
        // the forever ad-free product unlocks the pro version too
        BillingProcessor.markOwnedForTest("com.obnotec.fuelconsumer.forever_ad_free");
        start();
        // The keywords are fetched even with the pro version owned, so the wait ends after this
        // start's setup.
        AppHost.idleUntil(() -> server.requests().contains(KEYWORDS));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, container.getVisibility());

        // the next start knows the stored purchase: no banner is made or loaded
        controller.pause().stop().destroy();
        // Clearing the billing ownership and the spy list makes the second start depend only on
        // what the first one stored.
        BillingProcessor.clearOwnedForTest();
        LoadAdSpy.requests.clear();
        start();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, container.getVisibility());
        // No AdView was added at all, not just hidden.
        assertEquals(0, container.getChildCount());
        assertTrue(LoadAdSpy.requests.isEmpty());
    }
}
