/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose map view needs an Android-ABI native
 * library that cannot load on a JVM host. The map view is a renderer: this is a plain stand-in, own
 * code written from the app's calls, holding only the members the app calls. It draws no map.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** An empty view holding its AMap; a tap on it is a tap on the map. */
public class MapView extends View {

    private AMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap();
        }
        return map;
    }

    /**
     * These lifecycle calls do nothing in this stub; AMap's MapView creates, resumes, pauses and
     * frees its map renderer in them.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (map != null) {
            map.onTap();
        }
        return handled;
    }
}
