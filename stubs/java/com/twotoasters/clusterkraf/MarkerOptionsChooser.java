/*
 * Clusterkraf replacement: lets the app style the marker of each ClusterPoint.
 */
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.MarkerOptions;

public abstract class MarkerOptionsChooser
{
    /**
     * @param markerOptions options already holding the cluster's position; set icon, anchor etc.
     */
    public abstract void choose(MarkerOptions markerOptions, ClusterPoint clusterPoint);
}
