/*
 * Stand-in for the Google Maps v2 renderer: the smallest latitude/longitude rectangle around the
 * points given to its Builder (no wrapping across the 180th meridian).
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds
{
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Accepts any corners; Google Maps throws IllegalArgumentException when the southwest latitude
     * exceeds the northeast one.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast)
    {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point)
        {
            this.south = Math.min(this.south, point.latitude);
            this.north = Math.max(this.north, point.latitude);
            this.west = Math.min(this.west, point.longitude);
            this.east = Math.max(this.east, point.longitude);
            return this;
        }

        /**
         * @throws IllegalStateException when no point was included, as the real builder does
         */
        public LatLngBounds build()
        {
            if (this.south > this.north)
            {
                throw new IllegalStateException("no included points");
            }

            return new LatLngBounds(new LatLng(this.south, this.west), new LatLng(this.north, this.east));
        }
    }
}
