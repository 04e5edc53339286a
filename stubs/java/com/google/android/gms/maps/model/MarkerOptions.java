/*
 * Stand-in for the Google Maps v2 renderer: the position, anchor and icon of a marker to add.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
    private LatLng position;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position)
    {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v)
    {
        this.anchorU = u;
        this.anchorV = v;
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

    public float getAnchorU()
    {
        return this.anchorU;
    }

    public float getAnchorV()
    {
        return this.anchorV;
    }

    public BitmapDescriptor getIcon()
    {
        return this.icon;
    }
}
