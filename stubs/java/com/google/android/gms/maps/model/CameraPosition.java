/*
 * Stand-in for the Google Maps v2 renderer: where the camera looks (target, zoom, tilt, bearing).
 * Parcelable, because the app saves it in its instance state.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CameraPosition implements Parcelable
{
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * No checks here; Google Maps rejects a null target or a tilt outside 0 to 90 and wraps the
     * bearing into [0, 360).
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing)
    {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeDouble(this.target.latitude);
        out.writeDouble(this.target.longitude);
        out.writeFloat(this.zoom);
        out.writeFloat(this.tilt);
        out.writeFloat(this.bearing);
    }

    public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>()
    {
        @Override
        public CameraPosition createFromParcel(Parcel in)
        {
            LatLng target = new LatLng(in.readDouble(), in.readDouble());
            return new CameraPosition(target, in.readFloat(), in.readFloat(), in.readFloat());
        }

        @Override
        public CameraPosition[] newArray(int size)
        {
            return new CameraPosition[size];
        }
    };
}
