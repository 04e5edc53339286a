/*
 * Tests the favorites screen, reached from drawer row 4, and its price alert editing against the
 * prepared backend. startWithTwoFavorites gives the device its own id, marks the two stations as
 * favorites through their detail screens and opens the list. Every other helper reads the server,
 * activity, fragment and list fields it sets, so each test calls it first. Menu items are tapped
 * through a menu rebuilt on each call, and the alert header is driven through its real check boxes
 * and stepper. Outcomes are read from the request log, the stored target price configuration and
 * the adapter's selection.
 */
package com.ObnoTec.Benzinpreise.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.MainActivity;
import com.ObnoTec.Benzinpreise.activity.PetrolStationDetail;
import com.ObnoTec.Benzinpreise.logic.caching.RequestCachingLogic;
import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.ObnoTec.Benzinpreise.views.PushNotificationConfigView;
import com.obnotec.api.model.push.PushNotificationConfiguration;
import com.obnotec.model.PetrolStation;
import com.obnotec.model.TargetPriceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.AppHost;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PetrolStationFavoritesFragmentTest {

    /**
     * Extra key under which the detail intent carries the station id.
     */
    private static final String DETAIL_STATION_ID = "com.ObnoTec.fuelconsumer.PetrolStationDetail.PetrolStationId";

    private BackendServer server;
    private MainActivity activity;
    private String deviceId;
    /**
     * Station ids as read from the detail intents, in nearby list order.
     */
    private List<String> marked = new ArrayList<String>();
    private PetrolStationFavoritesFragment fragment;
    private ListView list;

    /** The favorites marked at the start; the data's ber-03 sells no Diesel. */
    private static final List<String> FAVORITES = Arrays.asList("ber-01", "ber-03");

    /**
     * Starts the app with a device id of its own, marks the two FAVORITES as favorites through their nearby rows'
     * detail's menu item and opens the favorites from the drawer.
     */
    private void startWithTwoFavorites() {
        server = AppHost.prepare(AppHost.LAT, AppHost.LNG);
        server.clearRequests();
        // A nanoTime suffix gives each test's favorites and alert requests a device id of their
        // own.
        deviceId = "t5-" + System.nanoTime();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView nearby = (ListView) activity.findViewById(R.id.petrol_station_list_view);
        // Waits for the nearby rows and for the device registration before any favorite is marked.
        AppHost.idleUntil(() -> nearby.getAdapter().getCount() > 2 && DatabaseManager.getInstance(activity).loadDeviceRegistration() != null);
        for (int row = 0; row < nearby.getAdapter().getCount(); row++) {
            if (FAVORITES.contains(((PetrolStation) nearby.getAdapter().getItem(row)).getPetrolStationId())) {
                // No row view is passed, and the row position doubles as the id.
                nearby.performItemClick(null, row, row);
                // Each click starts one detail intent, which is taken before the next click.
                Intent intent = shadowOf(activity).getNextStartedActivity();
                marked.add(intent.getStringExtra(DETAIL_STATION_ID));
                toggleFavoriteInDetail(intent, R.id.mark_petrol_station_as_favorite, R.id.delete_petrol_station_as_favorite);
            }
        }
        openFavorites();
    }

    /** Taps the given favorite item in the station's detail and waits until the detail offers the other one. */
    private void toggleFavoriteInDetail(Intent intent, int item, final int other) {
        final PetrolStationDetail detail = Robolectric.buildActivity(PetrolStationDetail.class, intent).setup().get();
        tap(detail, item);
        AppHost.idleUntil(() -> menu(detail).findItem(other).isVisible());
    }

    private void openFavorites() {
        selectDrawerRow(4);
        fragment = (PetrolStationFavoritesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        list = (ListView) activity.findViewById(R.id.petrol_station_list_view);
        // The list fills asynchronously. Two rows mean both marked favorites have arrived.
        AppHost.idleUntil(() -> fragment.listAdapter.getCount() == 2);
    }

    private void selectDrawerRow(int row) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, row, drawer.getAdapter().getItemId(row));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The options menu as the window builds it for the action bar. */
    private static Menu menu(Activity activity) {
        // A fresh RoboMenu is created and prepared on each call, so item visibility reflects the
        // activity's current state.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static void tap(Activity activity, int itemId) {
        MenuItem item = menu(activity).findItem(itemId);
        // Fails the test if the item is hidden, since a user could not tap it.
        assertTrue(item.isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        // Runs the work the selection posted.
        ShadowLooper.idleMainLooper();
    }

    private void tapRow(int index) {
        // The list position is one above the adapter index because position 0 belongs to the
        // header.
        list.performItemClick(null, index + 1, list.getItemIdAtPosition(index + 1));
    }

    private boolean inEditMode() {
        // Edit mode requires all three at once: the alert header is visible, the save item is
        // shown and the edit item is hidden.
        return activity.findViewById(R.id.petrol_station_favorites_header_container).getVisibility() == View.VISIBLE
                && menu(activity).findItem(R.id.save_push_notification_settings).isVisible()
                && !menu(activity).findItem(R.id.edit_favorites_push_notification_settings).isVisible();
    }

    private static List<String> ids(List<PetrolStation> stations) {
        List<String> ids = new ArrayList<String>();
        for (PetrolStation station : stations) {
            ids.add(station.getPetrolStationId());
        }
        return ids;
    }

    private List<String> selectedIds() {
        return ids(fragment.listAdapter.getSelectedPetrolStations());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private long count(String request) {
        return server.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    /** Raises the E10 target price one step with the stepper's plus button. */
    private void stepE10Up() {
        // Child 2 of the stepper is its plus button.
        View plus = ((ViewGroup) activity.findViewById(R.id.stepper_target_fuel_price_e10)).getChildAt(2);
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same instant make one tap on the button.
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Edit, enable E10 one step above its default, select the first row, save, and wait until it is stored. */
    private void saveE10AlertForFirstRow() {
        tap(activity, R.id.edit_favorites_push_notification_settings);
        // Clicking the check box enables E10 alerts.
        activity.findViewById(R.id.check_enable_e10).performClick();
        stepE10Up();
        tapRow(0);
        tap(activity, R.id.save_push_notification_settings);
        // The save is done once exactly one target price is stored.
        AppHost.idleUntil(() -> DatabaseManager.getInstance(activity).getTargetPriceConfiguration().size() == 1);
    }

    @Test
    public void favoritesOfThisDeviceAreFetchedSavedShownAndOpenTheirDetail() {
        startWithTwoFavorites();

        // Exactly one favorites request for this device, made when the list opened.
        assertEquals(1, count("GET /2/favorites/" + deviceId + "?"));
        assertEquals(activity.getString(R.string.petrol_station_favorites_title), activity.getSupportActionBar().getTitle());
        List<String> shown = Arrays.asList(fragment.listAdapter.getItem(0).getPetrolStationId(), fragment.listAdapter.getItem(1).getPetrolStationId());
        // Both marked stations are shown, in whichever order the list sorts them.
        assertTrue(shown.containsAll(marked));
        assertTrue(ids(RequestCachingLogic.getInstance(activity).getCachedPetrolStations("com.obnotec.favorite_petrol_stations_request")).containsAll(marked));
        // no alerts yet: the header is hidden and the edit item offered
        assertFalse(inEditMode());
        assertTrue(menu(activity).findItem(R.id.edit_favorites_push_notification_settings).isVisible());

        // Tapping the second row opens the detail of the second shown station.
        tapRow(1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PetrolStationDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(shown.get(1), detail.getStringExtra(DETAIL_STATION_ID));
    }

    @Test
    public void savedPriceAlertIsSentStoredAndShownOnTheNextVisit() {
        startWithTwoFavorites();
        tap(activity, R.id.edit_favorites_push_notification_settings);
        assertTrue(inEditMode());
        // In edit mode every row carries a selection check box.
        assertTrue(fragment.listAdapter.getView(0, null, list).findViewById(R.id.petrol_station_selected) instanceof CheckBox);
        // Saving with nothing changed still leaves edit mode.
        tap(activity, R.id.save_push_notification_settings);
        assertFalse(inEditMode());

        String first = fragment.listAdapter.getItem(0).getPetrolStationId();
        saveE10AlertForFirstRow();
        assertEquals(1, count("POST /2/target_price"));
        assertFalse(inEditMode());
        TargetPriceConfig stored = DatabaseManager.getInstance(activity).getTargetPriceConfiguration().get(0);
        assertEquals("E10", stored.getFuelType());
        // The default E10 target raised by one stepper step is stored as 1.51.
        assertEquals(1.51, stored.getTargetPrice(), 1e-9);

        // next visit: from the stored configuration, without a request
        selectDrawerRow(1);
        openFavorites();
        // The count stays at one, so the second visit shows the stored list and configuration
        // without a new favorites request.
        assertEquals(1, count("GET /2/favorites/" + deviceId));
        assertTrue(checked(R.id.check_enable_e10));
        assertFalse(checked(R.id.check_enable_e5) || checked(R.id.check_enable_diesel));
        assertEquals("< 1,51", text(R.id.txt_e10_target_price));
        assertEquals(Arrays.asList(first), selectedIds());

        // pull to refresh: the backend gives the same configuration back with the favorites
        final PushNotificationConfigView header = (PushNotificationConfigView) activity.findViewById(R.id.petrol_station_favorites_header_container).getParent();
        final PushNotificationConfiguration cached = header.getConfig();
        fragment.onRefreshStarted(list);
        // The refresh replaces the configuration object, so waiting on identity shows that the
        // answer was applied.
        AppHost.idleUntil(() -> header.getConfig() != cached);
        // The refresh is the second favorites request, and it restores the same E10 target and
        // selection.
        assertEquals(2, count("GET /2/favorites/" + deviceId));
        assertTrue(checked(R.id.check_enable_e10));
        assertEquals("< 1,51", text(R.id.txt_e10_target_price));
        assertEquals(Arrays.asList(first), selectedIds());
    }

    @Test
    public void saveWithoutTargetPriceOrStationAsksToDisableAlertsAndClearsThem() {
        startWithTwoFavorites();
        saveE10AlertForFirstRow();

        // neither a target price nor a station: the target price is asked for first; cancel stays in edit mode
        tap(activity, R.id.edit_favorites_push_notification_settings);
        // Unchecking E10 and deselecting row 0 leaves neither a target price nor a station.
        activity.findViewById(R.id.check_enable_e10).performClick();
        tapRow(0);
        tap(activity, R.id.save_push_notification_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.petrol_station_favorites_save_push_settings_validation_error_target_prices_message),
                shadowOf(dialog).getMessage().toString());
        // Cancel keeps edit mode open and sends nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(inEditMode());

        // a target price but no station
        activity.findViewById(R.id.check_enable_e5).performClick();
        tap(activity, R.id.save_push_notification_settings);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.petrol_station_favorites_save_push_settings_validation_error_petrol_stations_message),
                shadowOf(dialog).getMessage().toString());
        // Confirming disables the alerts: the backend gets a delete for this device and the stored
        // configuration is emptied.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> count("DELETE /2/target_price/" + deviceId) == 1
                && DatabaseManager.getInstance(activity).getTargetPriceConfiguration().isEmpty());
        ShadowLooper.idleMainLooper();
        // The only POST is still the one from saveE10AlertForFirstRow.
        assertEquals(1, count("POST /2/target_price"));
        assertFalse(inEditMode());

        // next visit: nothing stored
        selectDrawerRow(1);
        openFavorites();
        // After disabling, the next visit shows no enabled fuel and no selected station.
        assertFalse(checked(R.id.check_enable_e10) || checked(R.id.check_enable_e5) || checked(R.id.check_enable_diesel));
        assertTrue(selectedIds().isEmpty());
    }

    @Test
    public void removingTheFavoriteInADetailOpenedFromTheFavoritesClosesIt() {
        startWithTwoFavorites();
        tapRow(0);
        // Opened from the favorites, the detail closes itself after the removal, unlike a detail
        // opened from the nearby list.
        final PetrolStationDetail detail = Robolectric.buildActivity(PetrolStationDetail.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        tap(detail, R.id.delete_petrol_station_as_favorite);
        AppHost.idleUntil(detail::isFinishing);
        assertEquals(PetrolStationDetail.PetrolStationRemovedAsFavorite, shadowOf(detail).getResultCode());
    }

    @Test
    public void retryAfterAFailedLocalSaveOfTheAlertsStoresThemFromTheBackend() {
        startWithTwoFavorites();
        saveE10AlertForFirstRow();
        // the saved alerts did not reach the local store
        DatabaseManager.getInstance(activity).deleteTargetPriceConfiguration(new ArrayList<PetrolStation>(), fragment);
        AppHost.idleUntil(() -> DatabaseManager.getInstance(activity).getTargetPriceConfiguration().isEmpty());

        // Reports a persistence error as if the save had failed, and the dialog's positive button
        // retries.
        fragment.onErrorPersistingPushNotificationConfig();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry stores the configuration again with the saved 1.51 target.
        AppHost.idleUntil(() -> DatabaseManager.getInstance(activity).getTargetPriceConfiguration().size() == 1);
        assertEquals(1.51, DatabaseManager.getInstance(activity).getTargetPriceConfiguration().get(0).getTargetPrice(), 1e-9);
    }

    @Test
    public void stationTakenOutOfTheAlertSelectionIsNoLongerMarked() {
        startWithTwoFavorites();
        saveE10AlertForFirstRow();
        String second = fragment.listAdapter.getItem(1).getPetrolStationId();
        tap(activity, R.id.edit_favorites_push_notification_settings);
        // A second step raises the target above 1.51, so the wait below can tell this save from
        // the first one.
        stepE10Up();
        // Row 0 is deselected and row 1 selected.
        tapRow(0);
        tapRow(1);
        tap(activity, R.id.save_push_notification_settings);
        // The threshold 1.515 lies between the first save's 1.51 and the raised target.
        AppHost.idleUntil(() -> DatabaseManager.getInstance(activity).getTargetPriceConfiguration().get(0).getTargetPrice() > 1.515);

        selectDrawerRow(1);
        openFavorites();
        // Only the second station remains selected, so the first one is no longer marked.
        assertEquals(Arrays.asList(second), selectedIds());
    }

    @Test
    public void favoriteWithoutTheChosenFuelShowsDashes() {
        startWithTwoFavorites();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Drawer row 0 holds the fuel type buttons. Picking Diesel makes the favorites load again
        // for that fuel.
        drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.btn_fuel_type_diesel).performClick();
        // Waits for the second favorites request and for rows that carry Diesel prices.
        AppHost.idleUntil(() -> count("GET /2/favorites/" + deviceId) == 2 && fragment.listAdapter.getCount() == 2
                && "Diesel".equals(fragment.listAdapter.getItem(0).getFilteredFuelPrice().getFuelType()));
        // The row of ber-03, which sells no Diesel, is located wherever the sort placed it.
        int row = "ber-03".equals(fragment.listAdapter.getItem(0).getPetrolStationId()) ? 0 : 1;
        // Without a Diesel price the row shows dashes, the same as a zero price.
        assertTrue(AppHost.texts(fragment.listAdapter.getView(row, null, list)).contains("888 --- 8 - "));
    }
}
