/*
 * Stand-in for the Google Maps v2 renderer: the position and icon of a marker to add (no image is
 * drawn, so the anchor is not kept).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position)
    {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v)
    {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition()
    {
        return this.position;
    }

    public BitmapDescriptor getIcon()
    {
        return this.icon;
    }
}
