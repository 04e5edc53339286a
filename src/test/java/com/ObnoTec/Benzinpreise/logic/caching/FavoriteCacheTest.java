/*
 * Checks RequestCachingLogic's favorite handling end to end. The nearby list loaded by
 * MainActivity fills the cache, then two cached stations are marked favorite, a push configuration
 * with a target price is saved, and one favorite is removed. Every persistence call reports
 * through a delegate that increments the shared counter persisted. The test waits on that counter
 * with AppHost.idleUntil, so each step starts only after the previous write has finished.
 */
package com.ObnoTec.Benzinpreise.logic.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.MainActivity;
import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.ObnoTec.Benzinpreise.logic.database.callback.IPetrolStationFavoritePersistenceToggleDelegate;
import com.ObnoTec.Benzinpreise.logic.database.callback.IPushNotificationConfigPersistenceDelegate;
import com.obnotec.api.model.push.PushNotificationConfiguration;
import com.obnotec.model.PetrolStation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import backend.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FavoriteCacheTest {

    /**
     * Counts successful callbacks across favorite toggles and config saves; the waits for 2, 3 and
     * 4 are cumulative totals, so each new write adds one to what came before.
     */
    private int persisted;

    /**
     * The error callback does nothing, so a failed write never raises the counter and the wait
     * that follows never sees its total.
     */
    private final IPetrolStationFavoritePersistenceToggleDelegate delegate = new IPetrolStationFavoritePersistenceToggleDelegate() {
        public void favoriteStatusOfPetrolStationSuccessfullyPersisted(PetrolStation petrolStation) { persisted++; }
        public void errorPersistingFavoriteStatusOfPetrolStation(PetrolStation petrolStation) { }
    };

    @Test
    public void markingClearsTheTargetPriceFlagAndAlertsStayWhileAFavoriteRemains() {
        // the nearby list saves the stations
        AppHost.prepare(AppHost.LAT, AppHost.LNG);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.petrol_station_list_view);
        // Setting up the activity starts the nearby fetch; waiting for rows makes sure ber-01 and
        // ber-02 are in the cache before they are looked up.
        AppHost.idleUntil(() -> list.getAdapter().getCount() > 0);
        Context context = RuntimeEnvironment.getApplication();
        RequestCachingLogic logic = RequestCachingLogic.getInstance(context);
        final DatabaseManager database = DatabaseManager.getInstance(context);
        PetrolStation aral = logic.getCachedPetrolStationById("ber-01", "E10");
        PetrolStation shell = logic.getCachedPetrolStationById("ber-02", "E10");
        // The flag is set only on the in-memory object, so reading false back from the database
        // proves that marking the station as favorite cleared it.
        aral.setHasTargetPrice(true);

        logic.markPetrolStationAsFavorite(aral, delegate);
        logic.markPetrolStationAsFavorite(shell, delegate);
        AppHost.idleUntil(() -> persisted == 2);
        PetrolStation stored = database.getPetrolStationById("ber-01", "E10");
        assertTrue(stored.getIsFavorite());
        // becoming a favorite clears the station's target price flag
        assertFalse(stored.getHasTargetPrice());

        PushNotificationConfiguration alerts = new PushNotificationConfiguration();
        // Enables Diesel with a target of 1.3, the single entry the final count expects.
        alerts.setTargetPriceForFuelType("Diesel", true, 1.3);
        logic.savePushNotificationConfig(alerts, new IPushNotificationConfigPersistenceDelegate() {
            public void onPushNotificationConfigSuccessfullyPersisted(PushNotificationConfiguration config) { persisted++; }
            public void onPushNotificationConfigurationSuccessfullyDeleted() { }
            public void onErrorPersistingPushNotificationConfig() { }
        });
        AppHost.idleUntil(() -> persisted == 3);

        // Only Aral is removed; this is the fourth successful callback.
        logic.deletePetrolStationAsFavorite(aral, delegate);
        AppHost.idleUntil(() -> persisted == 4);
        // Shell is still a favorite: its price alert configuration stays
        assertEquals(1, database.getTargetPriceConfiguration().size());
    }
}
