/*
 * Location library replacement: follows the platform LocationManager (GPS and network providers),
 * stores each fix for LocationInfo and broadcasts it with the action
 * <packageName>.littlefluffylocationlibrary.LOCATION_CHANGED to that package (the app's manifest
 * registers LocationProvider for it).
 */
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

public class LocationLibrary
{
    private static LocationListener listener;

    private LocationLibrary()
    {
    }

    /**
     * Starts (or restarts) following the location, on the main looper.
     *
     * @param alarmFrequency minimum time between fixes in milliseconds
     * @param maxLocationAge unused here
     * @param packageName package the broadcast goes to
     * @throws UnsupportedOperationException when the device has neither a GPS nor a network provider
     */
    public static void initialiseLibrary(Context context, long alarmFrequency, int maxLocationAge, final String packageName)
    {
        final Context appContext = context.getApplicationContext();
        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();

        if (!providers.contains(LocationManager.GPS_PROVIDER) && !providers.contains(LocationManager.NETWORK_PROVIDER))
        {
            throw new UnsupportedOperationException("No location provider on this device");
        }

        if (listener != null)
        {
            locationManager.removeUpdates(listener);
        }

        listener = new LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                appContext.getSharedPreferences(LocationInfo.PREFERENCES, Context.MODE_PRIVATE).edit()
                        .putFloat(LocationInfo.KEY_LAT, (float) location.getLatitude())
                        .putFloat(LocationInfo.KEY_LONG, (float) location.getLongitude())
                        .putLong(LocationInfo.KEY_TIMESTAMP, System.currentTimeMillis())
                        .commit();

                Intent intent = new Intent(packageName + ".littlefluffylocationlibrary.LOCATION_CHANGED");
                intent.setPackage(packageName);
                intent.putExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo", new LocationInfo(appContext));
                appContext.sendBroadcast(intent);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
            }

            @Override
            public void onProviderEnabled(String provider)
            {
            }

            @Override
            public void onProviderDisabled(String provider)
            {
            }
        };

        if (providers.contains(LocationManager.GPS_PROVIDER))
        {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, alarmFrequency, 0f, listener, Looper.getMainLooper());
        }

        if (providers.contains(LocationManager.NETWORK_PROVIDER))
        {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, alarmFrequency, 0f, listener, Looper.getMainLooper());
        }
    }
}
