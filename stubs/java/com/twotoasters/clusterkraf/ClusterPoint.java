/*
 * Clusterkraf replacement: the InputPoints shown by one marker, the first one giving its position.
 */
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class ClusterPoint
{
    private final ArrayList<InputPoint> pointsInCluster = new ArrayList<InputPoint>();

    ClusterPoint(InputPoint first)
    {
        this.pointsInCluster.add(first);
    }

    void add(InputPoint point)
    {
        this.pointsInCluster.add(point);
    }

    LatLng getMapPosition()
    {
        return this.pointsInCluster.get(0).getMapPosition();
    }

    public int size()
    {
        return this.pointsInCluster.size();
    }

    public InputPoint getPointAtOffset(int index)
    {
        return this.pointsInCluster.get(index);
    }

    public ArrayList<InputPoint> getPointsInCluster()
    {
        return new ArrayList<InputPoint>(this.pointsInCluster);
    }
}
