/*
 * Stand-in for the Google Maps v2 renderer: Web-Mercator projection of a camera position onto the
 * map view (256 dp per world width at zoom 0, camera target in the view's centre; tilt and bearing
 * are not applied).
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Only toScreenLocation is public here; the library also maps screen points back and gives the
 * visible region.
 */
public final class Projection
{
    private final double centerX;
    private final double centerY;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, View view)
    {
        this.centerX = x(camera.target.longitude);
        this.centerY = y(camera.target.latitude);
        this.worldSize = worldSize(view, camera.zoom);
        this.width = view.getWidth();
        this.height = view.getHeight();
    }

    public Point toScreenLocation(LatLng location)
    {
        return new Point((int) Math.round((x(location.longitude) - this.centerX) * this.worldSize + this.width / 2.0),
                         (int) Math.round((y(location.latitude) - this.centerY) * this.worldSize + this.height / 2.0));
    }

    /**
     * @return the width of the whole world in pixels at the given zoom
     */
    static double worldSize(View view, double zoom)
    {
        return 256.0 * view.getResources().getDisplayMetrics().density * Math.pow(2.0, zoom);
    }

    /**
     * @return the longitude as a fraction of the world width, 0 at -180 degrees
     */
    static double x(double longitude)
    {
        return (longitude + 180.0) / 360.0;
    }

    /**
     * @return the latitude as a fraction of the world height, 0 at the top
     */
    static double y(double latitude)
    {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y)
    {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }
}
