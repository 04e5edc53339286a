/*
 * Stand-in for the Google Maps v2 renderer: a marker image. It remembers a bitmap it was made from
 * so that what the app put on the map can be checked; nothing is drawn.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor
{
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    /**
     * @return the bitmap given to BitmapDescriptorFactory.fromBitmap, else null
     */
    public Bitmap getBitmap()
    {
        // The library's BitmapDescriptor has no such getter.
        return this.bitmap;
    }
}
