/*
 * Clusterkraf replacement: clusters InputPoints by their distance on screen and shows one marker per
 * cluster. Greedy: each point, in list order, joins the first cluster whose first point is closer
 * than Options.setPixelDistanceToJoinCluster pixels, else starts a new cluster. Clusters are rebuilt
 * on addAll and after its own zoom to a tapped cluster; it takes the map's marker-click listener and
 * leaves the camera-change listener to the app.
 */
package com.twotoasters.clusterkraf;

import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Clusterkraf
{
    private final GoogleMap map;
    private final Options options;
    private final ArrayList<InputPoint> points = new ArrayList<InputPoint>();
    private final Map<Marker, ClusterPoint> clusterPointsByMarker = new HashMap<Marker, ClusterPoint>();

    /**
     * @param points the first points to show; copied, later changes of the list are not seen
     */
    public Clusterkraf(GoogleMap map, Options options, ArrayList<InputPoint> points)
    {
        this.map = map;
        this.options = options;

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                return Clusterkraf.this.onMarkerClick(marker);
            }
        });

        this.addAll(points);
    }

    public void addAll(ArrayList<InputPoint> inputPoints)
    {
        this.points.addAll(inputPoints);
        this.showClusters();
    }

    /**
     * Removes all points and the markers of this Clusterkraf (not other markers of the map).
     */
    public void clear()
    {
        this.removeMarkers();
        this.points.clear();
    }

    private void removeMarkers()
    {
        for (Marker marker : this.clusterPointsByMarker.keySet())
        {
            marker.remove();
        }

        this.clusterPointsByMarker.clear();
    }

    private void showClusters()
    {
        this.removeMarkers();

        Projection projection = this.map.getProjection();
        ArrayList<ClusterPoint> clusters = new ArrayList<ClusterPoint>();
        ArrayList<Point> firstPointLocations = new ArrayList<Point>();

        for (InputPoint point : this.points)
        {
            Point location = projection.toScreenLocation(point.getMapPosition());
            int i = 0;

            while (i < clusters.size() && Math.hypot(location.x - firstPointLocations.get(i).x, location.y - firstPointLocations.get(i).y) >= this.options.getPixelDistanceToJoinCluster())
            {
                i++;
            }

            if (i < clusters.size())
            {
                clusters.get(i).add(point);
            }
            else
            {
                clusters.add(new ClusterPoint(point));
                firstPointLocations.add(location);
            }
        }

        for (ClusterPoint clusterPoint : clusters)
        {
            MarkerOptions markerOptions = new MarkerOptions().position(clusterPoint.getMapPosition());

            this.options.getMarkerOptionsChooser().choose(markerOptions, clusterPoint);

            this.clusterPointsByMarker.put(this.map.addMarker(markerOptions), clusterPoint);
        }
    }

    /**
     * The downstream listener hears the tap first; if it does not handle a tap on a cluster, the
     * map zooms to the cluster's points.
     */
    private boolean onMarkerClick(Marker marker)
    {
        ClusterPoint clusterPoint = this.clusterPointsByMarker.get(marker);
        OnMarkerClickDownstreamListener downstream = this.options.getOnMarkerClickDownstreamListener();

        // Needs a downstream listener set in Options, since a null one throws here; Clusterkraf
        // itself skips a missing listener.
        if (downstream.onMarkerClick(marker, clusterPoint))
        {
            return true;
        }

        if (clusterPoint != null && clusterPoint.size() > 1)
        {
            LatLngBounds.Builder builder = LatLngBounds.builder();

            for (InputPoint point : clusterPoint.getPointsInCluster())
            {
                builder.include(point.getMapPosition());
            }

            this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), this.options.getZoomToBoundsPadding()));
            this.showClusters();
            return true;
        }

        return false;
    }
}
