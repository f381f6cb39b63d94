/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose map view needs an Android-ABI native
 * library that cannot load on a JVM host. Own code written from the app's call; it holds only the
 * member the app calls, and computes it for real.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {

    /** Mean radius of the earth in metres. */
    private static final double EARTH_RADIUS = 6371008.8;

    /** The great-circle distance between two points in metres (haversine formula). */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
