/*
 * Checks that a config saved with PersistentConfigStore replaces the default one that getConfig
 * returns. It also checks that the WebserviceAdapter, set up again by Application.onCreate, uses
 * whichever config is current, and that clear brings the default back. The adKeywords helper calls
 * the adapter and runs the main looper through AppHost.idleUntil until one of the two callbacks
 * has filled its single slot. Two more tests cover WebserviceConfig.parse: which texts give null,
 * and how a scheme other than http or https becomes HTTP.
 */
package com.obnotec.api.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obnotec.api.WebserviceAdapter;
import com.obnotec.api.callback.IAdKeywordsDelegate;
import com.obnotec.api.model.configuration.WebserviceConfig;
import com.obnotec.model.AdKeyword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.AppHost;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PersistentConfigStoreTest {

    /** Asks the adapter MainApplication set up for the ad keywords; gives the list or the failure. */
    private static Object adKeywords() {
        // A one-element array lets the anonymous delegate hand its result out; both callbacks
        // write the same slot, and null means neither has run yet.
        final Object[] result = new Object[1];
        WebserviceAdapter.getInstance().retrieveAdKeywords(new IAdKeywordsDelegate() {
            @Override
            public void onAdKeywordsReceived(List<AdKeyword> list) {
                result[0] = list;
            }

            @Override
            public void webserviceRequestFailed(Exception e) {
                result[0] = e;
            }
        });
        // Returns as soon as either callback has filled the slot; the time limit on the wait is
        // enforced inside AppHost.idleUntil.
        AppHost.idleUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void storedConfigOverridesManifestForTheAdapterUntilCleared() throws Exception {
        // The shared backend is started before anything calls it, and its request log later shows
        // that the refused call really reached the server.
        BackendServer server = BackendServer.startShared();
        Application app = RuntimeEnvironment.getApplication();
        WebserviceConfig manifest = PersistentConfigStore.getConfig(app);
        assertEquals("https://localhost/", manifest.getServerUrl());
        assertEquals("YOUR_BACKEND_AUTH_TOKEN", manifest.getAuthToken());
        assertEquals("YOUR_GOOGLE_PLACES_API_KEY", manifest.getGooglePlacesAuthToken());

        // Same server as the default config, so only the two tokens differ and a failure below can
        // only come from the token.
        WebserviceConfig stored = WebserviceConfig.parse("https://localhost/");
        stored.setAuthToken("STORED_TOKEN");
        stored.setGooglePlacesAuthToken("STORED_KEY");
        PersistentConfigStore.storeConfig(stored, app);
        assertEquals("STORED_TOKEN", PersistentConfigStore.getConfig(app).getAuthToken());
        assertEquals("STORED_KEY", PersistentConfigStore.getConfig(app).getGooglePlacesAuthToken());
        // the next app start reads the stored config: the backend refuses its token
        app.onCreate();
        // Clearing the log first means the check below sees only the request made with the stored
        // token.
        server.clearRequests();
        // The failure callback hands over an Exception, while success would give a List, so the
        // type tells which callback ran.
        assertTrue(adKeywords() instanceof Exception);
        assertTrue(server.requests().contains("GET /2/ad_keywords"));

        // After clear, getConfig falls back to the default values, and the next onCreate gives the
        // adapter a token the backend accepts, so the same call now succeeds.
        PersistentConfigStore.clear(app);
        assertEquals("YOUR_BACKEND_AUTH_TOKEN", PersistentConfigStore.getConfig(app).getAuthToken());
        app.onCreate();
        assertTrue(adKeywords() instanceof List);
    }

    @Test
    public void storingReplacesAStoredConfigThatNoLongerDecodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Puts a value that cannot be read as a config under the store's preference file and key;
        // storeConfig must overwrite it instead of failing on it.
        app.getSharedPreferences("ConfigPrefsFile", 0).edit().putString("WebserviceConfig", "00").commit();
        WebserviceConfig config = WebserviceConfig.parse("https://example.org/");
        config.setAuthToken("token");
        config.setGooglePlacesAuthToken("places");
        PersistentConfigStore.storeConfig(config, app);
        assertEquals("token", PersistentConfigStore.getConfig(app).getAuthToken());
    }

    @Test
    public void parseRejectsUrlsWithoutHostAndSchemeOrPath() {
        // Empty text, a host with no scheme, and a scheme with no host or path each give null.
        assertNull(WebserviceConfig.parse(""));
        assertNull(WebserviceConfig.parse("localhost"));
        assertNull(WebserviceConfig.parse("mailto:someone@example.org"));
    }

    @Test
    public void parseFallsBackToHttpForOtherSchemes() {
        // An unknown scheme is replaced by http while host and path are kept; the scheme check is
        // case-sensitive, so upper-case HTTPS also falls back to HTTP.
        assertEquals("http://example.org/x", WebserviceConfig.parse("ftp://example.org/x").getServerUrl());
        assertEquals(WebserviceConfig.UrlScheme.HTTP, WebserviceConfig.parse("HTTPS://example.org/").getUrlScheme());
    }
}
