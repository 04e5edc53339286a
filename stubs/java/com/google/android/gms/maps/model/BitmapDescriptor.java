/*
 * Stand-in for the Google Maps v2 renderer: a marker image. It remembers its source (a drawable
 * resource id or a bitmap) so that what the app put on the map can be checked; nothing is drawn.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor
{
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap)
    {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /**
     * @return the drawable resource id given to BitmapDescriptorFactory.fromResource, else 0
     */
    public int getResourceId()
    {
        return this.resourceId;
    }

    /**
     * @return the bitmap given to BitmapDescriptorFactory.fromBitmap, else null
     */
    public Bitmap getBitmap()
    {
        return this.bitmap;
    }
}
