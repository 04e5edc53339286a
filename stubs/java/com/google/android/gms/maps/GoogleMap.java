/*
 * Stand-in for the Google Maps v2 renderer: a map that draws no tiles but keeps what the app puts on
 * it (markers, camera, listeners) so that the app's code runs and can be checked. Camera
 * moves land at once (animations too) and then tell the OnCameraChangeListener.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, nothing is drawn or touched: the camera moves only through moveCamera or
 * animateCamera, and marker taps come only from clickMarker.
 */
public class GoogleMap
{
    public interface OnCameraChangeListener
    {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    private static final double MIN_ZOOM = 2.0;
    private static final double MAX_ZOOM = 21.0;

    private final View view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), (float) MIN_ZOOM, 0, 0);
    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;

    /**
     * @param view the map view, whose size the projection and newLatLngBounds use
     */
    GoogleMap(View view)
    {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(this.markers, options);
        this.markers.add(marker);
        return marker;
    }

    /**
     * Not in the real API: the markers now on the map, in the order they were added.
     */
    public List<Marker> getMarkers()
    {
        return new ArrayList<Marker>(this.markers);
    }

    public void clear()
    {
        this.markers.clear();
    }

    /**
     * Not in the real API: a user's tap on the marker. It reaches the OnMarkerClickListener if the
     * marker is on the map.
     *
     * @return what the listener returned, false without listener or marker
     */
    public boolean clickMarker(Marker marker)
    {
        return this.markers.contains(marker) && this.onMarkerClickListener != null && this.onMarkerClickListener.onMarkerClick(marker);
    }

    public void moveCamera(CameraUpdate update)
    {
        this.cameraPosition = update.position != null ? update.position : this.fit(update);

        if (this.onCameraChangeListener != null)
        {
            this.onCameraChangeListener.onCameraChange(this.cameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update)
    {
        this.moveCamera(update);
    }

    public CameraPosition getCameraPosition()
    {
        return this.cameraPosition;
    }

    public Projection getProjection()
    {
        return new Projection(this.cameraPosition, this.view);
    }

    public UiSettings getUiSettings()
    {
        return this.uiSettings;
    }

    /**
     * Empty: no traffic layer exists, where the library draws one.
     */
    public void setTrafficEnabled(boolean enabled)
    {
    }

    /**
     * Empty: no location is asked for or shown, so no permission is checked, unlike the library.
     */
    public void setMyLocationEnabled(boolean enabled)
    {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener)
    {
        this.onCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        this.onMarkerClickListener = listener;
    }

    /**
     * The camera that centres the bounds with the largest zoom (2 to 21) at which they fit into the
     * view less the padding; a view not laid out yet counts as 1 pixel, giving the lowest zoom.
     */
    private CameraPosition fit(CameraUpdate update)
    {
        double west = Projection.x(update.bounds.southwest.longitude);
        double east = Projection.x(update.bounds.northeast.longitude);
        double north = Projection.y(update.bounds.northeast.latitude);
        double south = Projection.y(update.bounds.southwest.latitude);
        // Where the library throws IllegalStateException for a bounds update on a map with no size
        // yet, this goes on with 1 pixel.
        double width = Math.max(1, this.view.getWidth() - 2 * update.padding);
        double height = Math.max(1, this.view.getHeight() - 2 * update.padding);
        double scale = Math.min(width / (east - west), height / (south - north)) / Projection.worldSize(this.view, 0);
        double zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));

        return new CameraPosition(Projection.latLng((west + east) / 2, (north + south) / 2), (float) zoom, 0, 0);
    }
}
