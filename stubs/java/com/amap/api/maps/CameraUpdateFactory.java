/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose map view needs an Android-ABI native
 * library that cannot load on a JVM host. The map view is a renderer: this is a plain stand-in, own
 * code written from the app's calls, holding only the members the app calls. It draws no map.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** Camera moves; the stand-in map keeps only where the camera looks, not the zoom or padding. */
public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target);
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate(target);
    }

    /** Looks at the middle of the bounds. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2));
    }
}
