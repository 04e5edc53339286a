/*
 * Stand-in for the Google Maps v2 renderer: the map's UI switches. The map draws no controls and
 * takes no gestures, so they change nothing.
 */
package com.google.android.gms.maps;

/**
 * Every setter is empty and there are no getters, unlike the library.
 */
public final class UiSettings
{
    UiSettings()
    {
    }

    /**
     * Sets scroll, zoom, tilt and rotate gestures at once.
     */
    public void setAllGesturesEnabled(boolean enabled)
    {
    }

    public void setMyLocationButtonEnabled(boolean enabled)
    {
    }

    public void setZoomControlsEnabled(boolean enabled)
    {
    }

    public void setCompassEnabled(boolean enabled)
    {
    }
}
