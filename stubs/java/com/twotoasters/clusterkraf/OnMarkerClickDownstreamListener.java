/*
 * Clusterkraf replacement: hears taps on the markers Clusterkraf put on the map.
 */
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.Marker;

public interface OnMarkerClickDownstreamListener
{
    /**
     * @param clusterPoint the marker's ClusterPoint, null for a marker Clusterkraf did not add
     * @return true if handled; otherwise a tap on a cluster zooms the map to its points
     */
    boolean onMarkerClick(Marker marker, ClusterPoint clusterPoint);
}
