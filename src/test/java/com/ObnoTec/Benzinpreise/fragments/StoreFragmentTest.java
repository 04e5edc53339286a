/*
 * Drives the store screen of MainActivity under Robolectric against the local backend from
 * AppHost. It checks the product rows, the prices, the purchase buttons, the error dialog with its
 * retry, the restore footer, and that the product list is requested once and then served from
 * cache. Every test calls openStore first, because it sets the server, controller and list fields
 * that purchaseButton and productRequests read. BillingProcessor's test ownership and the default
 * locale are global, so clearOwned resets both after every test.
 */
package com.ObnoTec.Benzinpreise.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.MainActivity;
import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.obnotec.model.RequestCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import backend.AppHost;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest {

    /**
     * Product id of the first row; the same id is marked owned in BillingProcessor and counted in
     * the purchases table.
     */
    private static final String PRO = "com.obnotec.fuelconsumer.pro_version";
    /**
     * Request line as the server records it; productRequests counts exact matches only, so any
     * change to the query string the app sends makes the count zero.
     */
    private static final String PRODUCTS = "GET /1/products?device_type=Android";

    private BackendServer server;
    private ActivityController<MainActivity> controller;
    private ListView list;

    /**
     * Captured when the test instance is built, before a test switches locales, so clearOwned can
     * put it back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void clearOwned() {
        BillingProcessor.clearOwnedForTest();
        Locale.setDefault(locale);
    }

    /** Starts the app and opens the store from the drawer, as the user does. */
    private MainActivity openStore() {
        // The request log is cleared before the activity is built, so productRequests counts only
        // requests made during this store visit.
        server = AppHost.prepare(AppHost.LAT, AppHost.LNG);
        server.clearRequests();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView drawer = (ListView) controller.get().findViewById(R.id.left_drawer);
        // Position 5 of the drawer is the store entry, which the assertion below confirms; the
        // item id is taken from the adapter for that same position.
        drawer.performItemClick(null, 5, drawer.getAdapter().getItemId(5));
        // Moves the main looper's clock 400 ms ahead so that delayed work posted by the click runs
        // before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StoreFragment);
        list = (ListView) controller.get().findViewById(R.id.store_products_list_view);
        // Products arrive asynchronously, so the test waits for the three rows every test relies
        // on.
        AppHost.idleUntil(() -> list.getAdapter().getCount() == 3);
        return controller.get();
    }

    private Button purchaseButton(int row) {
        // A fresh row is built from the adapter on each call, with no view to recycle, so the
        // button shows the adapter's current state and not a stale view.
        return (Button) list.getAdapter().getView(row, null, list).findViewById(R.id.product_cell_purchase_button);
    }

    private int productRequests() {
        return Collections.frequency(server.requests(), PRODUCTS);
    }

    @Test
    public void storeListsPricesAndRefusedPurchaseOffersRetry() {
        // prices keep their point in a locale with a decimal comma
        Locale.setDefault(Locale.GERMANY);
        MainActivity activity = openStore();
        assertEquals(activity.getString(R.string.store_title), activity.getSupportActionBar().getTitle());
        assertTrue(AppHost.texts(list.getAdapter().getView(0, null, list)).startsWith("Pro-Version "));
        // Even under Locale.GERMANY the button text is "2.99 €" with a point, not "2,99 €".
        assertEquals("2.99 €", purchaseButton(0).getText().toString());
        assertEquals("1.99 €", purchaseButton(1).getText().toString());
        assertTrue(purchaseButton(0).isEnabled());
        // Opening the store costs exactly one products request.
        assertEquals(1, productRequests());

        // billing answers unpaid: the error dialog offers a retry, which purchases again
        purchaseButton(0).performClick();
        // Runs the posted main looper tasks so the billing answer arrives and the error dialog is
        // built.
        ShadowLooper.idleMainLooper();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.store_purchase_error_message), shadowOf(error).getMessage());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The retry has to produce a new dialog; reusing the first one would fail assertNotSame.
        assertNotSame(error, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // nothing owned: the restore footer shows; restoring finds what billing owns by now
        View restore = activity.findViewById(R.id.btn_restore_purchase);
        // The footer is the restore button's parent, and it is visible because nothing is owned
        // yet.
        assertEquals(View.VISIBLE, ((View) restore.getParent()).getVisibility());
        assertTrue(DatabaseManager.getInstance(activity).getPurchases().isEmpty());
        // Ownership is granted only after the failed purchase, so the one stored purchase (0
        // before, 1 after) comes from the restore click.
        BillingProcessor.markOwnedForTest(PRO);
        restore.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.purchase_button_product_active_text), purchaseButton(0).getText().toString());
        assertEquals(1, DatabaseManager.getInstance(activity).getPurchases().size());
    }

    @Test
    public void productsComeFromCacheForTheHoursOfTheirCacheRow() {
        MainActivity activity = openStore();
        // Pausing and resuming re-enters the screen; the count stays at 1 with all 3 rows shown,
        // so the second load came from the cache row.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, productRequests());
        assertEquals(3, list.getAdapter().getCount());

        DatabaseManager database = DatabaseManager.getInstance(activity);
        RequestCache cache = database.getRequestCacheByRequestType("com.obnotec.in_app_purchase_products");
        // The cache row for the products request type holds an expiry value of 20.
        assertEquals(20, (int) cache.getExpiresAfter());
    }

    @Test
    public void ownedProductShowsActive() {
        // Marked owned before the store opens, so the first load already sees the product as
        // owned.
        BillingProcessor.markOwnedForTest(PRO);
        MainActivity activity = openStore();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.purchase_button_product_active_text), purchaseButton(0).getText().toString());
        // An owned product's button is disabled, while the other row keeps its price.
        assertFalse(purchaseButton(0).isEnabled());
        assertEquals("1.99 €", purchaseButton(1).getText().toString());
        // With something owned, the restore footer is gone and not just hidden.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.btn_restore_purchase).getParent()).getVisibility());
    }
}
