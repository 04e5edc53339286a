/*
 * Clusterkraf replacement: the settings the app gives Clusterkraf.
 */
package com.twotoasters.clusterkraf;

public class Options
{
    private MarkerOptionsChooser markerOptionsChooser;
    private int pixelDistanceToJoinCluster;
    private OnMarkerClickDownstreamListener onMarkerClickDownstreamListener;
    private int zoomToBoundsPadding;

    MarkerOptionsChooser getMarkerOptionsChooser()
    {
        return this.markerOptionsChooser;
    }

    public void setMarkerOptionsChooser(MarkerOptionsChooser markerOptionsChooser)
    {
        this.markerOptionsChooser = markerOptionsChooser;
    }

    int getPixelDistanceToJoinCluster()
    {
        return this.pixelDistanceToJoinCluster;
    }

    /**
     * A point joins a cluster whose first point is closer than this on screen.
     */
    public void setPixelDistanceToJoinCluster(int pixelDistanceToJoinCluster)
    {
        this.pixelDistanceToJoinCluster = pixelDistanceToJoinCluster;
    }

    OnMarkerClickDownstreamListener getOnMarkerClickDownstreamListener()
    {
        return this.onMarkerClickDownstreamListener;
    }

    public void setOnMarkerClickDownstreamListener(OnMarkerClickDownstreamListener onMarkerClickDownstreamListener)
    {
        this.onMarkerClickDownstreamListener = onMarkerClickDownstreamListener;
    }

    int getZoomToBoundsPadding()
    {
        return this.zoomToBoundsPadding;
    }

    /**
     * Padding in pixels when a tap on a cluster zooms the map to the cluster's points.
     */
    public void setZoomToBoundsPadding(int zoomToBoundsPadding)
    {
        this.zoomToBoundsPadding = zoomToBoundsPadding;
    }
}
