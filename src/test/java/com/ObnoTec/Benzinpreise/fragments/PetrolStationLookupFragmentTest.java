/*
 * Drives the place search of MainActivity under Robolectric: typing fetches place suggestions,
 * tapping one geocodes it through the shadow below, and the found place loads stations into a list
 * tab and a map tab. openSearch must run first in every test, because it sets server, activity and
 * field, which all helpers read. type, chooseFirst and the waits idle the main looper until
 * suggestions, the lookup or the stations arrive. The shadow's static answer and slowNetwork let a
 * test decide what the geocoder returns and when. The tests cover cancelled suggestion requests,
 * reloading only for a changed place, a slow lookup, a recreated view and the failure dialogs.
 */
package com.ObnoTec.Benzinpreise.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DataSetObserver;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.MainActivity;
import com.ObnoTec.Benzinpreise.views.ClearableAutoCompleteTextView;
import com.ObnoTec.Benzinpreise.views.PetrolStationMapView;
import com.actionbarsherlock.app.ActionBar;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obnotec.api.WebserviceAdapter;
import com.obnotec.api.configuration.PersistentConfigStore;
import com.obnotec.model.PetrolStation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.AppHost;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PetrolStationLookupFragmentTest.ShadowForwardGeocoder.class)
public class PetrolStationLookupFragmentTest {

    /**
     * The host's geocoder answer for a place name. ShadowGeocoder cannot give it: on SDK 35 the synchronous
     * getFromLocationName goes to the location service, which Robolectric never answers (IOException after
     * 15 s). No answer fails the lookup as a lost connection does.
     */
    @Implements(Geocoder.class)
    public static class ShadowForwardGeocoder {
        /**
         * The same list is returned for every name, and null makes the lookup throw. The field is
         * static because Robolectric creates shadow instances itself, so a test sets it before
         * tapping.
         */
        static List<Address> answer;
        /** While set, the lookup waits for it, as one on a slow network does. */
        static CountDownLatch slowNetwork;

        @Implementation
        protected static boolean isPresent() {
            // Always reports a geocoder as present on the device.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException, InterruptedException {
            if (slowNetwork != null) {
                // Blocks the lookup's thread until the test counts down or two seconds pass. The
                // await result is ignored, so the answer is still returned after a timeout.
                slowNetwork.await(2, TimeUnit.SECONDS);
            }
            if (answer == null) {
                throw new IOException("no connection");
            }
            return answer;
        }
    }

    /**
     * The backend that prepare returns; stationRequests reads its log, and tests clear it where
     * counts matter.
     */
    private BackendServer server;
    private MainActivity activity;
    /**
     * The search field in the action bar; its adapter holds the place suggestions.
     */
    private ClearableAutoCompleteTextView field;

    /** Opens the search from the drawer as a user does and puts the cursor into its action-bar field. */
    private void openSearch() {
        server = AppHost.prepare(AppHost.LAT, AppHost.LNG);
        // Gives the window focus, so the requestFocus call below can take effect.
        activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Drawer item 3 opens the search; getItemId supplies the id that the item-click listener
        // receives.
        drawer.performItemClick(null, 3, drawer.getAdapter().getItemId(3));
        // Advances the main looper by 400 ms, so the work posted by the click has run before the
        // field is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        field = (ClearableAutoCompleteTextView) activity.findViewById(R.id.search_box);
        field.requestFocus();
    }

    /**
     * Waits until the first suggestion starts with the new text, so rows left over from an older
     * text don't end the wait. After "Ham", typing "Ber" waits for a row such as "Berlin" rather
     * than accepting a Hamburg row.
     */
    private void type(final String text) {
        field.setText(text);
        AppHost.idleUntil(() -> field.getAdapter().getCount() > 0 && field.getAdapter().getItem(0).toString().startsWith(text));
    }

    private static Address place(double lat, double lng) {
        Address address = new Address(Locale.GERMANY);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    /** Taps the first suggestion and waits for the lookup; the geocoder answers with the given address. */
    private void chooseFirst(Address geocoded) {
        // null makes the shadow throw IOException, and an address becomes a one-item answer.
        ShadowForwardGeocoder.answer = geocoded == null ? null : Collections.singletonList(geocoded);
        tapFirstSuggestion();
        // The spinner hides once the lookup ends, on success or failure alike, so chooseFirst also
        // works for failing lookups.
        AppHost.idleUntil(() -> !spinnerShown());
    }

    private void tapFirstSuggestion() {
        // Robolectric reports the window as GONE, so the field does not open its drop-down by itself
        field.showDropDown();
        ShadowLooper.idleMainLooper();
        // The drop-down is the application's latest ListPopupWindow; its first row is clicked at
        // position 0.
        ListView suggestions = shadowOf(activity.getApplication()).getLatestListPopupWindow().getListView();
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
    }

    private boolean spinnerShown() {
        return activity.findViewById(R.id.place_lookup_progress_indicator).getVisibility() == View.VISIBLE;
    }

    private String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private void tapTab(int position) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
    }

    private void tapClearButton() {
        // Taps one pixel inside the right edge at mid-height, where the field's clear control
        // sits; down and up at the same point make a tap.
        float x = field.getWidth() - 1, y = field.getHeight() / 2f;
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The place of every row of the list tab, "" while it is empty. */
    private String listPlaces() {
        ListView list = (ListView) activity.findViewById(R.id.petrol_station_list_view);
        StringBuilder places = new StringBuilder();
        // The null check covers a tab whose list has no adapter yet, which yields "". Three Berlin
        // rows, for example, give "Berlin Berlin Berlin".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            places.append(((PetrolStation) list.getAdapter().getItem(i)).getPlace()).append(' ');
        }
        return places.toString().trim();
    }

    /** Whether the map tab shows stations and all its markers lie near the latitude. */
    private boolean mapNear(double lat) {
        GoogleMap map = ((PetrolStationMapView) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        for (Marker marker : map.getMarkers()) {
            // Any marker more than 0.3 degrees of latitude away fails the check.
            if (Math.abs(marker.getPosition().latitude - lat) > 0.3) {
                return false;
            }
        }
        // An empty map, or one with a single marker, does not count as loaded.
        return map.getMarkers().size() > 1;
    }

    private List<String> stationRequests() {
        List<String> result = new ArrayList<String>();
        for (String request : server.requests()) {
            if (request.startsWith("GET /2/petrol_stations")) {
                result.add(request);
            }
        }
        return result;
    }

    @Test
    public void searchListsPlacesAndShowsTheirStationsInListAndMapTabs() {
        openSearch();
        final List<String> shown = new ArrayList<String>();
        // Records the first suggestion at every adapter change, so it can be shown later that no
        // Hamburg row ever appeared.
        field.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown.add(String.valueOf(field.getAdapter().getCount() > 0 ? field.getAdapter().getItem(0) : ""));
            }
        });
        // the request for "Ham" is cancelled by the one for "Ber": its answer never shows
        field.setText("Ham");
        // The wait in type needs a first row starting with "Ber", so a late Hamburg answer cannot
        // end it.
        type("Ber");
        assertEquals(2, field.getAdapter().getCount());
        assertEquals("Bernau bei Berlin", field.getAdapter().getItem(1).toString());
        assertFalse(shown.toString(), shown.contains("Hamburg"));

        chooseFirst(place(52.52, 13.405));
        // Choosing the first suggestion writes its name into the field and shows the two tabs.
        assertEquals("Berlin", field.getText().toString());
        assertEquals(activity.getString(R.string.lookup_list_presentation) + " " + activity.getString(R.string.lookup_map_presentation),
                AppHost.texts(activity.findViewById(R.id.tabs)).trim());
        // The list shows six stations, all in Berlin; the expected string has one place per row.
        AppHost.idleUntil(() -> listPlaces().equals("Berlin Berlin Berlin Berlin Berlin Berlin"));
        tapTab(1);
        // Showing the map tab loads stations near Berlin's latitude.
        AppHost.idleUntil(() -> mapNear(52.52));

        // another place reloads the visible map tab; the list tab loads it when it is shown
        type("Ham");
        chooseFirst(place(53.55, 10.0));
        AppHost.idleUntil(() -> mapNear(53.55));
        assertTrue(listPlaces().startsWith("Berlin"));
        tapTab(0);
        AppHost.idleUntil(() -> listPlaces().equals("Hamburg Hamburg Hamburg Hamburg"));

        tapClearButton();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void tabsReloadOnlyForAChangedPlaceAndNotAfterClearing() {
        openSearch();
        type("Ber");
        chooseFirst(place(52.52, 13.405));
        AppHost.idleUntil(() -> listPlaces().startsWith("Berlin") && mapNear(52.52));
        type("Ham");
        chooseFirst(place(53.55, 10.0));
        AppHost.idleUntil(() -> listPlaces().startsWith("Hamburg"));
        // From here on, only requests made after the list has switched to Hamburg count.
        server.clearRequests();

        // the same place again: the list keeps its stations
        type("Ham");
        chooseFirst(place(53.55, 10.0));
        // after clearing the field, showing the map tab (still at Berlin) loads nothing
        tapClearButton();
        tapTab(1);
        tapTab(0);
        // a changed place reloads: the only request
        type("Ber");
        chooseFirst(place(52.52, 13.405));
        AppHost.idleUntil(() -> listPlaces().startsWith("Berlin"));
        // Repeating Hamburg, clearing, switching tabs and choosing Berlin together make one
        // request, for the list. The map tab still holds the Berlin stations it loaded first, so
        // it needs none.
        assertEquals(1, stationRequests().size());
        assertTrue(stationRequests().get(0), stationRequests().get(0).contains("lat=52.52&lng=13.405"));
        assertTrue(mapNear(52.52));
    }

    @Test
    public void lookupOnASlowNetworkLeavesTheScreenRespondingWithTheSpinnerShown() {
        openSearch();
        type("Ber");
        // The latch holds the geocoder for up to two seconds, so the tap returns while the lookup
        // is still waiting.
        ShadowForwardGeocoder.slowNetwork = new CountDownLatch(1);
        ShadowForwardGeocoder.answer = Collections.singletonList(place(52.52, 13.405));
        tapFirstSuggestion();
        // The spinner must already show while the geocoder is held.
        assertTrue(spinnerShown());
        ShadowForwardGeocoder.slowNetwork.countDown();
        // Releasing and clearing the latch lets the lookup finish and keeps later lookups from
        // waiting.
        ShadowForwardGeocoder.slowNetwork = null;
        AppHost.idleUntil(() -> listPlaces().startsWith("Berlin"));
        assertFalse(spinnerShown());
    }

    @Test
    public void searchFieldComesBackWithTheRecreatedView() {
        openSearch();
        Fragment search = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Detaching and reattaching destroys the fragment's view and creates it again; idling the
        // main looper runs each commit.
        activity.getSupportFragmentManager().beginTransaction().detach(search).commit();
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().beginTransaction().attach(search).commit();
        ShadowLooper.idleMainLooper();
        // The recreated view must bring back the custom action-bar view with a visible search
        // field.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        assertTrue(activity.getSupportActionBar().getCustomView().findViewById(R.id.search_box).isShown());
    }

    @Test
    public void failedGeocodeAndFailedPlacesRequestShowTheirDialogs() throws Exception {
        openSearch();
        type("Ber");
        // a place the geocoder finds no address for is not searched
        ShadowForwardGeocoder.answer = Collections.emptyList();
        tapFirstSuggestion();
        final String geocodingFailed = activity.getString(R.string.petrol_station_lookup_geocoding_failed_title);
        AppHost.idleUntil(() -> geocodingFailed.equals(dialogTitle()));
        // With no pager adapter, no tabs were set up for the unfound place.
        assertNull(((ViewPager) activity.findViewById(R.id.petrol_station_lookup_view_pager)).getAdapter());

        // Dismissed, so the isShowing check below proves that a new dialog appeared.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // A geocoder IOException brings the same dialog as an empty answer.
        chooseFirst(null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(geocodingFailed, dialogTitle());

        // without a connection the Places request fails
        RequestQueue offline = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        });
        offline.start();
        // The app's adapter is switched to the offline queue, so typing "Ham" sends a Places
        // request that fails.
        WebserviceAdapter.setupAdapter(PersistentConfigStore.getConfig(activity), activity, offline);
        field.setText("Ham");
        final String title = activity.getString(R.string.petrol_station_lookup_request_failed_title);
        AppHost.idleUntil(() -> title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        offline.stop();
    }

    @Test
    public void mapTabRetryAfterADatabaseFailureLoadsAtTheSearchedPlace() {
        openSearch();
        type("Ham");
        chooseFirst(place(53.55, 10.0));
        tapTab(1);
        AppHost.idleUntil(() -> mapNear(53.55));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.petrol_station_lookup_view_pager);
        // The map tab is reached through the pager adapter, so its failure callback can be called
        // directly.
        PetrolStationMapFragment mapTab = (PetrolStationMapFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        server.clearRequests();

        // Calls the tab's database-failure callback directly; the positive button of the dialog it
        // shows retries.
        mapTab.onErrorPersistingPetrolStations();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> stationRequests().size() == 1);
        // The retry must fetch at Hamburg, the searched place, and not at the device's
        // coordinates.
        assertTrue(stationRequests().get(0), stationRequests().get(0).contains("lat=53.55&lng=10.0"));
    }
}
