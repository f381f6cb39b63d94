/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose map view needs an Android-ABI native
 * library that cannot load on a JVM host. The map view is a renderer: this is a plain stand-in, own
 * code written from the app's calls, holding only the members the app calls. It draws no map.
 */
package com.amap.api.maps;

/** The stand-in map has no gestures or controls: the settings are kept nowhere. */
public class UiSettings {

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
