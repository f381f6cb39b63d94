/*
 * Stand-in for MPAndroidChart 2.x, which no Maven repository serves. A chart is a renderer: this is a
 * plain stand-in, own code written from the app's calls, holding only the members the app calls.
 */
package com.github.mikephil.charting.components;

/** The stand-in chart draws no axis: these settings are accepted and kept nowhere. */
public class XAxis {

    public enum XAxisPosition {
        /**
         * Only BOTTOM; the library's enum also has TOP, BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
         */
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
