/*
 * Robolectric tests that drive the station detail screen end to end against the backend AppHost
 * prepares. Each test starts MainActivity, waits for the nearby list to fill, taps a station row
 * and builds PetrolStationDetail from the intent that tap started. Assertions read the flattened
 * text of views, the backend's request log, the caches behind RequestCachingLogic and
 * DatabaseManager, and the result code the detail sets. tapRow must run first in every test,
 * because it sets the server and main fields the other helpers and steps read.
 */
package com.ObnoTec.Benzinpreise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.fragments.PetrolStationListFragment;
import com.ObnoTec.Benzinpreise.logic.caching.RequestCachingLogic;
import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.ObnoTec.Benzinpreise.logic.database.callback.IFuelPriceHistoryPersistenceDelegate;
import com.ObnoTec.Benzinpreise.logic.database.callback.IPushNotificationConfigPersistenceDelegate;
import com.ObnoTec.Benzinpreise.views.PetrolStationMapView;
import com.google.android.gms.maps.model.Marker;
import com.obnotec.api.model.push.PushNotificationConfiguration;
import com.obnotec.api.response.FuelPriceHistoryResponseListener;
import com.obnotec.model.FuelPrice;
import com.obnotec.model.PetrolStation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;

import backend.AppHost;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PetrolStationDetailTest {

    /**
     * Set by tapRow. Its log records each call as method, path and query, and tests clear it
     * before the step whose requests they count.
     */
    private BackendServer server;
    /**
     * The list activity built by tapRow, kept so later steps can reach its caches, its nearby list
     * and its fragment.
     */
    private MainActivity main;

    /** Starts the app, waits for the nearby list and taps the row of the given station; returns the started intent. */
    private Intent tapRow(String stationId) {
        // The backend is prepared at AppHost's fixed position before the activity exists, so the
        // first station request already finds it.
        server = AppHost.prepare(AppHost.LAT, AppHost.LNG);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.petrol_station_list_view);
        // The list fills asynchronously after setup; without this wait the adapter is still empty
        // and no row can match.
        AppHost.idleUntil(() -> list.getAdapter().getCount() > 0);
        // Every row is checked and a match does not end the loop. An id that is not in the list
        // clicks nothing, and no intent is started.
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (((PetrolStation) list.getAdapter().getItem(row)).getPetrolStationId().equals(stationId)) {
                // A real row view is built for the click, so the list's item listener gets the
                // same arguments a user tap would give it.
                list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
            }
        }
        // Robolectric only records the started intent and does not launch the detail, so callers
        // build the detail themselves with open.
        return shadowOf(main).getNextStartedActivity();
    }

    private static PetrolStationDetail open(Intent intent) {
        // setup runs create, start and resume, so the detail's views and options menu exist before
        // any assertion.
        return Robolectric.buildActivity(PetrolStationDetail.class, intent).setup().get();
    }

    private static String text(PetrolStationDetail detail, int id) {
        // AppHost.texts flattens the text under a view, and each text piece is followed by a
        // space, which is why every expected string ends in one.
        return AppHost.texts(detail.findViewById(id));
    }

    private static boolean historyShown(PetrolStationDetail detail) {
        // The euro sign appears only in the chart's price axis labels, so finding it means the
        // history prices have been drawn.
        return text(detail, R.id.petrol_station_detail_fuel_price_chart).contains("€");
    }

    /** The shown action-bar item with this title, or null. */
    private static View menuItem(View view, String title) {
        // Only shown views match, so a hidden menu item counts as absent and the caller can tell
        // which of the two toggled items is on offer.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        // Depth-first search over the view tree. The loop condition doubles as the ViewGroup
        // check, so a leaf view that does not match ends with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = menuItem(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean fetchedHistory() {
        // A prefix match counts any history request, whatever price id and timespan follow.
        return server.requests().stream().anyMatch(request -> request.startsWith("GET /1/fuel_prices/"));
    }

    @Test
    public void detailShowsStationMapAndStartsNavigation() {
        PetrolStationDetail detail = open(tapRow("ber-01"));

        assertEquals("ARAL ", text(detail, R.id.petrol_station_detail_brand));
        assertEquals("Holzmarktstraße 12, 10179 Berlin ", text(detail, R.id.petrol_station_detail_address));
        // The distance is shown with two decimals and its unit.
        assertEquals("Entfernung: 1.49 km ", text(detail, R.id.petrol_station_detail_distance));
        assertEquals("Geöffnet ", text(detail, R.id.petrol_station_detail_opened));
        assertEquals("Mo - So, Feiertag:  24 Stunden geöffnet\n ", text(detail, R.id.petrol_station_business_hours));
        // today's prices of the data file: E10 1.539, E5 1.579, Diesel 1.389
        assertEquals("888 153 8 9 ", text(detail, R.id.petrol_station_detail_fuel_price_E10));
        // Each cell follows FuelPriceView's rendering: the dim 888 and 8 cells, the cents
        // truncated to three digits, then the third decimal, so 1.579 becomes 157 and 9.
        assertEquals("888 157 8 9 ", text(detail, R.id.petrol_station_detail_fuel_price_E5));
        assertEquals("888 138 8 9 ", text(detail, R.id.petrol_station_detail_fuel_price_Diesel));

        // The map is a fragment of the detail. One of its markers must sit at the station's
        // coordinates, which reappear below as the navigation destination.
        PetrolStationMapView map = (PetrolStationMapView) detail.getSupportFragmentManager().findFragmentById(R.id.petrol_station_detail_mapview);
        assertTrue(map.getMap().getMarkers().stream().map(Marker::getPosition)
                .anyMatch(position -> position.latitude == 52.5123 && position.longitude == 13.4231));

        // Navigation leaves the app through an ACTION_VIEW intent aimed at the maps activity.
        detail.findViewById(R.id.button_start_navigation).performClick();
        Intent navigation = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals("com.google.android.maps.MapsActivity", navigation.getComponent().getClassName());
        String url = navigation.getDataString();
        // The start point is checked only by its leading digits, taken from the device position
        // near 52.52 and 13.40. The destination must be exactly the marker's coordinates.
        assertTrue(url, url.startsWith("http://maps.google.com/maps?saddr=52.52") && url.contains(",13.40")
                && url.endsWith("&daddr=52.5123,13.4231"));
    }

    @Test
    public void priceHistoryComesFromBackendOnceThenFromCache() throws Exception {
        // The intent is kept so the same detail can be opened a second time below.
        Intent intent = tapRow("ber-01");
        // Clearing after the list has loaded leaves only the detail's own requests in the log.
        server.clearRequests();
        final PetrolStationDetail detail = open(intent);
        AppHost.idleUntil(() -> historyShown(detail));
        // The cached station supplies the remote id of its filtered E10 price, and the history
        // request names that id in its path with a seven-day timespan.
        PetrolStation station = RequestCachingLogic.getInstance(detail).getCachedPetrolStationById("ber-01", "E10");
        assertTrue(server.requests().contains("GET /1/fuel_prices/" + station.getFilteredFuelPrice().getRemoteId() + "?timespan=7"));

        // After the fetch, seven history entries are cached for that price.
        assertEquals(7, RequestCachingLogic.getInstance(detail).getCachedHistoricFuelPrices(station, station.getFilteredFuelPrice()).size());
        // the data file's seven E10 prices (1.559 .. 1.539, rounded) span 1.54 to 1.58; one label a day up to today
        StringBuilder weekdays = new StringBuilder();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 6; i >= 0; i--) {
            // Builds the expected axis labels: abbreviated weekday names for the six days before
            // today and for today in the Berlin time zone. Each date goes through its ISO string
            // so SimpleDateFormat, in the default locale, can name its weekday.
            weekdays.append(new SimpleDateFormat("EEE").format(day.parse(LocalDate.now(ZoneId.of("Europe/Berlin")).minusDays(i).toString()))).append(' ');
        }
        // The price axis runs top down from 1.58 to 1.54 in steps of 0.01, and the weekday labels
        // follow it.
        String chart = "E10 1.58 € 1.57 € 1.56 € 1.55 € 1.54 € " + weekdays;
        assertEquals(chart, AppHost.texts(detail.findViewById(R.id.fuel_price_history_layout)));

        server.clearRequests();
        // Second open, with the seven entries already cached.
        PetrolStationDetail again = open(intent);
        // One idle pass lets the work posted by the new detail run before the log is checked.
        ShadowLooper.idleMainLooper();
        // No history request this time, because the cache already holds a full week.
        assertFalse(fetchedHistory());
        assertEquals(chart, AppHost.texts(again.findViewById(R.id.fuel_price_history_layout)));
    }

    @Test
    public void historyIsFetchedBelowTwoCachedEntriesAndHiddenUnlessSevenArrive() {
        Intent intent = tapRow("ber-02");
        // ber-02's station as cached by the list load in tapRow.
        final PetrolStation station = RequestCachingLogic.getInstance(main).getCachedPetrolStationById("ber-02", "E10");
        // A single entry for today that carries the station's E10 price id, so fewer than two
        // history entries are cached for it.
        FuelPrice single = new FuelPrice(null, station.getFilteredFuelPrice().getRemoteId(), 1.5, "E10", new java.util.Date(), true, "ber-02");
        // An array, so the anonymous delegate can set the flag the wait below reads.
        final boolean[] saved = new boolean[1];
        RequestCachingLogic.getInstance(main).saveFuelPriceHistoryEntries(station, Collections.singletonList(single), new IFuelPriceHistoryPersistenceDelegate() {
            public void onFuelPricesSuccessfullyPersisted(List<FuelPrice> fuelPrices) { saved[0] = true; }
            public void onErrorPersistingFuelPrices() { }
        });
        // Saving runs asynchronously. Opening the detail earlier would not test the one-entry
        // case.
        AppHost.idleUntil(() -> saved[0]);

        server.clearRequests();
        final PetrolStationDetail detail = open(intent);
        AppHost.idleUntil(() -> historyShown(detail));
        // With only one cached entry, the detail still asks the backend and shows its answer.
        assertTrue(fetchedHistory());

        // Six entries, one fewer than the seven-day span asks for; the dates do not matter for the
        // count.
        String sixDays = "{\"response\":[" + String.join(",", Collections.nCopies(6,
                "{\"id\":1,\"price\":1.5,\"date_of_price\":\"2015-01-01 00:00:00\",\"fuel_type\":\"E10\"}")) + "]}";
        // The answer is fed straight to a listener bound to the open detail. With fewer than seven
        // entries, the history layout is hidden.
        new FuelPriceHistoryResponseListener(station, detail).onResponse(sixDays);
        assertEquals(View.GONE, detail.findViewById(R.id.fuel_price_history_layout).getVisibility());
    }

    @Test
    public void favoriteMarkAndDeleteSwitchMenuAndLastOneClearsTargetPrices() {
        // A fixed ANDROID_ID, set before the app starts, becomes the device id in the favorite
        // requests asserted below.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "detail-test-device");
        final PetrolStationDetail detail = open(tapRow("ber-05"));
        final View screen = detail.getWindow().getDecorView();
        final String mark = detail.getString(R.string.mark_as_favorite);
        final String delete = detail.getString(R.string.delete_as_favorite);
        // no brand: the name stands in
        assertEquals("Freie Tankstelle Krause ", text(detail, R.id.petrol_station_detail_brand));
        // Before marking, only the mark item is shown.
        assertNull(menuItem(screen, delete));

        server.clearRequests();
        // The tap goes through the toolbar's shown text view, as a user's would.
        menuItem(screen, mark).performClick();
        // Marking completes asynchronously. The items swap once it has.
        AppHost.idleUntil(() -> menuItem(screen, delete) != null);
        assertNull(menuItem(screen, mark));
        // The detail reports the change to its caller through its result code.
        assertEquals(PetrolStationDetail.PetrolStationMarkedAsFavorite, shadowOf(detail).getResultCode());
        assertTrue(server.requests().contains("POST /1/favorites?petrol_station_id=ber-05&device_id=detail-test-device"));
        final DatabaseManager database = DatabaseManager.getInstance(detail);
        // The favorites request cache now lists exactly this station, and the stored station
        // carries the favorite flag.
        assertEquals(Collections.singletonList("ber-05"),
                database.getRequestCacheByRequestType("com.obnotec.favorite_petrol_stations_request").getCachedEntryIds());
        assertTrue(database.getPetrolStationById("ber-05", "E10").getIsFavorite());

        PushNotificationConfiguration alerts = new PushNotificationConfiguration();
        alerts.setTargetPriceForFuelType("E10", true, 1.5);
        // An E10 target price is stored so the test can check that removing the last favorite
        // clears it.
        RequestCachingLogic.getInstance(detail).savePushNotificationConfig(alerts, new IPushNotificationConfigPersistenceDelegate() {
            public void onPushNotificationConfigSuccessfullyPersisted(PushNotificationConfiguration config) { }
            public void onPushNotificationConfigurationSuccessfullyDeleted() { }
            public void onErrorPersistingPushNotificationConfig() { }
        });
        // Waits until the configuration is really stored, or the emptiness check after the removal
        // would pass trivially.
        AppHost.idleUntil(() -> !database.getTargetPriceConfiguration().isEmpty());

        menuItem(screen, delete).performClick();
        // Waits for both the menu swap and the cleared target prices, since the two finish
        // separately.
        AppHost.idleUntil(() -> menuItem(screen, mark) != null && database.getTargetPriceConfiguration().isEmpty());
        assertNull(menuItem(screen, delete));
        // opened from the nearby list, the detail stays open
        assertEquals(PetrolStationDetail.PetrolStationRemovedAsFavorite, shadowOf(detail).getResultCode());
        assertFalse(detail.isFinishing());
        assertTrue(server.requests().contains("DELETE /1/favorites/ber-05?device_id=detail-test-device"));
        assertTrue(database.getRequestCacheByRequestType("com.obnotec.favorite_petrol_stations_request").getCachedEntryIds().isEmpty());
        assertFalse(database.getPetrolStationById("ber-05", "E10").getIsFavorite());
    }

    @Test
    public void refreshedFavoriteKeepsOnlyTheAnswersBusinessHours() {
        Intent intent = tapRow("ber-02");
        final PetrolStationDetail detail = open(intent);
        // Business hours as first shown, before any refresh.
        String hours = text(detail, R.id.petrol_station_business_hours);
        final View screen = detail.getWindow().getDecorView();
        // Marking ber-02 makes the nearby refreshes below update a station that is also cached as
        // a favorite.
        menuItem(screen, detail.getString(R.string.mark_as_favorite)).performClick();
        AppHost.idleUntil(() -> menuItem(screen, detail.getString(R.string.delete_as_favorite)) != null);

        final ListView list = (ListView) main.findViewById(R.id.petrol_station_list_view);
        PetrolStationListFragment nearby = (PetrolStationListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Two refreshes of the nearby list. Each one waits until row 0 holds a different object,
        // which shows that the adapter got a new list.
        for (int i = 0; i < 2; i++) {
            final Object shown = list.getAdapter().getItem(0);
            nearby.onRefreshStarted(list);
            AppHost.idleUntil(() -> list.getAdapter().getItem(0) != shown);
        }
        // A freshly opened detail must show the same hours, so the refreshes replaced the hours
        // rather than adding to them.
        assertEquals(hours, text(open(intent), R.id.petrol_station_business_hours));
    }
}
