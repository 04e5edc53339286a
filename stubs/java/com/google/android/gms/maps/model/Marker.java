/*
 * Stand-in for the Google Maps v2 renderer: a marker on a GoogleMap. It keeps the position and icon
 * of its MarkerOptions; remove() takes it off the map that holds it.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker
{
    private final List<Marker> map;
    private final LatLng position;
    private final BitmapDescriptor icon;

    /**
     * @param map the marker list of the GoogleMap that shows this marker
     */
    public Marker(List<Marker> map, MarkerOptions options)
    {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition()
    {
        return this.position;
    }

    /**
     * Not in the real API: the icon, so that the image the app chose can be checked.
     */
    public BitmapDescriptor getIcon()
    {
        return this.icon;
    }

    public void remove()
    {
        this.map.remove(this);
    }
}
