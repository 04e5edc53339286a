/*
 * Clusterkraf replacement: one point to cluster, with the app's tag.
 */
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.LatLng;

public class InputPoint
{
    private final LatLng mapPosition;
    private Object tag;

    public InputPoint(LatLng mapPosition)
    {
        this.mapPosition = mapPosition;
    }

    public LatLng getMapPosition()
    {
        return this.mapPosition;
    }

    public Object getTag()
    {
        return this.tag;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }
}
