/*
 * Checks that a fix set through AppHost.prepare reaches LocationProvider. The fix is sent as a
 * broadcast whose action is the package name plus the location library's LOCATION_CHANGED suffix.
 * LocationProvider must be among the receivers for that broadcast, and getLocation must then
 * return the broadcast coordinates.
 */
package com.ObnoTec.Benzinpreise.logic.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void platformFixReachesGetLocationThroughTheLibraryBroadcast() {
        AppHost.prepare(48.137, 11.575);
        boolean heard = false;
        // Scans every sent broadcast and every receiver matched to it; heard stays true once any
        // pair is LocationProvider with the expected action.
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            for (BroadcastReceiver receiver : shadowOf(context).getReceiversForIntent(intent)) {
                heard |= receiver instanceof LocationProvider
                        && intent.getAction().equals(context.getPackageName() + ".littlefluffylocationlibrary.LOCATION_CHANGED");
            }
        }
        assertTrue(heard);
        // without the library's stored fix, getLocation answers with what the broadcast brought
        context.getSharedPreferences("com.littlefluffytoys.littlefluffylocationlibrary", Context.MODE_PRIVATE).edit().clear().commit();
        Location location = LocationProvider.getLocation(context);
        // Coordinates must agree to within 1e-4 degrees.
        assertEquals(48.137, location.getLatitude(), 1e-4);
        assertEquals(11.575, location.getLongitude(), 1e-4);
    }
}
