/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose map view needs an Android-ABI native
 * library that cannot load on a JVM host. The map view is a renderer: this is a plain stand-in, own
 * code written from the app's calls, holding only the members the app calls. It draws no map.
 */
package com.amap.api.maps.model;

/** A line on the map; the app keeps none of them. */
public class Polyline {

    public Polyline() {
    }
}
