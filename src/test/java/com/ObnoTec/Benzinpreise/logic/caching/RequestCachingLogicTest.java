/*
 * Checks when RequestCachingLogic demands a fresh fetch for the nearby-stations request. The
 * helper age backdates the cache row's timestamp and writes the row back, which moves it across
 * its expiry without waiting.
 */
package com.ObnoTec.Benzinpreise.logic.caching;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.obnotec.model.RequestCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RequestCachingLogicTest {

    private static final String NEARBY = "com.obnotec.surrounding_petrol_stations_request";

    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseManager database = DatabaseManager.getInstance(context);

    @Test
    public void cacheExpiresAfterItsHoursOrForAnotherFuelType() {
        RequestCachingLogic logic = RequestCachingLogic.getInstance(context);
        // On a fresh database there is no usable cache, so a fetch is required.
        assertTrue(logic.requestRequiresRemoteFetching(NEARBY, "E10"));

        RequestCache nearby = database.getRequestCacheByRequestType(NEARBY);
        nearby.setFuelTypeFilter("E10");
        // At 59 minutes the row is still valid: the two-argument check with the stored fuel type
        // says no fetch, and so does the overload without a fuel type.
        age(nearby, 59);
        assertFalse(logic.requestRequiresRemoteFetching(NEARBY, "E10"));
        assertFalse(logic.requestRequiresRemoteFetching(NEARBY));
        // A fuel type other than the row's filter forces a fetch even while the row is fresh.
        assertTrue(logic.requestRequiresRemoteFetching(NEARBY, "Diesel"));
        // At 60 minutes the row has expired, so the boundary for this row lies between 59 and 60
        // minutes.
        age(nearby, 60);
        assertTrue(logic.requestRequiresRemoteFetching(NEARBY, "E10"));

        // a cleared cache is fetched again at once
        age(nearby, 0);
        logic.clearRequestCache(NEARBY);
        assertTrue(logic.requestRequiresRemoteFetching(NEARBY, "E10"));
    }

    private void age(RequestCache cache, int minutes) {
        // The long literal keeps the product in long arithmetic, for example 59 minutes becomes
        // 3,540,000 ms subtracted from now.
        cache.setTimestamp(new Date(System.currentTimeMillis() - minutes * 60000L));
        database.updateRequestCache(cache);
    }
}
