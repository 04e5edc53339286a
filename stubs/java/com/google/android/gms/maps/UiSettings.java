/*
 * Stand-in for the Google Maps v2 renderer: the map's UI flags, kept so they can be checked (all on
 * by default, as in the real map).
 */
package com.google.android.gms.maps;

public final class UiSettings
{
    private boolean gesturesEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled = true;

    UiSettings()
    {
    }

    /**
     * Sets scroll, zoom, tilt and rotate gestures at once.
     */
    public void setAllGesturesEnabled(boolean enabled)
    {
        this.gesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled()
    {
        return this.gesturesEnabled;
    }

    public boolean isZoomGesturesEnabled()
    {
        return this.gesturesEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled)
    {
        this.myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled()
    {
        return this.myLocationButtonEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled)
    {
        this.zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled()
    {
        return this.zoomControlsEnabled;
    }

    public void setCompassEnabled(boolean enabled)
    {
        this.compassEnabled = enabled;
    }

    public boolean isCompassEnabled()
    {
        return this.compassEnabled;
    }
}
