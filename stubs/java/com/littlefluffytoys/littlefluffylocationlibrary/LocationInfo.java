/*
 * Location library replacement: the last fix LocationLibrary stored, read when constructed.
 * Serializable, as it travels in the LOCATION_CHANGED broadcast.
 */
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public class LocationInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    static final String PREFERENCES = "com.littlefluffytoys.littlefluffylocationlibrary";
    static final String KEY_LAT = "lastLat";
    static final String KEY_LONG = "lastLong";
    static final String KEY_TIMESTAMP = "lastLocationUpdateTimestamp";

    public float lastLat;
    public float lastLong;
    /** When the last fix was received (milliseconds since 1970), 0 if none ever was. */
    public long lastLocationUpdateTimestamp;

    public LocationInfo(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        this.lastLat = preferences.getFloat(KEY_LAT, 0f);
        this.lastLong = preferences.getFloat(KEY_LONG, 0f);
        this.lastLocationUpdateTimestamp = preferences.getLong(KEY_TIMESTAMP, 0L);
    }

    public boolean anyLocationDataReceived()
    {
        return this.lastLocationUpdateTimestamp != 0L;
    }
}
