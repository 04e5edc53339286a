/*
 * Tests the imprint screen, reached from the main activity's drawer under the German locale: its
 * text comes from the backend once and from the request cache afterwards. openImprint prepares the
 * backend, builds MainActivity, picks drawer row 6 and waits for the text view to fill. pick
 * advances the looper so the fragment swap that follows the drawer's closing actually happens.
 */
package com.ObnoTec.Benzinpreise.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.MainActivity;
import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.obnotec.api.response.ImprintResponseListener;
import com.obnotec.model.RequestCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;

import backend.AppHost;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class ImprintFragmentTest {

    /**
     * The exact request line, which carries the device language and scaling factor.
     * Collections.frequency counts only identical lines, so a request with any other query is not
     * counted.
     */
    private static final String IMPRINT = "GET /1/settings/imprint?device_localization=de&scaling_factor=1";

    private BackendServer server;
    private MainActivity activity;

    /** Picks a drawer row as the user does; the fragment changes once the drawer has closed. */
    private void pick(int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, drawer.getAdapter().getItemId(position));
        // 400 ms of looper time lets the drawer close, after which the fragment switch runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private TextView openImprint() {
        server = AppHost.prepare(AppHost.LAT, AppHost.LNG);
        // Clearing right after prepare leaves this app run's requests alone in the log.
        server.clearRequests();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(6);
        final TextView text = (TextView) activity.findViewById(R.id.imprint_text_view);
        AppHost.idleUntil(() -> text.getText().length() > 0);
        return text;
    }

    private int imprintRequests() {
        return Collections.frequency(server.requests(), IMPRINT);
    }

    @Test
    public void imprintShowsBackendHtmlForDeviceLanguageThenComesFromCache() {
        TextView text = openImprint();
        assertEquals(activity.getString(R.string.imprint_title), activity.getSupportActionBar().getTitle());
        // The backend's HTML is shown as plain text, with its line break turned into a newline.
        assertTrue(text.getText().toString().contains("Beispiel GmbH\nMusterstraße 1"));
        assertEquals(1, imprintRequests());

        // Row 1 leaves the imprint and row 6 returns to it, building a new text view that must
        // fill from the cache.
        pick(1);
        pick(6);
        text = (TextView) activity.findViewById(R.id.imprint_text_view);
        assertTrue(text.getText().toString().contains("Beispiel GmbH"));
        assertEquals(1, imprintRequests());
    }

    @Test
    public void onlyTheFirstOfSeveralEntriesShowsAndAnEmptyAnswerKeepsTheText() {
        final TextView text = openImprint();
        ImprintFragment fragment = (ImprintFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A listener bound to the shown fragment lets the test feed answers directly, bypassing
        // the backend.
        ImprintResponseListener listener = new ImprintResponseListener(fragment);
        // Of the two entries only the first is shown, with its bold tags rendered away.
        listener.onResponse("{\"response\":[" + entry("<b>Erster</b>") + "," + entry("Zweiter") + "]}");
        AppHost.idleUntil(() -> text.getText().toString().equals("Erster"));
        RequestCache cache = DatabaseManager.getInstance(activity).getRequestCacheByRequestType("com.obnotec.imprint_request");
        // The raw cached ids after the two-entry answer, kept to compare after the empty one.
        String cachedIds = cache.getRawCachedEntryIds();

        // An empty response list changes neither the shown text nor the cached ids.
        listener.onResponse("{\"response\":[]}");
        ShadowLooper.idleMainLooper();
        assertEquals("Erster", text.getText().toString());
        assertEquals(cachedIds, cache.getRawCachedEntryIds());
    }

    private static String entry(String content) {
        // Builds one imprint entry as the backend sends it. The content is inserted unescaped, so
        // it must not contain quotes.
        return "{\"key\":\"imprint\",\"value\":{\"title\":\"T\",\"content\":\"" + content
                + "\",\"brief\":\"B\",\"localization\":\"de\"}}";
    }
}
