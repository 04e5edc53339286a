/*
 * Drives MainActivity under Robolectric against a local backend and checks the petrol station
 * list: the nearby fetch and its query, reuse of saved stations on a later launch, pull to
 * refresh, a retry after a refused request, and the sort menu with its stored choice. Every test
 * that launches through launch() gets the list field pointed at the newest activity, and launch()
 * only returns once the adapter has rows, so adapter() and assertSorted always read real data.
 * Requests are counted by filtering the shared backend's log for the station endpoint. prepare()
 * empties that log first, so each test counts only its own requests.
 */
package com.ObnoTec.Benzinpreise.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.MainActivity;
import com.ObnoTec.Benzinpreise.adapter.PetrolStationListAdapter;
import com.ObnoTec.Benzinpreise.logic.settings.ApplicationConfiguration;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obnotec.api.WebserviceAdapter;
import com.obnotec.api.configuration.PersistentConfigStore;
import com.obnotec.api.http.ExtHttpClientStack;
import com.obnotec.api.http.SslHttpClient;
import com.obnotec.api.model.configuration.WebserviceConfig;
import com.obnotec.model.PetrolStation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import backend.AppHost;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PetrolStationListFragmentTest {

    /**
     * The application context, used to read the stored configuration and to build request queues;
     * it outlives every activity a test launches and destroys.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The list view of the activity launched last; launch() and the retry test reassign it, so
     * assertions made after a relaunch read the new activity's rows.
     */
    private ListView list;

    @Before
    public void prepare() {
        // Prepares the host at AppHost.LAT and AppHost.LNG, the coordinates the first test expects
        // in the query, and clears the request log so counts start at zero.
        AppHost.prepare(AppHost.LAT, AppHost.LNG).clearRequests();
    }

    @Test
    public void nearbyStationsAreFetchedShownSortedAndServedFromTheCacheForAnHour() {
        ActivityController<MainActivity> first = launch();
        assertEquals(1, stationRequests().size());
        String request = stationRequests().get(0);
        // The request string doubles as the assertion message, so a failure shows the query that
        // was actually sent.
        assertTrue(request, request.contains("lat=52.52") && request.contains("lng=13.40") && request.contains("fuel_type=E10"));
        // Before any sort item is chosen, the list is ordered by price and then distance.
        assertSorted(adapter().sortByPriceAndDistance);

        // a second visit within the hour shows the saved stations without a request
        first.pause().stop().destroy();
        launch();
        // The count is still one, and launch() returned only after the relaunched list had rows,
        // so those rows came without a request.
        assertEquals(1, stationRequests().size());
    }

    @Test
    public void pullingTheListDownFetchesItAgain() {
        MainActivity activity = launch().get();
        final View layout = activity.findViewById(R.id.pull_to_refresh_layout);
        pullDown(layout);
        // The second request comes from the pull; the first came from launch().
        AppHost.idleUntil(() -> stationRequests().size() == 2);
        // a pull starts a new refresh only after the app has marked the last one complete
        AppHost.idleUntil(() -> {
            // The pull is repeated inside the condition because idleUntil evaluates it again while
            // idling, and pulls sent before completion start nothing; one of them must eventually
            // log a third request.
            pullDown(layout);
            return stationRequests().size() >= 3;
        });
    }

    /**
     * Simulates a downward drag: down at y=10, then move and up at 10 + 4 × touch slop, so the
     * travel is four times the slop and counts as a drag rather than a tap. With a slop of 8 px,
     * for example, the finger ends at y=42. The events share one down time and come 50 ms apart.
     */
    private static void pullDown(View layout) {
        float slop = ViewConfiguration.get(layout.getContext()).getScaledTouchSlop();
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 10 + 4 * slop, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 10 + 4 * slop, 0));
    }

    /**
     * The request is made to fail as the backend refuses it: the app's adapter is given a queue whose
     * HTTP stack sends a wrong auth token (401). Before retrying, a queue with the right token is set up.
     */
    @Test
    public void failedRequestOffersRetryAndRetryFetchesAgain() throws Exception {
        WebserviceConfig config = PersistentConfigStore.getConfig(context);
        // The wrong-token queue is installed before the activity exists, so its very first fetch
        // is refused.
        WebserviceAdapter.setupAdapter(config, context, queue("wrong"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final String failed = activity.getString(R.string.request_failed_title);
        // The wait checks the title, so only the request-failed dialog ends it.
        AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Counts every refused request logged so far, so the retry can be checked as exactly one
        // more.
        final int refused = stationRequests().size();

        // The queue is swapped before the click, so the retry goes out with the stored token.
        WebserviceAdapter.setupAdapter(config, context, queue(config.getAuthToken()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This test launched without launch(), so the list field is set by hand before waiting for
        // rows.
        list = (ListView) activity.findViewById(R.id.petrol_station_list_view);
        AppHost.idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(refused + 1, stationRequests().size());
    }

    @Test
    public void sortItemsReorderTheListAndAreRemembered() {
        ActivityController<MainActivity> first = launch();
        Menu menu = optionsMenu(first.get());
        // The default order is checked before any choice is made.
        assertTrue(menu.findItem(R.id.petrol_station_list_sort_by_price_and_distance).isChecked());
        menu.performIdentifierAction(R.id.petrol_station_list_sort_by_distance, 0);
        assertSorted(adapter().sortByDistance);
        menu.performIdentifierAction(R.id.petrol_station_list_sort_by_price, 0);
        assertSorted(adapter().sortByPrice);
        menu.performIdentifierAction(R.id.petrol_station_list_sort_by_distance, 0);
        assertSorted(adapter().sortByDistance);
        // Only the last choice is stored, and it is read back under the "" key.
        assertEquals(PetrolStationListAdapter.SORT_BY_DISTANCE,
                ApplicationConfiguration.getInstance(context).getStoredPetrolStationListOrder(""));

        first.pause().stop().destroy();
        ActivityController<MainActivity> second = launch();
        // The relaunched activity restores the stored order without any menu action.
        assertSorted(adapter().sortByDistance);
        // The menu is looked up again, since the earlier one belonged to the destroyed activity.
        menu = optionsMenu(second.get());
        assertTrue(menu.findItem(R.id.petrol_station_list_sort_by_distance).isChecked());
        menu.performIdentifierAction(R.id.petrol_station_list_sort_by_price_and_distance, 0);
        assertSorted(adapter().sortByPriceAndDistance);
    }

    /**
     * Runs the activity through Robolectric's setup lifecycle, points list at its list view and
     * idles until the adapter has rows; callers rely on this wait before asserting on rows or
     * requests.
     */
    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        list = (ListView) controller.get().findViewById(R.id.petrol_station_list_view);
        AppHost.idleUntil(() -> list.getAdapter().getCount() > 0);
        return controller;
    }

    private PetrolStationListAdapter adapter() {
        return (PetrolStationListAdapter) list.getAdapter();
    }

    /**
     * Checks every neighbouring pair with compare ≤ 0, so equal stations may appear in either
     * order, and a list of zero or one row always passes.
     */
    private void assertSorted(Comparator<PetrolStation> order) {
        for (int i = 1; i < adapter().getCount(); i++) {
            assertTrue(order.compare(adapter().getItem(i - 1), adapter().getItem(i)) <= 0);
        }
    }

    /**
     * Keeps, in logged order, only the log entries whose method and path are GET
     * /2/petrol_stations; requests to other endpoints are dropped.
     */
    private static List<String> stationRequests() {
        List<String> result = new ArrayList<String>();
        for (String request : BackendServer.startShared().requests()) {
            if (request.startsWith("GET /2/petrol_stations")) {
                result.add(request);
            }
        }
        return result;
    }

    /** The action bar's menu (the sort items are in its overflow). */
    private static Menu optionsMenu(MainActivity activity) {
        return optionsMenu(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search for the first ActionMenuView under the view; views that are not groups
     * have no children to search, and null means no menu was found anywhere below.
     */
    private static Menu optionsMenu(View view) {
        if (view instanceof ActionMenuView) {
            return ((ActionMenuView) view).getMenu();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = optionsMenu(((ViewGroup) view).getChildAt(i));
            if (menu != null) {
                return menu;
            }
        }
        return null;
    }

    /**
     * Builds a Volley queue whose HTTP stack sends the given auth token, with a client that loads
     * the app's bundled keystore and uses port 443.
     */
    private RequestQueue queue(String authToken) throws Exception {
        SslHttpClient client = new SslHttpClient(context.getResources().openRawResource(R.raw.certificate_keystore), "KEYSTORE_PASSWORD", 443);
        return Volley.newRequestQueue(context, new ExtHttpClientStack(client, authToken));
    }
}
