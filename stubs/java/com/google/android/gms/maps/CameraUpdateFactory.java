/*
 * Stand-in for the Google Maps v2 renderer: makes the CameraUpdates the app asks for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Only two factories exist, where the library also makes zoom, scroll and plain LatLng updates.
 */
public final class CameraUpdateFactory
{
    private CameraUpdateFactory()
    {
    }

    /**
     * Fits the bounds into the map view, less padding pixels on each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
    {
        return new CameraUpdate(null, bounds, padding);
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition)
    {
        return new CameraUpdate(cameraPosition, null, 0);
    }
}
