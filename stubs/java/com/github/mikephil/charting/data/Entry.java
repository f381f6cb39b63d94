/*
 * Stand-in for MPAndroidChart 2.x, which no Maven repository serves. A chart is a renderer: this is a
 * plain stand-in, own code written from the app's calls, holding only the members the app calls.
 */
package com.github.mikephil.charting.data;

/** One value at one x index. */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    /** Read by the stand-in chart to draw its line. */
    public float getVal() {
        return val;
    }
}
