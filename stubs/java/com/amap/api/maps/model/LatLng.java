/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose map view needs an Android-ABI native
 * library that cannot load on a JVM host. The map view is a renderer: this is a plain stand-in, own
 * code written from the app's calls, holding only the members the app calls. It draws no map.
 */
package com.amap.api.maps.model;

/** A point on the earth in degrees. */
public class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * The values are stored as given; AMap's LatLng limits latitude to -90..90 and brings
     * longitude into -180..180.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
